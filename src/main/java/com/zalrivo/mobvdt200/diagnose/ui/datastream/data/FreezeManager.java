/*
 * Keeps the frames recorded for a freeze in files under the app's data directory, and truncates
 * them at construction so each instance starts empty. Besides the base class's 800-frame list, it
 * keeps every saved frame in mCachedFrames. Once that list reaches 3500 frames, the oldest 500 are
 * dropped, the files are cleared, and the remaining 3000 are renumbered from 0 and written again.
 * The reference items for review are a copy of the current data-stream items.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 冻帧管理器
 */
final class FreezeManager extends FrameManager {
    /*
     *
     * 文件存储目录 根目录路径
     */
    private static final String ROOT_PATH = MobVdtApplication.dataPath + File.separator;

    /* 路径为 [根目录]/DiagApScan/Data/Freeze/ */
    private static final String DATAFREEZE_PATH = ROOT_PATH + "DiagApScan/Data/Freeze/";

    private LinkedList<FrameInfo> mCachedFrames = new LinkedList<FrameInfo>();
    /**
     * Trimming starts at gMaxCachedFrame + gRemoveLength frames (3500) and removes gRemoveLength
     * (500), which leaves 3000.
     */
    private final int gMaxCachedFrame = 3000;
    private final int gRemoveLength = 500; //removeLength of gMaxCachedFrame to remove from mCachedFrames

    public FreezeManager() {
        super(DATAFREEZE_PATH + "datastream_freeze_data_catalog.dat", DATAFREEZE_PATH + "datastream_freeze_data.dat",
                DATAFREEZE_PATH + "datastream_freeze_text_catalog.dat", DATAFREEZE_PATH + "datastream_freeze_text.dat");

        // The directory must exist before openFiles opens the files in it; clearFile then throws
        // away anything left from an earlier run.
        createDir(DATAFREEZE_PATH);
        openFiles();
        clearFile();
    }

    @Override
    protected synchronized void onClear() {
        // Called from FrameManager.clear, so every clear also truncates the data, catalog and text
        // files.
        super.clearFile();
    }

    /**
     * 获取基准数据列表,这是冻帧管理器.
     *
     * @return 基准数据列表
     */
    @Override
    public synchronized ArrayList<DataStreamItemInfo> onGetReferenceItemInfos() {
        // Copies the item references into a new list; the items themselves are shared.
        ArrayList<DataStreamItemInfo> arrItemInfos = new ArrayList<DataStreamItemInfo>();

        // 数据流数据
        for (DataStreamItemInfo item : DataStreamInfo.getInstance().getCurrentData().getItemInfos()) {
            arrItemInfos.add(item);
        }
        return arrItemInfos;
    }

    @Override
    protected boolean OnSaveFrame(FrameInfo frameInfo) {
        try {
            if (mCachedFrames.size() >= gMaxCachedFrame + gRemoveLength) {
                for (int i = 0; i < gRemoveLength; i++) {
                    mCachedFrames.removeFirst();
                }
                // clear save file data;and rewrite the cachedframes;
                super.clear();
                // super.clear() is FrameManager's version, so the files and the 800-frame list are
                // emptied while mCachedFrames keeps its 3000 frames. Each of those is renumbered
                // 0..2999 and saved again, with a 50 ms pause after every 50th frame.
                for (int i = 0; i < mCachedFrames.size(); i++) {
                    mCachedFrames.get(i).updateFrameID(i);
                    super.saveFrame(mCachedFrames.get(i));
                    if (i > 0 && i % 50 == 0) {
                        Thread.currentThread().sleep(50);
                    }

                }
                // The incoming frame is numbered after the rewritten ones, from
                // mCachedFrames.size(), which is 3000 here.
                frameInfo.updateFrameID(mCachedFrames.size());
            }
        } catch (Exception e) {
            // On any failure, files and cache are emptied together and the incoming frame is saved
            // below as frame 0.
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that the catch cleared, so later blocking calls on
                // this thread still see it.
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
            clear();
            frameInfo.updateFrameID(0);
        }

        // listFrameInfos只缓存保存的数据部分,如果保存在文件中的数据超过了一定的大小，
        // 则会删掉已经保存到文件中的数据。因此需要添加一个列表来储存当前所有的数据。
        mCachedFrames.addLast(frameInfo);
        // The base hook then writes the frame and adds it to the 800-frame list.
        return super.OnSaveFrame(frameInfo);
    }

    @Override
    public final synchronized void clear() {
        super.clear();
        if (!mCachedFrames.isEmpty())
            mCachedFrames.clear();
    }
}
