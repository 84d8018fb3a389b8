/*
 * Works out and caches the download sizes for an UpdateInfo by asking
 * HttpDownloader.getUrlFileSize for each package URL. getUpdateSizes holds the info's monitor for
 * the whole pass, the same lock that UpdateInfo.setItemSize and setPatchSize take. It stores the
 * main package size, each patch size and each item size on the info, then marks it sized. A
 * caller's UpdateCallBack can pause the pass, and sizes already stored are reused on the next
 * call. The SPack path list is kept in static fields that every call shares.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class UpdateTool {
    public static final String TAG = "UpdateTool";
    /**
     * Separator between the SPack URLs in UpdateInfo.getmSPackPaths.
     */
    private static final String CAR_SEP_MULTIURL = ";";
    /**
     * Static, so the last call that found an info with an SPack overwrites these for all callers.
     */
    private static String mSPackPath;
    private static String[] spaths;

    /**
     * Returns 0 both for a missing file and for an empty one, so the two cases cannot be told
     * apart from the result.
     */
    public static long getFileSize(String file_name) {
        File file = new File(file_name);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * getUpdateSizes polls isPauseRequested after each item, and true asks it to stop before the
     * next one.
     */
    public interface UpdateCallBack {
        void call_back1(boolean isGot);

        boolean isPauseRequested();
    }

    /**
     * Returns true when there is nothing to size (null info, sizes already got, or no URLs) or
     * when every item was sized; returns false when a size comes back below 1, when an exception
     * is thrown, or when the pass was paused.
     */
    public static boolean getUpdateSizes(
            UpdateInfo info, UpdateTool.UpdateCallBack callBack) {
        String[] all_soft_url_list;
        if (info == null) {
            Log.i(TAG, "updateInfo=null return true");
            return true;
        } else {
            // Locks the info so that a concurrent pass or setItemSize call cannot interleave with
            // this one.
            synchronized (info) {
                if (info.hasGotSize()) {
                    Log.i(TAG, "hasGotSize return true");
                    return true;
                }

                all_soft_url_list = null;
                if (!TextUtils.isEmpty(info.getAllSoftUrls()))
                    all_soft_url_list = info.getAllSoftUrls().split(",");
                // The URL list is comma-separated; an empty or null string means nothing to
                // download.
                if (all_soft_url_list == null || all_soft_url_list.length <= 0) {
                    Log.i(TAG, "allSoftUrls.size=0 return true");
                    return true;
                }
                if (info.isHasSPack()) {
                    mSPackPath = info.getmSPackPaths();
                    spaths = mSPackPath.split(CAR_SEP_MULTIURL);
                }

                boolean isPause = false;
                // set while sizing the first item, read for the following ones
                boolean isIncFirst = false;
                try {
                    for (int i = 0; i < all_soft_url_list.length && !isPause; i++) {
                        // Item 0 stands for the whole main package, built from the main size and
                        // any patches; later items are sized one URL each.
                        if (i == 0) {
                            long mainSize = info.getMainPkgSize();
                            long basicSize = 0;
                            // With an SPack the main size is the sum of all SPack URL sizes, and
                            // basicSize keeps the first one. Example: sizes 50, 20 and 10 give
                            // mainSize 80 and basicSize 50.
                            if (mainSize < 1) {
                                if (info.isHasSPack()) {
                                    for (int j = 0; j < spaths.length; j++) {
                                        mainSize += HttpDownloader
                                                .getUrlFileSize(spaths[j]);
                                        if (j == 0) {
                                            basicSize = mainSize;
                                        }
                                    }
                                } else {
                                    String urlString = all_soft_url_list[i];
                                    mainSize = HttpDownloader
                                            .getUrlFileSize(urlString);
                                }
                                if (mainSize < 1) {
                                    Log.i(TAG, "mainSize<1 urlString="
                                            + all_soft_url_list[i]);
                                    return false;
                                }
                                info.setMainPkgSize(mainSize);
                            }

                            long totalPkgsSize = 0;

                            if (!TextUtils.isEmpty(info.getIncPkgs())) {
                                String patchUrls[] = info.getIncPkgs().split(",");
                                if (patchUrls != null && patchUrls.length > 0) {
                                    for (int j = 0; j < patchUrls.length; j++) {
                                        // A patch size already cached (1 or more) is reused, so a
                                        // resumed pass does not query it again.
                                        long patchlen = info.getPatchSize(j);
                                        if (patchlen < 1) {
                                            patchlen = HttpDownloader
                                                    .getUrlFileSize(patchUrls[j]);
                                            if (patchlen < 1) {
                                                Log.i(TAG, "len<1 patchUrl="
                                                        + patchUrls[j]);
                                                return false;
                                            }
                                            info.setPatchSize(j, patchlen);
                                        }
                                        totalPkgsSize += patchlen;
                                    }

                                    // 一次性大包下载和30%升级比例的一次性下载，即total <=70%
                                    // basePack，就直接下载总包
                                    isIncFirst = ((double) mainSize * 0.7) > totalPkgsSize;
                                    // Patches are preferred when their total is under 70% of the
                                    // main size. Example: main 100 and patches 60 give 70 > 60, so
                                    // item 0 becomes 60; patches 80 fail the test, so item 0 falls
                                    // back to 100.
                                    if (!isIncFirst) {
                                        totalPkgsSize = mainSize;
                                    }
                                } else {// 有些车型没有涉及到inc，直接设为mainSize
                                    totalPkgsSize = mainSize;
                                }
                            } else {// 有些车型没有涉及到inc，直接设为mainSize
                                totalPkgsSize = mainSize;
                            }

                            // With an SPack and no patch preference, item 0 is only the first
                            // SPack file. When mainSize came from the cache, basicSize is still 0
                            // here, so the first SPack URL is queried again.
                            if (info.isHasSPack() && !isIncFirst) {
                                if (basicSize < 1) {
                                    basicSize = HttpDownloader.getUrlFileSize(spaths[0]);
                                }
                                info.setItemSize(i, basicSize);
                            } else {
                                info.setItemSize(i, totalPkgsSize);
                            }
                        } else if (info.getItemSize(i) < 1) {
                            long lSize = 0;
                            if (info.isHasSPack() && isIncFirst) {
                                // With an SPack and patches preferred, item i reads URL
                                // spaths.length + i - 1, and indexes too high for that are
                                // skipped. Example: 5 URLs and 3 SPack paths size items 1 and 2
                                // from URLs 3 and 4, and skip items 3 and 4.
                                if (i >= all_soft_url_list.length - spaths.length + 1) {
                                    continue;
                                }
                                String urlString = all_soft_url_list[spaths.length + i
                                        - 1];
                                lSize = HttpDownloader.getUrlFileSize(urlString);
                            } else {
                                String urlString = all_soft_url_list[i];
                                lSize = HttpDownloader.getUrlFileSize(urlString);
                            }
                            if (lSize < 1) {
                                Log.i(TAG, "lSize<1 urlString=" + all_soft_url_list[i]);
                                return false;
                            }
                            info.setItemSize(i, lSize);
                        }

                        // A pause is honoured only before a later item exists, so a request made
                        // while the last item is being sized still completes the pass.
                        if (callBack != null && callBack.isPauseRequested()
                                && i < (all_soft_url_list.length - 1)) {
                            isPause = true;
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "return false exception.msg=" + e.getMessage());
                    return false;
                }

                Log.i(TAG, "getUpdateSizes pause=" + isPause);
                // gotSize is set only on a full pass; after a pause the stored sizes remain for
                // the next call to reuse.
                if (!isPause) {
                    Log.i(TAG, "setGotSize=true name=" + info.getCarName());
                    info.setGotSize(true);
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Blocks the calling thread for ms milliseconds; an interruption, or a negative ms that
     * Thread.sleep rejects, is caught and printed instead of thrown.
     */
    public static void SleepThread(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
