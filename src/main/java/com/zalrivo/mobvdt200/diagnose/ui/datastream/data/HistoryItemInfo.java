/*
 * Holds one recorded data-stream sample for a single item: its current value, its existing
 * minimum, maximum and average in English, Metric and US units, and its sample time. Display
 * properties such as name, unit text, reference, graph limits, colours and checked state are not
 * stored here; they are looked up by the index nItem in two static lists. Reads go to the snapshot
 * list copied by setItemInfosWhenFreeze, and writes go to both that snapshot and the live list it
 * was copied from, so setItemInfosWhenFreeze must run before any delegating method. Instances come
 * only from the static factories: built from a saved item, from raw floats, or as an empty
 * placeholder. Value getters pick the unit from the global DataStreamInfo setting, while the
 * Y-axis methods honour a per-item unit override.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.GraphDataList;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据流历史记录单项数据
 *
 */
public final class HistoryItemInfo implements DataStreamItemInfo,Cloneable {

    /**
     * Per-item unit override; while it is null, getDsItemInfoUnit falls back to the global unit
     * from DataStreamInfo.
     */
    private Unit mItemUnitType; //单项单位类型

    /**
     * Only setMoveDistanceAngle and getMoveDistanceAngle touch this field; nothing else in the
     * class reads it.
     */
    private double distanceAngle; //移动的跨度角

    /**
     * dLastPos, lastValue and lastUpdateTime are plain holders for callers: no other method here
     * reads them, and clone copies them with the rest of the fields.
     */
    private double dLastPos = 0;// 记录上次移动修改的位置
    private String lastValue; // 记录上一个值

    public String getLastValue(){
        return lastValue;
    }

    public void setMoveDistanceAngle(double distanceAngle){
        this.distanceAngle = distanceAngle;
    }

    public double getMoveDistanceAngle(){
        return distanceAngle;
    }

    public double getLastPos() {
        return dLastPos;
    }


