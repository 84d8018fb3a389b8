/*
 * Collects data-stream items into numbered frames, saves each finished frame to a data file along
 * with a catalog entry giving its offset, and reads frames back for live graphs and a frozen
 * review mode. Callers use addHisData, which only queues the item; the worker thread started in
 * the constructor drains the queue in order and adds each item while holding the object's lock.
 * When the current frame turns an item away, that frame is saved through the OnSaveFrame hook and
 * a frame with the next ID takes its place. getFrame looks for a frame in the frame being filled,
 * then the last 800 saved frames, then a reuse map of frames read back, and finally the file.
 * Subclasses must call openFiles before frames are saved or read, and they supply onClear and
 * onGetReferenceItemInfos.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.util.Pair;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 数据流帧管理器
 */
public abstract class FrameManager {
    private FrameFile frameFile = null;                    // 帧数据文件访问器
    private DataStreamFrameCatalog frameCatalog = null;        // 帧数据文件目录访问器
    private TextManger textManger = null;                // 文字(STR) 数据访问器
    protected FrameInfo curFrameInfo = null;                    // 当前帧数据
    protected LinkedList<FrameInfo> listFrameInfos = null;        // 用于缓存数据的帧信息链表

    /**
     * The same cap also limits the reuse map in updateReuseFrameInfos.
     */
    private final int MAX_LEN_IN_LIST = 800;                    // 缓存列表最大长度

    /**
     * Kept in step with the removals in saveFrame, so the frame with ID n sits at index n -
     * nStartIDInList; getFrame relies on this.
     */
    protected int nStartIDInList = 0;                            // 缓存列表链(listFrameInfos)中第一个FrameInfo的帧ID(0 起始)

    private boolean bReview = false;                            // 是否是“回顾模式”

    /**
     * Also the upper bound that getFrame accepts in every mode; it is not reset when review ends.
     */
    private int nMaxReviewFrameID = 0;                            // 最大回顾帧ID(回顾“定格”时的最后一帧的帧ID)
    private int nCurReviewFrameID = 0;                            // 当前回顾帧ID

    private FrameInfo curReviewFrameInfo = null;                // 当前回顾Frame (getCurrentReviewFrame 函数的返回值)
    private ArrayList<FrameInfo> curReviewFrameInfos = null;    // 当前帧前80秒的数据(getReviewItemValues函数的返回值)

    private SortedMap<Integer, FrameInfo> frameInfosForReuse = null;                // (非"回顾模式"时)加载存储中的数据帧时的缓存(用于反复访问帧)
    /**
     * Kept up to date by updateReuseFrameInfos to decide which end of the map to trim; it only
     * moves down when a lower ID is stored or when the low end is trimmed.
     */
    private int nFirstFrameIDInReuse = 0;                        // 复用帧列表中的第一帧ID
    private int nLastFrameIDInReuse = 0;                        // 复用帧列表中的最后一帧ID

    /**
     * Unbounded queue (LinkedBlockingDeque with its default capacity), so put in addHisData does
     * not wait; items reach the worker thread in FIFO order.
     */
    private BlockingQueue<Pair<Integer, HistoryData.ITEM>> dataForAddBlockingQueue = new LinkedBlockingDeque<Pair<Integer, HistoryData.ITEM>>();
    protected Thread thread = null;


