/*
 * Singleton facade between the diagnostic service and the data stream screens. It joins a live
 * store (CurrentData) and a record-and-review store (HistoryData), both created lazily on first
 * use. AddItem and SetValue write into the live store and then pass the same item to history. The
 * review flag decides where item lists, item info and value series come from: live data when it is
 * off, the history store's review frame when it is on. setRecord and setReview forward to history
 * only when the state really changes, and Uninit resets flags, stores and lists before a new
 * session.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.os.Message;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.GraphDataList;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 数据流serice到UI的接口类
 */
public class DataStreamInfo {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DataStreamInfo instance = null;

    /**
     * Shared scroll positions for the list screens; Uninit sets both back to 0.
     */
    public static int DATASTREAM_SCROLL_TOP = 0;
    public static int DATASTREAM_SCROLL_POS = 0;
    public boolean isUnit = false;
    public long startTime = 0;
    public boolean updateFlag = false;
    public int updateDataCount = 0;
    public boolean isFirstCreated = true;
    public boolean isBacked = false;
    public int s_nCurScrollPos = 0;
    public boolean startGraphTimeFlag = false;
    public boolean startGraphDataFlag = false;

    private Unit dsInfoUnit = Unit.Metric;

    public void setDsInfoUnit(Unit dsInfoUnit) {
        this.dsInfoUnit = dsInfoUnit;
    }

    public Unit getDsInfoUnit() {
        return dsInfoUnit;
    }

    private FullGraphInterface s_fullGraphInterface = null;

    public FullGraphInterface getFullGraphInterface() {
        return s_fullGraphInterface;
    }

    public void setFullGraphInterface(FullGraphInterface fullGraphInterface) {
        this.s_fullGraphInterface = fullGraphInterface;
    }

    public long getFirstTime() {
        return getCurrentData().getStartListenTime();
    }

    /**
     * Creating the history store here and handing it this instance lets that store call back into
     * the facade from the start.
     */
    private DataStreamInfo() {
        getHistoryData().setDataStreamInfo(this);
    }