    public void setLastPos(double dLastPos) {
        this.dLastPos = dLastPos;
    }


    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    private long lastUpdateTime; //记录上次更新的时间点
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    /**
     * Relies on Object.clone, so the copy is shallow: primitives are duplicated, while references
     * such as textManger, lastValue and mItemUnitType are shared with the original. bEmptyItem is
     * copied as well, so a clone of an empty placeholder is also empty.
     */
    @Override
    public HistoryItemInfo clone(){
        HistoryItemInfo cloneItem = null;
        try {
            cloneItem = (HistoryItemInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloneItem;

    }

    /**
     * Example: with no override set and the global unit Metric, this returns Unit.Metric; after
     * setDsItemInfoUnit(Unit.English) it returns English, whatever the global unit is.
     */
    @Override
    public Unit getDsItemInfoUnit(){
        return mItemUnitType == null ? getDataStreamInfoUnitType() : mItemUnitType;
    }

    @Override
    public void setDsItemInfoUnit(Unit unit){
        mItemUnitType = unit;
    }

    /**
     * Converts between text values and numeric indices for non-digit items. When it is null,
     * non-digit values read back as an empty string.
     */
    private TextManger textManger = null;
    /**
     * Index of the item in the static snapshot and live lists. Every constructor overwrites the -1
     * default.
     */
    private int nItem = -1;
    /**
     * Decides how the *ValueOrStrIndex fields are read: true means they hold the numeric value,
     * false means they hold a text index stored as a float.
     */
    private boolean bDigit = false;
    /**
     * Set to true only by newEmptyHistoryItemInfo. getValue then shows "--", but getEnValue,
     * getMeValue and getUsValue do not check this flag.
     */
    private boolean bEmptyItem = false;
    private float fEnValueOrStrIndex = 0.0f, fMeValueOrStrIndex = 0.0f, fUsValueOrStrIndex = 0.0f;//英制当前值, 公制（国际）当前值, us 当前值
    private float fEnMinExist = 0.0f, fMeMinExist = 0.0f, fUsMinExist = 0.0f ;//英制最小值 公制（国际）最小值
    private float fEnMaxExist = 0.0f, fMeMaxExist = 0.0f, fUsMaxExist = 0.0f;//英制最大值 公制（国际）最大值
    private float fEnAvg = 0.0f, fMeAvg = 0.0f, fUsAvg = 0.0f;//英制平均值 公制（国际）平均值
    /**
     * Sample time returned by getTime. This is separate from lastUpdateTime, which only its own
     * getter and setter use.
     */
    private long lUpdateTime = 0;// 历史数据 采样时间

    // 构造方法
    private HistoryItemInfo(TextManger textManger, int nItem, boolean bDigit,
                            float fEnValueOrStrIndex, float fMeValueOrStrIndex, float fUsValueOrStrIndex,
                            float fEnMinExist, float fMeMinExist, float fUsMinExist,
                            float fEnMaxExist, float fMeMaxExist, float fUsMaxExist,
                            float fEnAvg, float fMeAvg, float fUsAvg,
                            long lUpdateTime) {

        // Every constructor clears the empty flag. newEmptyHistoryItemInfo sets it afterwards, so
        // that assignment has to follow construction.
        bEmptyItem = false;
        this.textManger = textManger;
        this.nItem = nItem;
        this.bDigit = bDigit;
        this.fEnValueOrStrIndex = fEnValueOrStrIndex;
        this.fMeValueOrStrIndex = fMeValueOrStrIndex;
        this.fUsValueOrStrIndex = fUsValueOrStrIndex;
        this.fUsAvg = fUsAvg;
        this.fEnAvg = fEnAvg;
        this.fMeAvg = fMeAvg;
        this.fUsMaxExist = fUsMaxExist;
        this.fEnMaxExist = fEnMaxExist;
        this.fMeMaxExist = fMeMaxExist;
        this.fUsMinExist = fUsMinExist;
        this.fEnMinExist = fEnMinExist;
        this.fMeMinExist = fMeMinExist;
        this.lUpdateTime = lUpdateTime;
    }

    // 构造方法
    private HistoryItemInfo(TextManger textManger, int nItem, boolean bDigit,
                            float fEnValueOrStrIndex, float fMeValueOrStrIndex,
                            float fEnMinExist, float fMeMinExist,
                            float fEnMaxExist, float fMeMaxExist,
                            float fEnAvg, float fMeAvg,
                            long lUpdateTime) {

        // In the two-unit form, the US current, minimum, maximum and average keep their 0.0f
        // initial values. A digit item read in US units therefore reports zeros, and a text item
        // reports text index 0.
        bEmptyItem = false;
        this.textManger = textManger;
        this.nItem = nItem;
        this.bDigit = bDigit;
        this.fEnValueOrStrIndex = fEnValueOrStrIndex;
        this.fMeValueOrStrIndex = fMeValueOrStrIndex;
        this.fEnAvg = fEnAvg;
        this.fMeAvg = fMeAvg;
        this.fEnMaxExist = fEnMaxExist;
        this.fMeMaxExist = fMeMaxExist;
        this.fEnMinExist = fEnMinExist;
        this.fMeMinExist = fMeMinExist;
        this.lUpdateTime = lUpdateTime;
    }

    // 复制构造方法
    private HistoryItemInfo(TextManger textManger, HistoryItemInfo orig) {

        // Only the English and Metric fields come from orig. The US fields stay at 0.0f,
        // bEmptyItem is false even if orig was empty, and the text manager is the one passed in,
        // not orig's.
        bEmptyItem = false;
        this.textManger = textManger;
        nItem = orig.nItem;
        bDigit = orig.bDigit;
        fEnValueOrStrIndex = orig.fEnValueOrStrIndex;
        fMeValueOrStrIndex = orig.fMeValueOrStrIndex;
        fEnAvg = orig.fEnAvg;
        fMeAvg = orig.fMeAvg;
        fEnMaxExist = orig.fEnMaxExist;
        fMeMaxExist = orig.fMeMaxExist;
        fEnMinExist = orig.fEnMinExist;
        fMeMinExist = orig.fMeMinExist;
        lUpdateTime = orig.lUpdateTime;
    }

    // 获取数据流全局单位类型
    private Unit getDataStreamInfoUnitType() {
        // Read on every call, not cached, so a change to the global unit shows up on the next
        // getter call.
        return DataStreamInfo.getInstance().getDsInfoUnit();
    }

    // 冻结时的数据项副本, 引用的数据项, 记录时的数据项副本
    static ArrayList<DataStreamItemInfo> s_arrItemInfosWhenFreeze = null;
    /**
     * Keeps the caller's own list object, not a copy, so setters that go through getRefItem change
     * the caller's live items. These statics are shared by every instance.
     */
    static ArrayList<DataStreamItemInfo> s_arrItemInfosRef = null;
    /**
     * Filled with element clones by setRecordItemInfo; no method in this class reads it.
     */
    static ArrayList<DataStreamItemInfo> s_recordItemInfos = null;

    @Override
    public double getMin() {
        // Range limits, unit text, names and graph settings all come from the frozen snapshot item
        // at index nItem, not from this sample's stored values.
        return getConsultItem().getMin();
    }

    @Override
    public double getMax() {
        return getConsultItem().getMax();
    }

    @Override
    public double getExistMin() {

        // Chooses by global unit: English reads fEnMinExist, Metric reads fMeMinExist, and any
        // other unit falls through to fUsMinExist. For example, with a global unit of Metric and
        // fMeMinExist = 12.5f, this returns 12.5. getExistMax and getAvg follow the same three-way
        // choice.
        return ((getDataStreamInfoUnitType() == Unit.English)? getExistEnMin() :
                (getDataStreamInfoUnitType() == Unit.Metric ? getExistMeMin() : getExistUsMin()));
    }

    @Override
    public double getExistMax() {

        return ((getDataStreamInfoUnitType() == Unit.English)? getExistEnMax() :
                (getDataStreamInfoUnitType() == Unit.Metric ? getExistMeMax() : getExistUsMax()));
    }

    @Override
    public double getAvg() {

        return ((getDataStreamInfoUnitType() == Unit.English)? getEnAvg() :
                (getDataStreamInfoUnitType() == Unit.Metric ? getMeAvg() : getUsAvg()));
    }

    @Override
    public String getValue() {

        // An empty placeholder yields "--" ("-" + "-" joined) whatever the unit. Otherwise the
        // value string is chosen by the global unit in the same way as getExistMin.
        return!bEmptyItem ? ((getDataStreamInfoUnitType() == Unit.English)? getEnValue() :
                (getDataStreamInfoUnitType() == Unit.Metric ? getMeValue() : getUsValue())) : "-" + "-";
    }

    @Override
    public String getUnit() {
        return getConsultItem().getUnit();
    }

    @Override
    public double getExistEnMin() {
        return fEnMinExist;
    }

    @Override
    public double getExistEnMax() {
        return fEnMaxExist;
    }

    @Override
    public double getEnAvg() {
        return fEnAvg;
    }

    @Override
    public String getEnValue() {
        // A digit item formats the stored float with DiagUtils.double2String. A text item casts
        // the float to int and looks it up, so a stored 3.0f becomes textManger.getText(3). With a
        // null textManger the result is "".
        return isDigit() ? DiagUtils.double2String(fEnValueOrStrIndex) : ((textManger != null) ? textManger.getText((int) fEnValueOrStrIndex) : "");
    }

    @Override
    public double getExistMeMin() {
        return fMeMinExist;
    }

    @Override
    public double getExistMeMax() {
        return fMeMaxExist;
    }

    @Override
    public double getMeAvg() {
        return fMeAvg;
    }

    @Override
    public String getMeValue() {
        // Same rule as getEnValue, applied to the Metric slot.
        return isDigit() ? DiagUtils.double2String(fMeValueOrStrIndex) : ((textManger != null) ? textManger.getText((int) fMeValueOrStrIndex) : "");
    }


    /**
     * The stored current values as FrameFile writes them: the value itself for a digit item,
     * otherwise the index of its text.
     */
    public float getEnValueOrStrIndex() {
        return fEnValueOrStrIndex;
    }

    public float getMeValueOrStrIndex() {
        return fMeValueOrStrIndex;
    }

    public float getUsValueOrStrIndex() {
        return fUsValueOrStrIndex;
    }

    @Override
    public boolean isDigit() {
        return bDigit;
    }

    @Override
    public long getTime() {
        return lUpdateTime;
    }

    @Override
    public void setChecked(boolean bChecked) {
        // Each setter writes to the snapshot item, which this object's getters read, and to the
        // live item, so both views hold the same setting afterwards. The other paired setters
        // below follow this pattern.
        getConsultItem().setChecked(bChecked);
        getRefItem().setChecked(bChecked);
    }

    @Override
    public String getName() {
        return getConsultItem().getName();
    }


    @Override
    public int getListItemState() {
        return getConsultItem().getListItemState();
    }



    @Override
    public boolean isChecked() {
        return getConsultItem().isChecked();
    }

    @Override
    public boolean needHelp() {
        return getConsultItem().needHelp();
    }

    @Override
    public String getRef() {
        return getConsultItem().getRef();
    }

    @Override
    public int getBase() {
        return getConsultItem().getBase();
    }

    @Override
    public int getGraphColor() {
        return getConsultItem().getGraphColor();
    }

    @Override
    public int getGraphWidth() {
        return getConsultItem().getGraphWidth();
    }

    @Override
    public int getGraphResId() {
        return getConsultItem().getGraphResId();
    }

    @Override
    public int getItemId() {
        // One of the few properties answered from this object itself rather than from the snapshot
        // item.
        return nItem;
    }

    @Override
    public double getUserDefineMax() {
        return getConsultItem().getUserDefineMax();
    }

    @Override
    public double getUserDefineMin() {
        return getConsultItem().getUserDefineMin();
    }

    @Override
    public double getGraphMaxValue() {
        return getConsultItem().getGraphMaxValue();
    }

    @Override
    public double getGraphMinValue() {
        return getConsultItem().getGraphMinValue();
    }

    @Override
    public boolean isAlarm() {
        return getConsultItem().isAlarm();
    }

    @Override
    public void setAlarm(boolean alarm) {
        // Same paired write as setChecked: the snapshot item first, then the live item.
        getConsultItem().setAlarm(alarm);
        getRefItem().setAlarm(alarm);
    }

    @Override
    public int getUnitType() {
        return getConsultItem().getUnitType();
    }

    @Override
    public GraphDataList getGdl() {
        return getConsultItem().getGdl();
    }

    @Override
    public void setGraphMinValue(double graphMinValue) {
        getConsultItem().setGraphMinValue(graphMinValue);
        getRefItem().setGraphMinValue(graphMinValue);
    }

    @Override
    public void setGraphMaxValue(double graphMaxValue) {
        getConsultItem().setGraphMaxValue(graphMaxValue);
        getRefItem().setGraphMaxValue(graphMaxValue);
    }

    @Override
    public double getEnMin() {
        return getConsultItem().getEnMin();
    }

    @Override
    public double getEnMax() {
        return getConsultItem().getEnMax();
    }

    @Override
    public double getUserDefineEnMax() {
        return getConsultItem().getUserDefineEnMax();
    }

    @Override
    public void setUserDefineEnMax(double userDefineEnMax) {
        getConsultItem().setUserDefineEnMax(userDefineEnMax);
        getRefItem().setUserDefineEnMax(userDefineEnMax);
    }

    @Override
    public double getUserDefineEnMin() {
        return getConsultItem().getUserDefineEnMin();
    }

    @Override
    public void setUserDefineEnMin(double userDefineEnMin) {
        getConsultItem().setUserDefineEnMin(userDefineEnMin);
        getRefItem().setUserDefineEnMin(userDefineEnMin);
    }

    @Override
    public double getMeMin() {
        return getConsultItem().getMeMin();
    }

    @Override
    public double getMeMax() {
        return getConsultItem().getMeMax();
    }

    @Override
    public double getUserDefineMeMax() {
        return getConsultItem().getUserDefineMeMax();
    }

    @Override
    public void setUserDefineMeMax(double userDefineMeMax) {
        getConsultItem().setUserDefineMeMax(userDefineMeMax);
        getRefItem().setUserDefineMeMax(userDefineMeMax);
    }

    @Override
    public double getUserDefineMeMin() {
        return getConsultItem().getUserDefineMeMin();
    }

    @Override
    public void setUserDefineMeMin(double userDefineMeMin) {
        getConsultItem().setUserDefineMeMin(userDefineMeMin);
        getRefItem().setUserDefineMeMin(userDefineMeMin);
    }

    @Override
    public void setListItemState(int listItemState) {
        getConsultItem().setListItemState(listItemState);
        getRefItem().setListItemState(listItemState);
    }

    @Override
    public void setGraphColor(int graphColor) {
        getConsultItem().setGraphColor(graphColor);
        getRefItem().setGraphColor(graphColor);
    }

    @Override
    public void setGraphWidth(int graphWidth) {
        getConsultItem().setGraphWidth(graphWidth);
        getRefItem().setGraphWidth(graphWidth);
    }

    @Override
    public void setGraphResId(int graphResId) {
        getConsultItem().setGraphResId(graphResId);
        getRefItem().setGraphResId(graphResId);
    }

    @Override
    public String getEnUnit() {
        return getConsultItem().getEnUnit();
    }

    @Override
    public String getMeUnit() {
        return getConsultItem().getMeUnit();
    }

    @Override
    public String getEnRef() {
        return getConsultItem().getEnRef();
    }

    @Override
    public String getMeRef() {
        return getConsultItem().getMeRef();
    }

    @Override
    public void setOrderID(int orderID) {
        getConsultItem().setOrderID(orderID);
        getRefItem().setOrderID(orderID);
    }

    @Override
    public int getOrderID() {
        return getConsultItem().getOrderID();
    }

    // 获取 Consult 项目
    private DataStreamItemInfo getConsultItem() {
        DataStreamItemInfo item = null;
        if (s_arrItemInfosWhenFreeze == null) {
            Logger.e("getConsultItem exception", "s_arrItemInfosWhenFreeze is null " + nItem);
        }else{
            if (nItem >= 0 && nItem < s_arrItemInfosWhenFreeze.size()) {
                item = s_arrItemInfosWhenFreeze.get(nItem);
                if (item == null){
                    Logger.e("getConsultItem", "Item " + nItem);
                }
            } else {
                Logger.e("getConsultItem exception", "Item " + nItem);
            }
        }
        return item;
    }

    // 获取 Ref项目
    private DataStreamItemInfo getRefItem() {
        DataStreamItemInfo item = null;
        if (s_arrItemInfosRef == null) {
            Logger.e("getRefItem exception", "s_arrItemInfosRef is null " + nItem);
        }else{
            if (nItem >= 0 && nItem < s_arrItemInfosRef.size()) {
                item = s_arrItemInfosRef.get(nItem);
                if (item == null){
                    Logger.e("getRefItem", "Item " + nItem);
                }
            } else {
                Logger.e("getRefItem exception", "Item " + nItem);
            }
        }
        return item;
    }


    /**
     * Builds a placeholder with all three current values at 0. It keeps the saved item's existing
     * min, max, average and time, narrowed from double to float.
     */
    public static HistoryItemInfo newEmptyHistoryItemInfo(TextManger textManger, int nItem, DataStreamItemInfo savedInfoItem){
        HistoryItemInfo newItem = new HistoryItemInfo(textManger, nItem, savedInfoItem.isDigit(),
                0,
                0,
                0,
                (float)savedInfoItem.getExistEnMin(),
                (float)savedInfoItem.getExistMeMin(),
                (float)savedInfoItem.getExistUsMin(),
                (float)savedInfoItem.getExistEnMax(),
                (float)savedInfoItem.getExistMeMax(),
                (float)savedInfoItem.getExistUsMax(),
                (float)savedInfoItem.getEnAvg(),
                (float)savedInfoItem.getMeAvg(),
                (float)savedInfoItem.getUsAvg(),
                savedInfoItem.getTime());
        // Has to come after construction, because the constructor clears this flag.
        newItem.bEmptyItem = true;
        return newItem;
    }

    // 创建历史数据Item
    public static HistoryItemInfo newHisItemInfo(TextManger textManger, int nItem, DataStreamItemInfo savedInfoItem) {
        // A digit item parses each unit's value string back into a number with
        // NumberUtils.parseNumber. A text item stores one shared text index for all three units.
        // That index comes from getValue, which uses the saved item's current unit, and it
        // requires a non-null textManger.
        float en = 0, me = 0, us = 0;
        if (savedInfoItem.isDigit()) {
            me = (float) NumberUtils.parseNumber(savedInfoItem.getMeValue());
            en = (float) NumberUtils.parseNumber(savedInfoItem.getEnValue());
            us = (float) NumberUtils.parseNumber(savedInfoItem.getUsValue());
        } else {
            // Example: if the saved value is a text and getTextIndex returns 4 for it, en, me and
            // us all become 4.0f, and getEnValue later turns that back into getText(4).
            en = me = us = textManger.getTextIndex(savedInfoItem.getValue());
        }

        return new HistoryItemInfo(textManger, nItem, savedInfoItem.isDigit(),
                en,
                me,
                us,
                (float)savedInfoItem.getExistEnMin(),
                (float)savedInfoItem.getExistMeMin(),
                (float)savedInfoItem.getExistUsMin(),
                (float)savedInfoItem.getExistEnMax(),
                (float)savedInfoItem.getExistMeMax(),
                (float)savedInfoItem.getExistUsMax(),
                (float)savedInfoItem.getEnAvg(),
                (float)savedInfoItem.getMeAvg(),
                (float)savedInfoItem.getUsAvg(),
                savedInfoItem.getTime());
    }

    /**
     * Two-unit factory for callers that only have English and Metric data. The US fields stay at
     * 0.
     */
    public static HistoryItemInfo newHisItemInfo(TextManger textManger, int nItem, boolean isDigital,
                                                 float fEnValueOrStrIndex, float fMeValueOrStrIndex,
                                                 float fEnMinExist, float fMeMinExist,
                                                 float fEnMaxExist, float fMeMaxExist,
                                                 float fEnAvg, float fMeAvg,
                                                 long lUpdateTime) {

        return new HistoryItemInfo(textManger, nItem, isDigital,
                fEnValueOrStrIndex, fMeValueOrStrIndex,
                fEnMinExist, fMeMinExist,
                fEnMaxExist, fMeMaxExist,
                fEnAvg, fMeAvg,
                lUpdateTime);
    }

    /**
     * Three-unit factory; every field is taken from the arguments as given.
     */
    public static HistoryItemInfo newHisItemInfo(TextManger textManger, int nItem, boolean isDigital,
                                                 float fEnValueOrStrIndex, float fMeValueOrStrIndex,
                                                 float fUsValueOrStrIndex,
                                                 float fEnMinExist, float fMeMinExist,
                                                 float fUsMinExist,
                                                 float fEnMaxExist, float fMeMaxExist,
                                                 float fUsMaxExist,
                                                 float fEnAvg, float fMeAvg,
                                                 float fUsAvg,
                                                 long lUpdateTime) {

        return new HistoryItemInfo(textManger, nItem, isDigital,
                fEnValueOrStrIndex, fMeValueOrStrIndex, fUsValueOrStrIndex,
                fEnMinExist, fMeMinExist, fUsMinExist,
                fEnMaxExist, fMeMaxExist, fUsMaxExist,
                fEnAvg, fMeAvg, fUsAvg,
                lUpdateTime);
    }

    // 设置 DataStreamItemInfo
    public static void setItemInfosWhenFreeze(ArrayList<DataStreamItemInfo> arrItemInfos) {

        // Each element is cloned into a fresh list that acts as the read snapshot. A null argument
        // gives an empty snapshot and a null live list, so later lookups log an out-of-range error
        // and a null-list error respectively.
        ArrayList<DataStreamItemInfo> arrItemInfosClone = new ArrayList<DataStreamItemInfo>();

        if (arrItemInfos != null){
            for(DataStreamItemInfo temp: arrItemInfos){
                arrItemInfosClone.add(temp.clone());
            }
        }

        // The two lists are replaced together so their indices match. Reads use the snapshot, so
        // later edits that other code makes to the live items are not seen through this class,
        // while setters here still write to both.
        s_arrItemInfosWhenFreeze = arrItemInfosClone;
        s_arrItemInfosRef = arrItemInfos;
    }

    // 设置 记录时使用的 DataStreamItemInfo 对象数组
    public static void setRecordItemInfo(ArrayList<DataStreamItemInfo> arrItemInfos) {

        // Unlike setItemInfosWhenFreeze, there is no null check: a null argument makes the
        // for-each throw a NullPointerException.
        ArrayList<DataStreamItemInfo> arrItemInfoClone = new ArrayList<>();
        for(DataStreamItemInfo temp: arrItemInfos){
            arrItemInfoClone.add(temp.clone());
        }

        // Replaces any earlier record list as a whole; earlier clones are no longer referenced
        // from here.
        s_recordItemInfos = arrItemInfoClone;
    }

    @Override
    public void setMergeState(List<Integer> mergeState) {
        // The same List object is handed to both the snapshot item and the live item.
        getConsultItem().setMergeState(mergeState);
        getRefItem().setMergeState(mergeState);
    }

    @Override
    public List<Integer> getMergeStateList(){
        return getConsultItem().getMergeStateList();
    }

    @Override
    public boolean isVisible(){
        return getConsultItem().isVisible();
    }

    @Override
    public void setVisible(boolean visible){
        getConsultItem().setVisible(visible);
        getRefItem().setVisible(visible);
    }

    @Override
    public void setMeMin(double meMin){
        getConsultItem().setMeMin(meMin);
        getRefItem().setMeMin(meMin);
    }


    @Override
    public void setEnMin(double enMin){
        getConsultItem().setEnMin(enMin);
        getRefItem().setEnMin(enMin);
    }

    @Override
    public void setMeMax(double meMax){
        getConsultItem().setMeMax(meMax);
        getRefItem().setMeMax(meMax);
    }

    @Override
    public void setEnMax(double enMax){
        getConsultItem().setEnMax(enMax);
        getRefItem().setEnMax(enMax);
    }

    @Override
    public int getItemVisibleState(){
        return getConsultItem().getItemVisibleState();
    }

    @Override
    public void setItemVisibleState(int mState){
        getConsultItem().setItemVisibleState(mState);
        getRefItem().setItemVisibleState(mState);
    }

    @Override
    public int getPrecision(){
        return getConsultItem().getPrecision();
    }

    @Override
    public void setPrecision(int precision){
        getConsultItem().setPrecision(precision);
        getRefItem().setPrecision(precision);
    }

    @Override
    public void setSelected(boolean selected){
        getConsultItem().setSelected(selected);
        getRefItem().setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return getConsultItem().isSelected();
    }

    @Override
    public int getGraphYenlarge() {
        return getConsultItem().getGraphYenlarge();
    }

    @Override
    public void setGraphYenlarge(int graphYenlarge) {
        getConsultItem().setGraphYenlarge(graphYenlarge);
        getRefItem().setGraphYenlarge(graphYenlarge);
    }

    @Override
    public int getMergeGraphYenlarge() {
        return getConsultItem().getMergeGraphYenlarge();
    }

    @Override
    public void setMergeGraphYenlarge(int mergeGraphYenlarge) {
        getConsultItem().setMergeGraphYenlarge(mergeGraphYenlarge);
        getRefItem().setMergeGraphYenlarge(mergeGraphYenlarge);
    }


    @Override
    public String getUsRef(){
        return getConsultItem().getUsRef();
    }


    @Override
    public String getUsUnit(){
        return getConsultItem().getUsUnit();
    }


    @Override
    public double getUsMin(){
        return getConsultItem().getUsMin();
    }


    @Override
    public double getUsMax(){
        return getConsultItem().getUsMax();
    }


    @Override
    public String getUsValue(){

        // Same rule as getEnValue, applied to the US slot. For a digit item built through a
        // two-unit factory, this formats 0.
        return isDigit() ? DiagUtils.double2String(fUsValueOrStrIndex) : ((textManger != null) ? textManger.getText((int) fUsValueOrStrIndex) : "");
    }


    @Override
    public void setUsMin(double usMin){

        getConsultItem().setUsMin(usMin);
        getRefItem().setUsMin(usMin);
    }


    @Override
    public void setUsMax(double usMax){
        getConsultItem().setUsMax(usMax);
        getRefItem().setUsMax(usMax);
    }


    @Override
    public double getExistUsMin(){
        return fUsMinExist;
    }


    @Override
    public double getExistUsMax(){
        return fUsMaxExist;
    }


    @Override
    public double getUsAvg(){
        return fUsAvg;
    }

    @Override
    public double getYAxisMax() {
        // Uses the per-item unit (getDsItemInfoUnit), whereas getExistMax uses only the global
        // unit. Example: with the global unit English but an override of Metric, this returns
        // fMeMaxExist while getExistMax returns fEnMaxExist.
        Unit unit = getDsItemInfoUnit();

        double dMax = 0;
        if(unit == Unit.English){
            dMax = getExistEnMax();
        }else if(unit == Unit.Metric){
            dMax = getExistMeMax();
        }else{
            dMax = getExistUsMax();
        }

        return dMax;
    }

    @Override
    public void setYAxisMax(double value) {
        // Picks the setter by per-item unit. The value goes to the snapshot and live items' range
        // maximum, not to this sample's stored existing maximum that getYAxisMax returns.
        if(getDsItemInfoUnit() == Unit.English){
            setEnMax(value);
        }else if(getDsItemInfoUnit() == Unit.Metric){
            setMeMax(value);
        }else{
            setUsMax(value);
        }
    }

    @Override
    public double getYAxisMin() {
        // Mirrors getYAxisMax: the per-item unit picks this sample's stored English, Metric or US
        // existing minimum, and any other unit falls to US.
        Unit unit =  getDsItemInfoUnit();

        double dMin = 0;
        if(unit == Unit.English){
            dMin = getExistEnMin();
        }else if(unit == Unit.Metric){
            dMin = getExistMeMin();
        }else{
            dMin = getExistUsMin();
        }

        return dMin;
    }

    @Override
    public void setYAxisMin(double value) {
        // Mirrors setYAxisMax for the minimum: the per-item unit picks setEnMin, setMeMin or
        // setUsMin, each of which writes both the snapshot and the live item.
        if(getDsItemInfoUnit() == Unit.English){
            setEnMin(value);
        }else if(getDsItemInfoUnit() == Unit.Metric){
            setMeMin(value);
        }else{
            setUsMin(value);
        }
    }
}
