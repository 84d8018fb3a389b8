/*
 * Keeps the history of data-stream samples for review. Each sample from addHisData is copied into
 * an ITEM snapshot and always stored in a lazily created FreezeManager, and also in a
 * RecordManager while recording is on. Every review query goes through getFrameManager, which
 * picks the RecordManager while recording and the FreezeManager otherwise, so setRecord changes
 * which history the review methods read. setReview must run before getItemInfo.
 * getFirstReviewFrameUpdateTime caches the first frame, which getFirstReviewFrameItemUpdateTime
 * then reads.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import com.zalrivo.common.util.log.LogUtil;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;

import java.util.ArrayList;

public final class HistoryData {

    /**
     * Holds the list returned by the active manager when review is switched. It stays null until
     * setReview runs, so getItemInfo depends on that call.
     */
    private ArrayList<DataStreamItemInfo> arrItemInfosForReview = null;
    /**
     * Passed to the frame manager when building review items and values. It is set only by
     * setDataStreamInfo, not by setRecord's parameter of the same name.
     */
    private DataStreamInfo dataStreamInfo;
    /**
     * Cached by getFirstReviewFrameUpdateTime and read by getFirstReviewFrameItemUpdateTime. It is
     * reset to null together with the freeze history.
     */
    private FrameInfo firstFrameInfo = null;
    /**
     * Zero means the time has not been computed yet. A nonzero value is returned as is until
     * setReview, clearHistoryData or clearFirstReviewFrameTime resets it.
     */
    private long lFirstReviewFrameUpdateTime = 0;

    /**
     * One item's snapshot for a frame: display strings, exist min/max and averages for the En, Me
     * and Us sets, plus the update time and precision.
     */
    static class ITEM{
        public ITEM(){
        }
        ITEM(boolean _bDigit, String _strEnValue, String _strMeValue, String _strUsValue,
             float _fEnMinExist, float _fMeMinExist, float _fUsMinExist,
             float _fEnMaxExist, float _fMeMaxExist, float _fUsMaxExist,
             float _fEnAvg, float _fMeAvg, float _fUsAvg, long _lUpdTime, int precition){
            bDigit = _bDigit;
            strEnValue = _strEnValue;
            strMeValue = _strMeValue;
            strUsValue =_strUsValue;
            fEnMinExist = _fEnMinExist;
            fMeMinExist =_fMeMinExist;
            fUsMinExist =_fUsMinExist;
            fEnMaxExist = _fEnMaxExist;
            fMeMaxExist = _fMeMaxExist;
            fUsMaxExist = _fUsMaxExist;
            fEnAvg = _fEnAvg;
            fMeAvg = _fMeAvg;
            fUsAvg = _fUsAvg;
            lUpdTime = _lUpdTime;
            this.precition =precition;
        }
        /**
         * Leaves strUsValue null and the Us floats at 0.
         */
        ITEM(boolean _bDigit, String _strEnValue, String _strMeValue,
             float _fEnMinExist, float _fMeMinExist, float _fEnMaxExist,
             float _fMeMaxExist, float _fEnAvg, float _fMeAvg, long _lUpdTime, int precition){
            bDigit = _bDigit;
            strEnValue = _strEnValue;
            strMeValue = _strMeValue;
            fEnMinExist = _fEnMinExist;
            fMeMinExist =_fMeMinExist;
            fEnMaxExist = _fEnMaxExist;
            fMeMaxExist = _fMeMaxExist;
            fEnAvg = _fEnAvg;
            fMeAvg = _fMeAvg;
            lUpdTime = _lUpdTime;
            this.precition =precition;
        }

        /**
         * Overwrites every field except the Us ones, which keep whatever values they held before.
         */
        public void setITEM(boolean _bDigit, String _strEnValue, String _strMeValue, float _fEnMinExist,
                            float _fMeMinExist, float _fEnMaxExist, float _fMeMaxExist, float _fEnAvg,
                            float _fMeAvg, long _lUpdTime, int precition){
            bDigit = _bDigit;
            strEnValue = _strEnValue;
            strMeValue = _strMeValue;
            fEnMinExist = _fEnMinExist;
            fMeMinExist = _fMeMinExist;
            fEnMaxExist = _fEnMaxExist;
            fMeMaxExist = _fMeMaxExist;
            fEnAvg = _fEnAvg;
            fMeAvg = _fMeAvg;
            lUpdTime = _lUpdTime;
            this.precition = precition;
        }

        /**
         * Full overwrite, including the Us fields.
         */
        public void setITEM(boolean bDigit, String strEnValue, String strMeValue, String strUsValue,
                            float fEnMinExist,  float fMeMinExist, float fUsMinExist,
                            float fEnMaxExist, float fMeMaxExist,float fUsMaxExist,
                            float fEnAvg, float fMeAvg, float fUsAvg, long lUpdTime, int precition) {
            this.bDigit = bDigit;
            this.strEnValue = strEnValue;
            this.strMeValue = strMeValue;
            this.strUsValue =strUsValue;
            this.fEnMinExist = fEnMinExist;
            this.fMeMinExist =fMeMinExist;
            this.fUsMinExist =fUsMinExist;
            this.fEnMaxExist = fEnMaxExist;
            this.fMeMaxExist = fMeMaxExist;
            this.fUsMaxExist = fUsMaxExist;
            this.fEnAvg = fEnAvg;
            this.fMeAvg = fMeAvg;
            this.fUsAvg = fUsAvg;
            this.lUpdTime = lUpdTime;
            this.precition =precition;
        }

        boolean bDigit = false;
        String strEnValue = null;
        String strMeValue = null;
        String strUsValue = null;
        float fEnMinExist = 0.0f;
        float fMeMinExist = 0.0f;
        float fUsMinExist = 0.0f;
        float fEnMaxExist = 0.0f;
        float fMeMaxExist = 0.0f;
        float fUsMaxExist = 0.0f;
        float fEnAvg = 0.0f;
        float fMeAvg = 0.0f;
        float fUsAvg = 0.0f;
        long  lUpdTime = 0;
        int precition =0;

    };

    public HistoryData() {
    }

    public void setDataStreamInfo(DataStreamInfo dataStreamInfo){
        this.dataStreamInfo = dataStreamInfo;
    }

    /**
     * Takes the last review frame's ID plus one, so a last frame with ID 9 gives 10. With no last
     * frame it still reports 1.
     */
    public int getTotalReviewFrameCount(){
        int ret = 1;
        FrameInfo frame = getFrameManager().getLastReviewFrame();
        if(frame != null){
            ret = frame.nFrameID + 1;
        }
        return ret;
    }

    public void addHisData(int nFrameId, DataStreamItemInfo item){
        // Numeric values are narrowed to float for storage, while the strings, time and precision
        // are taken as returned.
        ITEM rItem = new ITEM(item.isDigit(), item.getEnValue(), item.getMeValue(), item.getUsValue(),
                (float)item.getExistEnMin(),  (float)item.getExistMeMin(), (float)item.getExistUsMin(),
                (float)item.getExistEnMax(), (float)item.getExistMeMax(), (float)item.getExistUsMax(),
                (float)item.getEnAvg(), (float)item.getMeAvg(), (float)item.getUsAvg(),
                item.getTime(), item.getPrecision());

        // The freeze history always gets the sample. The record history is handed the same ITEM
        // instance only while recording.
        getFreezeManager().addHisData(nFrameId, rItem);
        if (isRecording()){
            getRecordManager().addHisData(nFrameId, rItem);
        }
    }

    public void clear(){
        // A RecordManager exists only between setRecord(true) and setRecord(false). Here it leaves
        // review and is emptied but kept, and bRecording is left unchanged.
        if(getRecordManager() != null){
            getRecordManager().setReview(false);
            getRecordManager().clear();
        }
        clearHistoryData();
    }

    public void clearHistoryData(){
        // Resetting the cached time and frame makes the next getFirstReviewFrameUpdateTime re-read
        // the first frame from the emptied history.
        lFirstReviewFrameUpdateTime = 0;
        firstFrameInfo = null;
        getFreezeManager().clear();
        getFreezeManager().setReview(false);
    }

    private boolean bRecording = false;
    /**
     * On start, copies the current items into a new list for HistoryItemInfo and opens a
     * RecordManager for the file. On stop, it clears and drops the manager. The dataStreamInfo
     * argument is used, not the field.
     */
    public void setRecord(boolean isRecord, String strFileName, DataStreamInfo dataStreamInfo) {
        if(isRecord){
            ArrayList<DataStreamItemInfo> arrDataItemInfos = new ArrayList<DataStreamItemInfo>();
            // With no current data or no item list, an empty list is passed on.
            if(dataStreamInfo.getCurrentData() != null && dataStreamInfo.getCurrentData().s_arrItemsInfos != null) {
                for (DataStreamItemInfo item : dataStreamInfo.getCurrentData().s_arrItemsInfos) {
                    arrDataItemInfos.add(item);
                }
            }

            HistoryItemInfo.setRecordItemInfo(arrDataItemInfos);
            recordManager = new RecordManager(strFileName);
        }else{
            if(recordManager != null){
                recordManager.clear();
            }
            recordManager = null;
        }
        // Set last, so getFrameManager switches to the record history only once the RecordManager
        // exists, and back to freeze after it is dropped.
        bRecording = isRecord;
    }

    /**
     * The record wrappers below give 0, false or null, or do nothing, when no RecordManager is
     * open.
     */
    public int getRecordFrameCount() {
        return recordManager != null ? recordManager.getTotalFrameCount() : 0;
    }

    public boolean setRecordFlag(int nFrameId) {
        return recordManager != null ? recordManager.setFlag(nFrameId) : false;
    }

    public void setRecordFlag(int nFrameId, String strFlagMark) {
        if(recordManager != null){
            recordManager.setFlag(nFrameId, strFlagMark);
        }
    }

    public String getRecordFlag(int nFrameId) {
        return recordManager != null ? recordManager.getFlag(nFrameId) : null;
    }

    public ArrayList<DataStreamItemInfo> getItemInfosForReview(){
        return arrItemInfosForReview;
    }

    /**
     * Throws if setReview has not set the list or if the index lies outside it.
     */
    public DataStreamItemInfo getItemInfo(int nSelectedItem){
        return arrItemInfosForReview.get(nSelectedItem);
    }

    /**
     * Replaces the review item list with the one from the active manager and forces the
     * first-frame time to be recomputed. It always returns true.
     */
    public boolean setReview(Boolean bForReview) {
        arrItemInfosForReview = getFrameManager().setReview(bForReview);
        lFirstReviewFrameUpdateTime = 0;
        return true;
    }

    public int setCurReviewFrame(int nFrameID) {
        // Returns the flag ID of the newly current frame, or -1 if the manager rejects the ID or
        // has no current frame.
        int nFlagID = -1;
        if(getFrameManager().setCurReviewFrame(nFrameID)){
            FrameInfo frame = getFrameManager().getCurrentReviewFrame();
            if(frame != null){
                nFlagID = frame.nFlagID;
            }
        }
        return nFlagID;
    }

    public int getCurReviewFrameID() {
        // Falls back to 0 when there is no current review frame.
        int nFrameID = 0;
        FrameInfo frame = getFrameManager().getCurrentReviewFrame();
        if(frame != null){
            nFrameID = frame.nFrameID;
        }
        return nFrameID;
    }

    public int getMaxFrameId() {
        return getFrameManager().getMaxFrameId();
    }

    public long getFirstReviewFrameUpdateTime() {
        // With no first frame, the current time is cached instead. Being nonzero, it stays until
        // reset, while firstFrameInfo stays null.
        if(0 == lFirstReviewFrameUpdateTime) {
            firstFrameInfo = getFrameManager().getFirstFrame();
            lFirstReviewFrameUpdateTime = (firstFrameInfo != null)
                    ? firstFrameInfo.lUpdateTime : System.currentTimeMillis();
        }
        return lFirstReviewFrameUpdateTime;
    }

    public FrameInfo getFirstReviewFrame() {
        return getFrameManager().getFirstFrame();
    }

    public void clearFirstReviewFrameTime() {
        lFirstReviewFrameUpdateTime =0;
    }

    /**
     * Relies on firstFrameInfo cached by getFirstReviewFrameUpdateTime. Without it, or for an
     * index outside its items, the method logs and returns 0.
     */
    public long getFirstReviewFrameItemUpdateTime(int nSelectID) {
        long lUpdateTime = 0;
        if(firstFrameInfo != null
                && nSelectID >-1 && nSelectID<firstFrameInfo.arrItemInfos.size()) {
            lUpdateTime = firstFrameInfo.arrItemInfos.get(nSelectID).getTime();
        }else {
            LogUtil.e("Errior", "getFirstReviewFrameItemUpdateTime of " + nSelectID);
        }
        return lUpdateTime;
    }

    public long getCurrentReviewFrameUpdateTime() {
        // Like the last-frame variant below, this falls back to the current time when no frame
        // exists, so callers always get a usable timestamp.
        return getFrameManager().getCurrentReviewFrame() != null
                ? getFrameManager().getCurrentReviewFrame().getUpdateTime() : System.currentTimeMillis();
    }

    public long getLastReviewFrameUpdateTime() {
        return getFrameManager().getLastReviewFrame() != null
                ? getFrameManager().getLastReviewFrame().getUpdateTime() : System.currentTimeMillis();
    }

    public DataStreamItemInfo getReviewItemInfo(int nSelectedID) {
        return getFrameManager().getCurReviewItemInfo(nSelectedID, dataStreamInfo);
    }

    public ArrayList<ValueTimePair> getItemValues(int nSelectedID) {
        return getFrameManager().getReviewItemValues(nSelectedID, dataStreamInfo);
    }

    public TextManger getTextManger() {
        return getFrameManager().getTextManger();
    }

    // private data
    private FreezeManager freezeManager = null;
    private RecordManager recordManager = null;

    /**
     * Decides which manager serves every review call through getFrameManager.
     */
    private boolean isRecording(){
        return bRecording;
    }

    /**
     * Created on first use, so the freeze history is always available even if no one has set it
     * up.
     */
    private FreezeManager getFreezeManager(){
        if(freezeManager == null){
            freezeManager = new FreezeManager();
        }
        return freezeManager;
    }

    private RecordManager getRecordManager(){
        return recordManager;
    }

    /**
     * Returns the RecordManager while recording and the FreezeManager otherwise. Both must be
     * assignable to FrameManager for this to compile.
     */
    private FrameManager getFrameManager(){
        return (isRecording() ? getRecordManager() : getFreezeManager());
    }
}