    public static DataStreamInfo getInstance() {
        if (instance == null) {
            synchronized (DataStreamInfo.class) {
                if (instance == null) {
                    instance = new DataStreamInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the facade held by the history store, which is otherwise the instance set in the
     * constructor.
     */
    public void setDataStreamInfo(DataStreamInfo dataStreamInfo) {
        getHistoryData().setDataStreamInfo(dataStreamInfo);
    }

    private CurrentData s_curCurrentData = null;
    private HistoryData s_hisHistoryData = null;

    /**
     * Lazy creation without locking; getHistoryData follows the same pattern.
     */
    public CurrentData getCurrentData() {
        if (null == s_curCurrentData)
            s_curCurrentData = new CurrentData();
        return s_curCurrentData;
    }

    public HistoryData getHistoryData() {

        if (null == s_hisHistoryData)
            s_hisHistoryData = new HistoryData();
        return s_hisHistoryData;
    }

    private ArrayList<DataStreamItemInfo> s_userItemsInfos = new ArrayList<>();
    /**
     * Cached review list: null until first built in review mode, and set back to null to force a
     * rebuild.
     */
    private ArrayList<DataStreamItemInfo> s_userItemsInfosForReviewArrayList = null;
    public GraphDataList graphDatas = new GraphDataList();
    public boolean s_bItemChanged = true;

    public ArrayList<DataStreamItemInfo> getUserItemsInfo() {

        return getUserItemsInfo(false);
    }

    /**
     * In review mode the list is built once from the history store's review items, using each
     * item's review copy or, when that is null, an empty placeholder, and is then cached. Sorting
     * by order ID happens only on that first build, so a first call with isNoSort true also leaves
     * the cache unsorted for later callers. In live mode the shared list is sorted in place on
     * each call unless isNoSort is set, and the caller receives that same list.
     */
    public ArrayList<DataStreamItemInfo> getUserItemsInfo(boolean isNoSort) {
        if (isReview()) {
            if (null == s_userItemsInfosForReviewArrayList) {
                s_userItemsInfosForReviewArrayList = new ArrayList<>();
                List<DataStreamItemInfo> itemInfos = getHistoryData().getItemInfosForReview();
                for (DataStreamItemInfo itemInfo : itemInfos) {
                    DataStreamItemInfo dsInfo = getHistoryData().getReviewItemInfo(itemInfo.getItemId());

                    if (null != dsInfo) {
                        s_userItemsInfosForReviewArrayList.add(dsInfo);
                    } else
                        s_userItemsInfosForReviewArrayList.add(HistoryItemInfo.newEmptyHistoryItemInfo(getHistoryData().getTextManger(), itemInfo.getItemId(), getHistoryData().getItemInfo(itemInfo.getItemId())));
                }
                if (isNoSort) return s_userItemsInfosForReviewArrayList;
                ItemOrderIDSortComparator comparator = new ItemOrderIDSortComparator();
                Collections.sort(s_userItemsInfosForReviewArrayList, comparator);
            }
            return s_userItemsInfosForReviewArrayList;
        }
        if (isNoSort) return s_userItemsInfos;
        ItemOrderIDSortComparator comparator = new ItemOrderIDSortComparator();
        Collections.sort(s_userItemsInfos, comparator);
        return s_userItemsInfos;
    }

    public static class ItemOrderIDSortComparator implements Comparator<DataStreamItemInfo> {
        @Override
        public int compare(DataStreamItemInfo o1, DataStreamItemInfo o2) {
            // Ascending by order ID: values 3 and 7 give -4, so the item with 3 comes first.
            return o1.getOrderID() - o2.getOrderID();
        }
    }

    public void clearHistoryData() {
        getHistoryData().clearHistoryData();
        getCurrentData().clearHistoryData();
    }

    private boolean s_bRecording = false;
    private int s_nRecordFlagCount = 0;
    private long s_lRecordTime = 0;
    private boolean s_bReview = false;

    /**
     * Does nothing when the state is unchanged; a real change resets the flag counter before
     * history starts or stops recording.
     */
    public void setRecord(boolean bRecord, String name, DataStreamInfo dataStreamInfo) {
        if (s_bRecording != bRecord) {
            s_nRecordFlagCount = 0;
            s_bRecording = bRecord;

            getHistoryData().setRecord(bRecord, name, dataStreamInfo);
        }
    }

    public boolean isRecording() {
        return s_bRecording;
    }

    /**
     * The counter serves as the next flag number and advances only when history accepts the flag,
     * so a refused flag does not skip a number.
     */
    public void setRecordFlag() {

        if (getHistoryData().setRecordFlag(s_nRecordFlagCount))
            s_nRecordFlagCount++;
    }

    public void setRecordFlag(int nFrameId, String strFlagMark) {
        getHistoryData().setRecordFlag(nFrameId, strFlagMark);
    }

    public String getRecordFlag(int nFrameId) {
        return getHistoryData().getRecordFlag(nFrameId);
    }

    public int getCurrentRecordFlagCount() {
        return s_nRecordFlagCount;
    }

    public int getCurrentRecordFrameCount() {
        return getHistoryData().getRecordFrameCount();
    }

    public long getRecordingTime() {
        return s_lRecordTime;
    }

    public void setRecordingTime(long lRecordTime) {
        this.s_lRecordTime = lRecordTime;
    }

    /**
     * Turns recording and review on or off together, with recording first.
     */
    public void setRecordingReview(boolean bEnable, String name, DataStreamInfo dataStreamInfo) {
        setRecord(bEnable, name, dataStreamInfo);
        setReview(bEnable);
    }

    public boolean isReview() {
        return s_bReview;
    }

    /**
     * Turning review on can fail: the flag takes history's answer, and that answer is returned.
     * Turning it off always succeeds and drops the cached review list. Any real change ends in
     * updateReview, which clears the cache again and notifies the UI.
     */
    public boolean setReview(boolean bReview) {
        boolean result = true;
        if (s_bReview != bReview) {
            if (bReview) {
                result = getHistoryData().setReview(true);
                s_bReview = result;
                Logger.debug("SetReview true", "*****************");
            } else {
                Logger.debug("SetReview false", "*****************");
                getHistoryData().setReview(false);
                s_userItemsInfosForReviewArrayList = null;
                s_bReview = false;
            }
            updateReview();
        }
        return result;
    }

    public int setCurReviewFrame(int frameID) {
        return getHistoryData().setCurReviewFrame(frameID);
    }

    private DataStreamJavaInterface s_dataStreamInterface = null;

    public void setDataStreamJavaInterface(DataStreamJavaInterface dataStreamInterface) {
        s_dataStreamInterface = dataStreamInterface;
    }

    public DataStreamJavaInterface getDataStreamJavaInterface() {
        return s_dataStreamInterface;
    }

    /**
     * Posts a message with what set to -5 to the registered Java interface, if one is set; the
     * cache is cleared even when none is set.
     */
    public void updateReview() {
        s_userItemsInfosForReviewArrayList = null;
        if (null != s_dataStreamInterface) {
            Message msg = new Message();
            msg.what = -5;
            s_dataStreamInterface.sendMessage(msg);
        }
    }

    /**
     * Empties the cached list before dropping it, so anyone still holding that list also sees it
     * as empty.
     */
    public void clearUserItemsInfos() {
        if (null != s_userItemsInfosForReviewArrayList)
            s_userItemsInfosForReviewArrayList.clear();
        s_userItemsInfosForReviewArrayList = null;
    }

    public int getTotalFrameCountWhenReview() {
        return getHistoryData().getTotalReviewFrameCount();
    }

    public int getCurReviewFrameID() {
        return getHistoryData().getCurReviewFrameID();
    }

    public long getFirstReviewFrameUpdateTime() {
        long time = getHistoryData().getFirstReviewFrameUpdateTime();

        // A stored time of 0 means no time is known, and the current clock is used instead.
        return 0 == time ? System.currentTimeMillis() : time;
    }

    /**
     * Last minus first review frame time in milliseconds; when no first time is known, the current
     * clock stands in for it.
     */
    public Long getDurtionTime() {
        return getLastReviewFrameUpdateTime() - getFirstReviewFrameUpdateTime();
    }
    public long getFirstReviewFrameItemUpdateTime(int itemID) {
        return getHistoryData().getFirstReviewFrameItemUpdateTime(itemID);
    }

    public long getCurrentReviewFrameUpdateTime() {
        return getHistoryData().getCurrentReviewFrameUpdateTime();
    }

    public long getLastReviewFrameUpdateTime() {
        return getHistoryData().getLastReviewFrameUpdateTime();
    }

    public int getMaxFrameId() {
        int nMaxFrame = getHistoryData().getMaxFrameId();
        // Any negative value from history is reported as 0.
        return nMaxFrame < 0 ? 0 : nMaxFrame;
    }

    public DataStreamItemInfo getItemInfo(int itemID) {
        return isReview() ? getHistoryData().getReviewItemInfo(itemID) : getCurrentData().getItemInfo(itemID);
    }
    /**
     * 获取数据流项的值
     */
    public ArrayList<ValueTimePair> getItemValues(int itemID) {
        return isReview() ? getHistoryData().getItemValues(itemID) : getCurrentData().getItemValues(itemID);
    }
    /**
     * 获取数据流项的时间
     */
    public long getCurrentTime(int itemID) {

        // Precondition: the item has at least one value, because the last pair, at index n - 1, is
        // read. The series is fetched a second time for that read.
        ArrayList<ValueTimePair> values = getItemValues(itemID);
        int n = values != null ? values.size() : 0;
        return getItemValues(itemID).get(n - 1).getTime();
    }

    public long getItemUpdateTime(int itemID) {
        // In review every item shares the current review frame's time; in live mode each item
        // reports its own time.
        return isReview() ? getHistoryData().getCurrentReviewFrameUpdateTime() : getItemInfo(itemID).getTime();
    }

    /**
     * Turns an item's series into graph points, newest first, where x is the number of seconds
     * before a reference time: now in live mode, the current review frame's time in review.
     * Example: a reference of 10000 ms and a pair at 7500 ms give x = 2.5. In review the oldest
     * pair is clamped to no earlier than the first review frame time, so the series never starts
     * before the recording does.
     */
    public List<GraphData> getGraphData(int itemID) {
        List<GraphData> gd = new ArrayList<>();
        ArrayList<ValueTimePair> values = getItemValues(itemID);
        int size = values != null ? values.size(): 0;
        if (size > 0) {
            long referenceTime = isReview() ? getCurrentReviewFrameUpdateTime() : System.currentTimeMillis();
            for (int i = size - 1; i >= 0; i--) {

                ValueTimePair pair = values.get(i);
                long frameTime = values.get(i).getTime();
                if (isReview() && i == 0) {
                    long firstTime = getFirstReviewFrameUpdateTime();
                    frameTime = Math.max(frameTime, firstTime);
                }
                gd.add(new GraphData((referenceTime - frameTime) / 1000.0, pair.getValue(), pair.getTime()));
            }
        }

        return gd;
    }

    public int graphDataSize(int itemID) {
        // Builds the point list twice just to count it; the count equals the item's number of
        // values.
        return getGraphData(itemID) != null ? getGraphData(itemID).size() : 0;
    }

    public int getItemCount() {
        // In review this reads the cached list, so getUserItemsInfo must have built it since the
        // last reset.
        return isReview() ? s_userItemsInfosForReviewArrayList.size() : getCurrentData().getItemCount();
    }

    private boolean s_isOKButtonEnabled = false;

    public boolean isOKButtonEnabled() {
        return s_isOKButtonEnabled;
    }

    private String s_strOKButtonText = "";

    public String getOKButtonText() {
        return s_strOKButtonText;
    }

    private String s_strTitle = "";

    public String getTitle() {
        return s_strTitle;
    }

    public int getDataNotesCount() {
        // Fixed at 30 * 60 = 1800.
        return 30 * 60;
    }

    public void Init(int[] ItemIds, boolean bPlayVideo) {
        Uninit(); //初始化前调用一次清空数据
    }

    /**
     * Sets the flag on every non-null item of the current mode's list, which getUserItemsInfo
     * sorts first.
     */
    public void setCheckedAll(boolean isChecked) {
        Iterator<DataStreamItemInfo> it = getUserItemsInfo().iterator();
        while(it.hasNext())
        {
            DataStreamItemInfo itemInfo = it.next();
            if(itemInfo != null)
                itemInfo.setChecked(isChecked);
        }
    }

    /**
     * Resets the session state. Both stores are cleared, and then clearHistoryData clears their
     * history through its own path. Both item lists are emptied.
     */
    public void Uninit() {
        s_bReview = false;
        s_bRecording = false;
        s_lRecordTime = 0;
        s_nRecordFlagCount = 0;
        isBacked = false;
        isFirstCreated = true;
        s_isOKButtonEnabled = false;
        s_strOKButtonText = "";
        getCurrentData().clear();
        getHistoryData().clear();
        clearHistoryData();
        s_userItemsInfos.clear();
        s_userItemsInfosForReviewArrayList = null;
        s_nCurScrollPos = 0;
        DATASTREAM_SCROLL_TOP = 0;
        DATASTREAM_SCROLL_POS = 0;
    }

    public void AddItem(String name, boolean isDigital, String enValue,
                        String meValue, String usValue, String enUnit, String meUnit, String usUnit,
                        String enRef, String meRef, String usRef, int precision, int listItemState) {
        // The new item's history slot is its position in the user list, so the third item added
        // uses slot 2.
        CurrentData.ItemInfo dsi = getCurrentData().AddItem(name, isDigital, enValue,
                meValue, usValue, enUnit, meUnit, usUnit, enRef, meRef, usRef, precision, listItemState);
        s_userItemsInfos.add(dsi);

        //增加历史数据
        getHistoryData().addHisData(s_userItemsInfos.size() - 1, dsi);
    }

    public void SetItemInfoEx(int nItemID, String strEnValue, String strMeValue,
                              String strUsValue, boolean isDigital, double dEnMin, double dMeMin,
                              double dUsMin, double dEnMax, double dMeMax, double dUsMax, int nBase, boolean isHelp, String strReserved) {
        getCurrentData().SetItemInfoEx(nItemID, strEnValue, strMeValue, strUsValue, isDigital, dEnMin, dMeMin,
                dUsMin, dEnMax, dMeMax, dUsMax, nBase, isHelp, strReserved);
    }

    public void SetValue(int nItemID, String strEnValue, String strMeValue,
                         int nUnitType, int nPrecision) {
        // Updates the live item, then passes that same updated item to history.
        getCurrentData().SetValue(nItemID, strEnValue, strMeValue, nUnitType, nPrecision);
        //增加历史数据

        getHistoryData().addHisData(nItemID, getCurrentData().getItemInfo(nItemID));

    }

    public void SetUnit(int nItemID, String newEnUnit, String newMeUnit) {
        getCurrentData().setUnit(nItemID, newEnUnit, newMeUnit);
    }

    public void SetRef(int nItemID, String newEnRef, String newMeRef) {
        getCurrentData().setRef(nItemID, newEnRef, newMeRef);
    }

    public void SetTitle(String strTitle) {
        this.s_strTitle = DiagUtils.newString(strTitle);
    }

    public void EnableOkBtn(boolean bEnable) {
        this.s_isOKButtonEnabled = bEnable;
    }

    public void SetOkBtnText(String strText) {
        this.s_strOKButtonText = strText;
    }

    /**
     * These static handlers forward UI events straight to DataStreamJniInterface and need no
     * instance.
     */
    public static void OnEscClick() {
        DataStreamJniInterface.OnEscClick();
    }

    public static void OnHelpClick(int channelID) {
        DataStreamJniInterface.OnHelpClick(channelID);
    }

    public static void OnNextChannelClick() {
        DataStreamJniInterface.OnNextChannelClick();
    }

    public static void OnLastChannelClick() {
        DataStreamJniInterface.OnLastChannelClick();
    }

    public static void OnOkClick() {
        DataStreamJniInterface.OnOkClick();
    }

}
