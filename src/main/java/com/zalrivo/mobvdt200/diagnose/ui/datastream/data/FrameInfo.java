/*
 * Holds one history frame in memory: a list of per-item history records with unique item ids, a
 * frame id, a flag id that starts at -1, and the time of the latest add. Items can be added from a
 * DataStreamItemInfo or from raw text values. Text values become numbers when the item is digital
 * and text-table indexes from the parent FrameManager's text manager when it is not. getItem
 * returns the stored record, or a placeholder built from the stream's history data.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;

import java.util.ArrayList;

final class FrameInfo {

    ArrayList<HistoryItemInfo> arrItemInfos = null;
    long lUpdateTime = 0;
    int nFrameID = 0, nFlagID = -1;
    FrameManager parentFrameManager = null;

    public FrameInfo(FrameManager frameManager, int nFrameID) {
        this.nFrameID = nFrameID;
        arrItemInfos = new ArrayList<>();
        this.parentFrameManager = frameManager;
    }

    /**
     * Linear scan by item id. This makes every addItem cost grow with the number of items already
     * in the frame.
     */
    public boolean contains(int nItemIndex) {
        for (HistoryItemInfo item : arrItemInfos) {
            if (nItemIndex == item.getItemId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects an id already present and returns false. Otherwise it records the item and moves the
     * frame time to that item's time, so the frame time follows the last add, not the largest
     * time.
     */
    public boolean addItem(int nItemIndex, DataStreamItemInfo item) {
        if (contains(nItemIndex)) {
            return false;
        }
        arrItemInfos.add(HistoryItemInfo.newHisItemInfo(parentFrameManager.getTextManger(), nItemIndex, item));
        lUpdateTime = item.getTime();
        return true;
    }

    /**
     * For digital items, the en and me strings are parsed as numbers. Otherwise the en text is
     * turned into one index that is used for both. If the index lookup throws, both stay 0 and the
     * item is still added. No us value is passed to the record in this form.
     */
    public boolean addItem(int nItemId, boolean bDigit, String strEnValue, String strMeValue,
                           float fEnMinExistValue, float fMeMinExistValue, float fUsMinExistValue,
                           float fEnMaxExistValue, float fMeMaxExistValue, float fUsMaxExistValue, long lUpdateTime) {
        if (contains(nItemId)) {
            return false;
        }
        float fEnIndexAndValue = 0, fMeIndexAndValue = 0;
        if (bDigit) {
            fMeIndexAndValue = (float) NumberUtils.parseNumber(strMeValue);
            fEnIndexAndValue = (float) NumberUtils.parseNumber(strEnValue);
        } else {
            try {
                fEnIndexAndValue = parentFrameManager.getTextManger().getTextIndex(strEnValue);
                fMeIndexAndValue = fEnIndexAndValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arrItemInfos.add(HistoryItemInfo.newHisItemInfo(parentFrameManager.getTextManger(), nItemId, bDigit,
                fEnIndexAndValue, fMeIndexAndValue,
                fEnMinExistValue, fMeMinExistValue, fUsMinExistValue, fEnMaxExistValue, fMeMaxExistValue, fUsMaxExistValue, lUpdateTime));
        this.lUpdateTime = lUpdateTime;
        return true;
    }

    /**
     * Unlike the shorter form, this one does not catch errors from the text index lookup, so they
     * reach the caller. For text items, all three unit systems share the index of the en string.
     */
    public boolean addItem(int nItemId, boolean bDigit, String strEnValue, String strMeValue, String strUsValue,
                           float fEnMinExistValue, float fMeMinExistValue, float fUsMinExistValue,
                           float fEnMaxExistValue, float fMeMaxExistValue, float fUsMaxExistValue,
                           float fEnAvg, float fMeAvg, float fUsAvg, long lUpdateTime) {
        if (contains(nItemId)) {
            return false;
        }
        float fEnIndexValue, fMeIndexValue, fUsIndexValue;
        if (bDigit) {
            fMeIndexValue = (float) NumberUtils.parseNumber(strMeValue);
            fEnIndexValue = (float) NumberUtils.parseNumber(strEnValue);
            fUsIndexValue = (float) NumberUtils.parseNumber(strUsValue);
        } else {
            fUsIndexValue = parentFrameManager.getTextManger().getTextIndex(strEnValue);
            fMeIndexValue = fUsIndexValue;
            fEnIndexValue = fUsIndexValue;
        }
        arrItemInfos.add(HistoryItemInfo.newHisItemInfo(parentFrameManager.getTextManger(), nItemId, bDigit,
                fEnIndexValue, fMeIndexValue, fUsIndexValue,
                fEnMinExistValue, fMeMinExistValue, fUsMinExistValue,
                fEnMaxExistValue, fMeMaxExistValue, fUsMaxExistValue,
                fEnAvg, fMeAvg, fUsAvg, lUpdateTime));
        this.lUpdateTime = lUpdateTime;
        return true;
    }

    /**
     * A missing id does not fail. It yields an empty placeholder built from the stream's history
     * data for that id. The placeholder is not stored in the frame, so a later contains call still
     * returns false.
     */
    public DataStreamItemInfo getItem(int nItemId, DataStreamInfo dataStreamInfo) {
        HistoryItemInfo item = null;
        for (HistoryItemInfo itemInfo : arrItemInfos) {
            if (nItemId == itemInfo.getItemId()) {
                item = itemInfo;
                break;
            }
        }
        if (item == null) {
            DataStreamItemInfo dataStreamItemInfo = dataStreamInfo.getHistoryData().getItemInfo(nItemId);
            item = HistoryItemInfo.newEmptyHistoryItemInfo(parentFrameManager.getTextManger(), nItemId, dataStreamItemInfo);
        }
        return item;
    }

    public long getUpdateTime() {
        return lUpdateTime;
    }

    public void updateFrameID(int nId) {
        nFrameID = nId;
    }

}