    /**
     * @param strDataCatalogFile 数据帧索引文件
     * @param strDataFile        数据帧文件
     * @param strTextCatalogFile 字符串索引文件
     * @param strTextFile        字符串文件
     */
    public FrameManager(String strDataCatalogFile, String strDataFile, String strTextCatalogFile, String strTextFile) {
        this.strDataCatalogFile = strDataCatalogFile;
        this.strDataFile = strDataFile;
        this.strTextCatalogFile = strTextCatalogFile;
        this.strTextFile = strTextFile;

        // 保存新的数据帧的线程
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until interrupted: take blocks while the queue is empty, and an
                // InterruptedException ends the loop, after which queued items are no longer
                // processed.
                while (true) {
                    try {
                        Pair<Integer, HistoryData.ITEM> entry = dataForAddBlockingQueue.take();
                        // doAddHisData is synchronized, so each item is added under the manager's
                        // lock, in turn with readers such as getFrame and getReviewItemValues.
                        doAddData(entry.first.intValue(), entry.second);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                }

            }
        });
        thread.start();
    }

    /**
     * 添加新的数据帧到管理器
     */
    public void addHisData(int nItemID, HistoryData.ITEM item) {
        try {
            // Only enqueues the item; the frame is built later on the worker thread, so a read
            // right after this call may not see the item yet. If the put is interrupted, the item
            // is dropped after the trace is printed.
            dataForAddBlockingQueue.put(new Pair<Integer, HistoryData.ITEM>(nItemID, item));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void doAddData(int nItemID, HistoryData.ITEM item) {
        // Unpacks the queued record field by field into doAddHisData's parameter list.
        doAddHisData(nItemID, item.bDigit, item.strEnValue, item.strMeValue, item.strUsValue, item.fEnMinExist, item.fMeMinExist, item.fUsMinExist,
                item.fEnMaxExist, item.fMeMaxExist, item.fUsMaxExist, item.fEnAvg, item.fMeAvg, item.fUsAvg, item.lUpdTime, item.precition);
    }

    /**
     * 获取字符串管理器
     *
     * @return 字符串管理器
     */

    public final synchronized TextManger getTextManger() {
        return textManger;
    }

    /**
     * 添加新的数据帧到管理器
     *
     * @param nItemID        项目索引ID(数据流)
     * @param fEnMinExist    英制时的瞬时最小值
     * @param fMeMinExist    公制时的瞬时最小值
     * @param fUsMinExist    美制时的瞬时最小值
     * @param fEnMaxExist    英制时的瞬时最大值
     * @param fMeMaxExist    公制时的瞬时最大值
     * @param fUsMaxExist    美制时的瞬时最大值
     * @param fEnAvg         缓存列表中的平均值
     * @param lUpdateTime    更新时间
     * @param strEnValueExst 英制时的值(显示时使用)
     * @param strUsValueExst 美制时的值(显示时使用)
     * @param strMeValueExst 公制时的值(显示时使用)
     * @param bDigit         是否是数值型数据
     */

    public final synchronized void doAddHisData(int nItemID, boolean bDigit, String strEnValueExst, String strMeValueExst, String strUsValueExst,
                                                float fEnMinExist, float fMeMinExist, float fUsMinExist, float fEnMaxExist, float fMeMaxExist,
                                                float fUsMaxExist, float fEnAvg, float fMeAvg, float fUsAvg, long lUpdateTime, int precition) {
        // The first item ever added starts frame 0.
        if (curFrameInfo == null) {
            curFrameInfo = new FrameInfo(this, 0);
        }

        // 把数据添加到当前数据帧
        if (!curFrameInfo.addItem(nItemID, bDigit, strEnValueExst, strMeValueExst, strUsValueExst, fEnMinExist, fMeMinExist, fUsMinExist,
                fEnMaxExist, fMeMaxExist, fUsMaxExist, fEnAvg, fMeAvg, fUsAvg, lUpdateTime)) {
            // addItem returning false means the current frame does not take this item. The frame
            // is handed to addFrame (saved unless it is empty), a frame with the next ID replaces
            // it, and the recursive call retries the same item on the new frame. Example: frame 7
            // rejects an item, so frame 7 is saved and the item goes into frame 8.
            addFrame(curFrameInfo);
            curFrameInfo = new FrameInfo(this, curFrameInfo.nFrameID + 1);    //创建新的数据帧
            doAddHisData(nItemID, bDigit, strEnValueExst, strMeValueExst, strUsValueExst, fEnMinExist, fMeMinExist, fUsMinExist,
                    fEnMaxExist, fMeMaxExist, fUsMaxExist, fEnAvg, fMeAvg, fUsAvg, lUpdateTime, precition);
        }
    }

    /**
     * Reference items from the last entry into review mode; setReview returns this list unchanged
     * when the mode is already set, and the list is kept after review ends.
     */
    private ArrayList<DataStreamItemInfo> arrItemInfosForReference = null;

    /**
     * 设置是否是回顾模式
     */
    public final synchronized ArrayList<DataStreamItemInfo> setReview(boolean bReview) {
        // Setting the same mode again changes nothing and returns the cached reference list, which
        // is null if review was never entered.
        if (this.bReview == bReview) {
            return arrItemInfosForReference;
        }

        this.bReview = bReview;

        // Leaving review drops the selected frame and its cached 80-second window;
        // nMaxReviewFrameID keeps its last value.
        if (!bReview) {
            nCurReviewFrameID = 0;
            curReviewFrameInfo = null;
            curReviewFrameInfos = null;
        } else {
            // Entering review freezes the present state. The subclass supplies the reference
            // items, which are passed on to HistoryItemInfo, and the catalog's highest frame ID
            // becomes the review limit.
            arrItemInfosForReference = onGetReferenceItemInfos();
            HistoryItemInfo.setItemInfosWhenFreeze(arrItemInfosForReference);

            nMaxReviewFrameID = frameCatalog.getMaxFrameID();
            // The newest saved frame becomes the review frame; prepareReviewList rebuilds the
            // 80-second window when it is next needed.
            curReviewFrameInfo = getFrame(nMaxReviewFrameID);
            curReviewFrameInfos = null;
        }

        return arrItemInfosForReference;
    }


    /**
     * 设置当前回顾的帧ID
     *
     * @param nCurReviewFrameID 当前帧ID
     * @return 成功与否
     */
    public final synchronized boolean setCurReviewFrame(int nCurReviewFrameID) {
        // Rejects calls outside review mode and IDs beyond the frame that was newest when review
        // started. Negative IDs fail further down because getFrame returns null for them.
        if ((!bReview) || nCurReviewFrameID > nMaxReviewFrameID)

        {

            return false;
        }

        // Selecting the same ID again is a no-op that returns true. If loading fails, the old ID
        // and the current review frame are kept.
        if (this.nCurReviewFrameID != nCurReviewFrameID) {
            FrameInfo finfo = getFrame(nCurReviewFrameID);
            if (finfo != null) {
                curReviewFrameInfo = finfo;
                this.nCurReviewFrameID = nCurReviewFrameID;
                // The window depends on the selected frame, so it is discarded here and rebuilt on
                // the next getReviewItemValues call.
                curReviewFrameInfos = null;
            } else {
                return false;
            }
        }

        return true;
    }


    /**
     * 获取现有缓存的帧的总数
     *
     * @return 帧的总数
     */
    public final synchronized int getTotalFrameCount() {
        // Counts the frame still being filled as well: IDs start at 0, so a current frame with ID
        // 4 gives 5.
        return (curFrameInfo == null) ? 0 : curFrameInfo.nFrameID + 1;
    }

    /**
     * 获取当前动态数据帧
     *
     * @return 当前动态数据帧
     */
    public final synchronized FrameInfo getCurrentFrame() {
        return curFrameInfo;
    }

    /**
     * 获取最大帧ID
     *
     * @return 帧ID
     */
    public final int getMaxFrameId() {

        // Asks the catalog directly, so unlike nMaxReviewFrameID it includes frames saved after
        // review began. It is not synchronized, and it needs openFiles to have run.
        return frameCatalog.getMaxFrameID();
    }

    /**
     * 获取第一帧(索引ID:0)
     *
     * @return 第一帧(索引ID:0)
     */
    public final synchronized FrameInfo getFirstFrame() {
        // Goes through getFrame, so the frame may come from memory, the reuse map or the file.
        return getFrame(0);
    }

    /**
     * 获取当前定格的帧数据(“回顾模式”下)
     *
     * @return 当前定格的帧数据(“回顾模式”下)
     */
    public final synchronized FrameInfo getCurrentReviewFrame() {
        return curReviewFrameInfo;
    }

    /**
     * 获取最后一帧数据(“回顾模式”下)
     */
    public final synchronized FrameInfo getLastReviewFrame() {
        // Reads the frame at the review limit fixed when review started, not the latest frame in
        // the catalog.
        return getFrame(nMaxReviewFrameID);
    }

    /**
     * 读取当前定格的帧数据的指定项目ID的数据(“回顾模式”下)
     *
     * @param nItemID 项目ID
     * @return 当前指定项目的数据
     */
    public final synchronized DataStreamItemInfo getCurReviewItemInfo(int nItemID, DataStreamInfo dataStreamInfo) {
        // Null when no review frame is selected, for example before review starts or when the
        // newest frame could not be loaded.
        return curReviewFrameInfo != null ? curReviewFrameInfo.getItem(nItemID, dataStreamInfo) : null;
    }

    /**
     * 获取定格时前80秒的数据
     *
     * @param nItemID 数据流项目ID
     * @return 定格前80秒的项目数据(M/S)
     */
    public final synchronized ArrayList<ValueTimePair> getReviewItemValues(int nItemID, DataStreamInfo dataStreamInfo) {
        FrameInfo finfo = null;
        DataStreamItemInfo item = null;

        ArrayList<ValueTimePair> arrValues = new ArrayList<ValueTimePair>(); // 返回值

        // In review mode the values come from the cached window ending at the selected frame,
        // oldest first.
        if (bReview) {
            prepareReviewList();

            if (curReviewFrameInfos != null) {
                for (FrameInfo info : curReviewFrameInfos) {
                    finfo = info;

                    if (finfo == null) {
                        continue;
                    }

                    item = finfo.getItem(nItemID, dataStreamInfo);
                    // Only numeric items that have a value become points.
                    if (item == null || !item.isDigit() || item.getValue() == null)

                    {
                        continue;
                    }
                    // A "--" value is not parsed; it still adds a point at that time, with
                    // Double.MIN_NORMAL as its value.
                    if (item.getValue().equals("--")) {
                        arrValues.add(new ValueTimePair(Double.MIN_NORMAL, item.getTime()));
                    } else {
                        arrValues.add(new ValueTimePair(NumberUtils.parseNumber(item.getValue()), item.getTime()));
                    }
                }
            }
        } else {
            // Live mode needs at least two saved frames; with zero or one the result is empty.
            if (listFrameInfos == null || listFrameInfos.size() <= 1) {
                return arrValues;
            }

            ValueTimePair pair;
            // Walks the saved frames newest first. The frame still being filled is not in this
            // list.
            Iterator<FrameInfo> it = listFrameInfos.descendingIterator();
            finfo = it.next();

            long lUpdateTime = finfo.lUpdateTime;
            ArrayList<ValueTimePair> tempList = new ArrayList<ValueTimePair>();
            // Keeps frames that are less than 80000 ms older than the newest: with the newest at
            // 100000, a frame at 20500 is kept and one at 20000 ends the loop. A continue still
            // runs the update clause, so skipped frames advance the iterator.
            for (; finfo != null && lUpdateTime - finfo.lUpdateTime < 80000; finfo = it.hasNext() ? it.next() : null) {
                item = finfo.getItem(nItemID, dataStreamInfo);
                // Unlike the review branch, this branch drops "--" values and non-positive times.
                if (item == null || !item.isDigit() || item.getValue() == null || item.getValue().equals("--") || item.getTime() <= 0) {
                    // 数据为空、非数值或时间无效时跳过
                    continue;
                }
                pair = new ValueTimePair(NumberUtils.parseNumber(item.getValue()), item.getTime());
                tempList.add(pair);
            }

            // tempList is newest first; copying it backwards returns the points oldest first, the
            // same order as the review branch.
            for (int i = tempList.size() - 1; i > -1; i--) {
                arrValues.add(tempList.get(i));
            }
        }

        return arrValues;
    }

    /**
     * 创建目录
     *
     * @param strDir 目录字符串
     */
    protected final synchronized void createDir(String strDir) {
        // mkdirs also creates missing parent directories; its result is not checked.
        File dirFile = new File(strDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }


    /**
     * 打开数据文件
     */
    protected final synchronized void openFiles() {
        // The catalog and the text manager keep a file that fails to open as null themselves, so
        // both are always set. Only the frame file can fail here, and then it stays null.
        try {
            frameCatalog = new DataStreamFrameCatalog(strDataCatalogFile);
            textManger = new TextManger(strTextFile, strTextCatalogFile);
            // Opened last. If its constructor throws FileNotFoundException, frameFile stays null;
            // saveFrame then keeps frames only in memory, and getFrame cannot read from disk.
            frameFile = new FrameFile(strDataFile, this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 为"回顾模式"准备好前80秒的数据帧
     */
    private synchronized void prepareReviewList() {
        // There is nothing to build outside review or without a selected frame. A window that has
        // been built is reused until setCurReviewFrame or setReview discards it.
        if (!bReview || curReviewFrameInfo == null) {
            return;
        }
        if (curReviewFrameInfos != null) {
            return;
        }

        curReviewFrameInfos = new ArrayList<FrameInfo>();

        long lUpdateTime = curReviewFrameInfo.lUpdateTime;
        FrameInfo finfo = null;
        ArrayList<FrameInfo> tempList = new ArrayList<FrameInfo>();
        // Walks back from the selected ID and adds every frame, null ones included. It stops after
        // the first frame that is more than 80000 ms older than the selected one, so that boundary
        // frame is in the window. The loop ends at 1, so frame 0 is never included. Example: with
        // the selected frame at 100000 ms, a frame at 19000 ms (81000 ms older) is added and ends
        // the walk.
        for (int i = nCurReviewFrameID; i > 0; i--) {
            finfo = getFrame(i);
            tempList.add(finfo);
            if (finfo != null && lUpdateTime - finfo.lUpdateTime > 80 * 1000) {
                break;
            }
        }

        // Reverses the list into ascending frame ID order.
        for (int i = tempList.size() - 1; i > -1; i--) {
            curReviewFrameInfos.add(tempList.get(i));
        }
    }

    /**
     * 获取基准数据列表
     *
     * @return 基准数据列表
     */
    public abstract ArrayList<DataStreamItemInfo> onGetReferenceItemInfos();

    /**
     * 添加新的数据帧到管理器
     *
     * @param frameInfo 数据帧
     */
    private boolean addFrame(FrameInfo frameInfo) {
        // Empty frames are not saved; the return value is false in every case.
        if (frameInfo != null) {
            if (!frameInfo.arrItemInfos.isEmpty()) {
                OnSaveFrame(frameInfo);
            }
        }

        return false;
    }

    /**
     * 添加数据帧到管理器
     *
     * @param frameInfo 数据帧
     */
    protected void saveFrame(FrameInfo frameInfo) {
        System.out.println("DataStream" + " saveFrame");

        if (frameFile != null) {
            try {
                // The catalog entry records the file length before the write as the frame's start
                // offset, together with its item count and ID, so getFrame can read the frame
                // back; this must come before writeFrame. If length throws, the entry is skipped
                // but the frame is still written.
                frameCatalog.addFrameCatalog(frameFile.length(), frameInfo.arrItemInfos.size(), frameInfo.nFrameID);
            } catch (IOException e) {
                e.printStackTrace();
            }

            frameFile.writeFrame(frameInfo);
        }

        if (listFrameInfos == null) {
            listFrameInfos = new LinkedList<FrameInfo>();
        }

        // The frame is also kept in memory. Past 800 frames the oldest is dropped and
        // nStartIDInList advances: after frames 0..800 are saved, frame 0 is removed,
        // nStartIDInList becomes 1 and frame 5 sits at index 4.
        listFrameInfos.addLast(frameInfo);

        if (MAX_LEN_IN_LIST < listFrameInfos.size()) {
            listFrameInfos.removeFirst();
            nStartIDInList++;
        }
    }

    /**
     * Hook that clear() runs first, before the in-memory caches are emptied.
     */
    protected abstract void onClear();

    /**
     * 获取数据帧
     *
     * @param nFrameID 帧ID
     * @return 数据帧
     */
    private synchronized FrameInfo getFrame(int nFrameID) {
        // IDs outside 0..nMaxReviewFrameID give null in any mode, because the limit set by
        // setReview also applies outside review.
        if (nFrameID < 0 || nFrameID > nMaxReviewFrameID) {
            return null;
        }

        FrameInfo finfo = null;

        // The lookups go from cheapest to dearest: the frame being filled, the saved frames in
        // listFrameInfos, the reuse map, then the file.
        if (curFrameInfo != null && curFrameInfo.nFrameID == nFrameID) {
            finfo = curFrameInfo;
        } else if (listFrameInfos != null && nFrameID > nStartIDInList - 1 && nFrameID < nStartIDInList + listFrameInfos.size()) {
            finfo = listFrameInfos.get(nFrameID - nStartIDInList);
        } else if (frameInfosForReuse != null && frameInfosForReuse.containsKey(nFrameID)) {
            finfo = frameInfosForReuse.get(nFrameID);
        } else {
            // frameCatalog is used without a null check, so openFiles must have run. A missing
            // catalog entry or frame file only logs, and the result stays null.
            DataStreamFrameCatalog.FrameCatalogInfo catalogInfo = frameCatalog.getCatalogInfo(nFrameID);
            if (catalogInfo != null && frameFile != null) {
                try {
                    finfo = frameFile.readFrame(catalogInfo.getStartPosInFile(), nFrameID, catalogInfo.getItemCount());
                } catch (IOException e) {
                    Logger.e("FrameManager.getFrame error ", "Frame ID " + nFrameID);
                    e.printStackTrace();
                }
            } else {
                Logger.e("FrameManager.getFrame catalog null ", "Frame ID " + nFrameID);
            }

            // Only frames read from the file enter the reuse map; a null result is ignored there.
            updateReuseFrameInfos(finfo);
        }

        return finfo;
    }

    private synchronized void updateReuseFrameInfos(FrameInfo finfo) {
        if (finfo == null) {
            return;
        }

        if (frameInfosForReuse == null) {
            frameInfosForReuse = new TreeMap<Integer, FrameInfo>();
        }

        // The TreeMap keeps IDs sorted, so firstKey and lastKey give the ends of the range when
        // trimming.
        frameInfosForReuse.put(finfo.nFrameID, finfo);

        // The bounds widen to include the new ID; the last bound is not checked when the first
        // bound moved.
        if (nFirstFrameIDInReuse > finfo.nFrameID) {
            nFirstFrameIDInReuse = finfo.nFrameID;
        } else {
            if (nLastFrameIDInReuse < finfo.nFrameID) {
                nLastFrameIDInReuse = finfo.nFrameID;
            }
        }

        // Once the map passes 800 entries, two frames are dropped from the end farther from the
        // new frame, leaving 799. Example: with bounds 0 and 900 and a new frame 100, 100 - 0 <
        // 900 - 100, so the two highest IDs go and the last bound becomes the new highest key.
        if (frameInfosForReuse.size() > MAX_LEN_IN_LIST) {
            if (finfo.nFrameID - nFirstFrameIDInReuse < nLastFrameIDInReuse - finfo.nFrameID) {
                //最后面的两个删除
                frameInfosForReuse.remove(frameInfosForReuse.lastKey());
                frameInfosForReuse.remove(frameInfosForReuse.lastKey());
                nLastFrameIDInReuse = frameInfosForReuse.lastKey();
            } else {
                //最前面的两个删除
                frameInfosForReuse.remove(frameInfosForReuse.firstKey());
                frameInfosForReuse.remove(frameInfosForReuse.firstKey());
                nFirstFrameIDInReuse = frameInfosForReuse.firstKey();
            }
        }
    }

    // / ////////////////////////////////////////////////////////////////////////////////////////////////
    // / 文件相关

    private String strDataCatalogFile = null;
    private String strDataFile = null;

    private String strTextCatalogFile = null;
    private String strTextFile = null;

    // 保存数据帧
    protected boolean OnSaveFrame(FrameInfo frameInfo) {
        // Default save hook: writes and caches the frame through saveFrame. Subclasses override it
        // to add work before the save.
        saveFrame(frameInfo);
        return true;

    }

    /**
     * 关闭所有数据文件(数据文件和索引文件)
     */
    protected final synchronized void closeFiles() {
        try {
            if (frameFile != null)
                frameFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (textManger != null)
            textManger.closeFile();
        // The catalog is closed without a null check, so openFiles must have run first.
        frameCatalog.closeFile();
    }

    /**
     * 清空所有数据文件
     */
    protected final synchronized void clearFile() {
        try {
            // After truncation to 0, the next frame written starts at offset 0 in its catalog
            // entry.
            if (frameFile != null)
                frameFile.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (textManger != null)
            textManger.clearFile();
        frameCatalog.clearFile();
    }

    /**
     * 清空所有数据
     */
    public synchronized void clear() {
        // onClear runs before the caches are emptied; FreezeManager uses it to truncate the files.
        onClear();

        if (listFrameInfos != null) {
            listFrameInfos.clear();
        }

        if (frameInfosForReuse != null) {
            frameInfosForReuse.clear();

        }

        // The reuse bounds restart at 0 together with the emptied map.
        nFirstFrameIDInReuse = 0;
        nLastFrameIDInReuse = 0;

        // The list is empty, so its index base restarts at 0.
        nStartIDInList = 0;

        // The frame being filled keeps its items but is renumbered 0, so the next frame created is
        // 1 and getTotalFrameCount returns 1. Review state and nMaxReviewFrameID are left
        // unchanged.
        if (curFrameInfo != null) {
            curFrameInfo.nFrameID = 0;
        }
    }
}
