/*
 * Holds the live list of data-stream items for a diagnostic screen. Each item keeps its value,
 * unit, reference text and range in three unit systems: English, metric and US. Getters that take
 * no unit return one set, chosen by the item's own unit or, when it has none, by the unit of the
 * shared DataStreamInfo singleton. AddItem appends items and records the time of the first one.
 * SetValue replaces an item's English and metric strings, raises the singleton's change flag, and
 * for digital items parses the numbers, updates the seen extremes and appends to the per-unit
 * sample histories that getItemValues reads back. clear drops the list and the start time
 * together, so the next AddItem starts a new listening period.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.GraphDataList;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;

import java.util.ArrayList;
import java.util.List;

public final class CurrentData {

    public static final int dataNotesSeconds = 80;
    /**
     * Fetched once, when the class loads, and shared by every instance and item. Its unit is the
     * fallback for each item with no unit of its own, and SetValue raises its s_bItemChanged flag.
     */
    private static DataStreamInfo dataStreamInfo = DataStreamInfo.getInstance();
    private long startListenTime = 0L; //初始为0,列表中有数据时不为0，列表清空后，重新置为0

    /**
     * Milliseconds from System.currentTimeMillis, taken from the first item added after
     * construction or after clear.
     */
    public long getStartListenTime() {
        return startListenTime;
    }
    /** 获取指定索引位置的历史值，若item不存在则返回0长度 ArrayList */
    public ArrayList<ValueTimePair> getItemValues(int index)
    {
        // getItemInfo is called twice, and the history comes from getValues for the unit currently
        // selected. An item that exists but has had no numeric sample yet gives null rather than
        // an empty list, because its history fields start as null.
        return getItemInfo(index) == null? new ArrayList<ValueTimePair>() : ((ItemInfo) getItemInfo(index)).getValues();
    }

    /**
     * Drops the list reference instead of emptying the list, so a caller still holding the list
     * from getItemInfos keeps the old items. The next getItemInfos call builds a fresh list.
     * Resetting startListenTime lets the next AddItem record a new start.
     */
    public void clear() {
        s_arrItemsInfos = null;
        startListenTime = 0;
    }

    /**
     * Keeps the items, their values and their extremes, and discards only each item's English and
     * metric sample histories.
     */
    public void clearHistoryData() {
        if (s_arrItemsInfos == null) {
            return;
        }

        // The cast expects every element to be an ItemInfo, which holds for items added through
        // AddItem.
        for (DataStreamItemInfo item : s_arrItemsInfos) {
            ((ItemInfo) item).clearHistoryData();
        }
    }

    /**
     *  获取数据流当前单位
     *
     *  @return 当前单位
     */
    private static Unit getCurrentDataUnit() {
        return dataStreamInfo.getDsInfoUnit();
    }


    /**
     * One data-stream entry. It keeps three parallel sets of fields (En = English, Me = metric, Us
     * = US) and uses getDsItemInfoUnit to pick the set that the unit-neutral accessors read and
     * write. It also stores display state for list and graph views, user-defined limits, custom
     * y-axis bounds, and English and metric sample histories for graphing.
     */
    public static class ItemInfo extends DiagUtils.Name_Item_Info implements DataStreamItemInfo {
        private String strEnValue;
        private String strEnUnit;
        private String strEnRef;
        private double dEnMin;
        private double dEnMax;
        private double dEnAvg;
        /**
         * Smallest and largest English values seen. SetValue maintains them, updating the metric
         * pair alongside.
         */
        private double dEnExistMin;
        private double dEnExistMax;

        private String strMeValue;
        private String strMeUnit;
        private String strMeRef;
        private double dMeMin;
        private double dMeMax;
        private double dMeAvg;
        private double dMeExistMin;
        private double dMeExistMax;

        private String strUsValue;
        private String strUsUnit;
        private String strUsRef;
        private double dUsMin;
        private double dUsMax;
        private double dUsAvg;
        private double dUsExistMin;
        private double dUsExistMax;

        private String lastValue;
        private double dLastPos;
        private long lastUpdateTime;
        private double distanceAngle;
        private List<Integer> mergeStateList;

        private int nBase;
        private boolean digitFlag;
        private boolean helpFlag;
        private boolean isAlarm;
        private boolean isChecked = true;
        private GraphDataList gdl;
        private int updateTimes;
        /**
         * False until SetValue handles the first numeric sample. That sample then seeds the
         * extremes instead of being compared against the default of 0.
         */
        private boolean existSeeded;
        private int listItemState;

        /**
         * Graph defaults: width and resource id of -1, and a range of 0 to 10, until callers set
         * them.
         */
        private int graphWidth = -1;
        private double graphMaxValue = 0;
        private double graphMinValue = 10;
        private int graphResId = -1;

        /**
         * The user-defined limits start at Double.MAX_VALUE and Double.MIN_VALUE. SetItemInfoEx
         * treats a metric max still equal to Double.MAX_VALUE as never set.
         */
        private double userDefineMeMax = Double.MAX_VALUE;
        private double userDefineMeMin = Double.MIN_VALUE;
        private double userDefineEnMax = Double.MAX_VALUE;
        private double userDefineEnMin = Double.MIN_VALUE;

        private double userDefineUsMax = Double.MAX_VALUE;
        private double userDefineUsMin = Double.MIN_VALUE;


        private Unit mItemInfoUnit;

        /**
         * Per-unit sample histories of value and time. They stay null until the first
         * setEnValue(double,long) or setMeValue(double,long) call creates them, and nothing in
         * this class fills hisUsData.
         */
        private ArrayList<ValueTimePair> hisEnData = null;
        private ArrayList<ValueTimePair> hisMeData = null;
        private ArrayList<ValueTimePair> hisUsData = null;
        private boolean isVisible = false;
        private boolean isSelected = false;
        private int itemVisibleState = Util.ITEMSTATE_TEXT;
        private int graphYenlarge = 1;
        private int mergeGraphYenlarge = 1;
        private int nOrderID; //itemInfos顺序ID
        private int graphColor = -1; //初始值为-1
        /**
         * Millisecond timestamp set by AddItem and by SetValue on a change. SetValue also stamps
         * both history samples with it.
         */
        private long lupdateTime;
        private int itemId;
        private int unitType;
        private int precision;

        //自定义的y轴数据
        private double yAxisMeMax = Double.MAX_VALUE;
        private double yAxisMeMin = Double.MIN_VALUE;
        private double yAxisEnMax = Double.MAX_VALUE;
        private double yAxisEnMin = Double.MIN_VALUE;
        private double yAxisUsMax = Double.MAX_VALUE;
        private double yAxisUsMin = Double.MIN_VALUE;

        //create item for english/metric data
        public ItemInfo(String strName, String strEnVal, String strMeVal, String strEnRef, String strMeRef, String strEnUnit,
                        String strMeUnit, double dEnMin, double dMeMin, double dEnMax, double dMeMax, int nBase,
                        boolean isDigit, boolean isHelp, int precision) {
            // This constructor never sets the US value, unit, reference or range, so they stay
            // null and 0. With the US unit selected, the unit-neutral getters return those
            // defaults.
            super(strName);

            setEnMax(dEnMax);
            setEnMin(dEnMin);
            setEnUnit(strEnUnit);
            setEnRef(strEnRef);
            setEnValue(strEnVal);
            setMeMax(dMeMax);
            setMeMin(dMeMin);
            setMeUnit(strMeUnit);
            setMeRef(strMeRef);
            setMeValue(strMeVal);

            setBase(nBase);
            setDigitFlag(isDigit);
            setHelp(isHelp);
            setPrecision(precision);
        }

        /**
         * Sets all three unit systems. The English and metric strings pass through
         * DiagUtils.newString, while the US setters store their arguments as given. AddItem uses
         * this constructor with every range at 0, base 10 and help off.
         */
        public ItemInfo(String strName, String strEnVal, String strMeVal, String strUsVal, String strEnRef, String strMeRef, String strUsRef, String strEnUnit,
                        String strMeUnit, String strUsUnit, double dEnMin, double dMeMin, double dUsMin, double dEnMax, double dMeMax, double dUsMax,
                        int nBase, boolean isDigit, boolean isHelp, int precision) {
            super(strName);

            setEnMax(dEnMax);
            setEnMin(dEnMin);
            setEnUnit(strEnUnit);
            setEnRef(strEnRef);
            setEnValue(strEnVal);
            setMeMax(dMeMax);
            setMeMin(dMeMin);
            setMeUnit(strMeUnit);
            setMeRef(strMeRef);
            setMeValue(strMeVal);

            setUsMax(dUsMax);
            setUsMin(dUsMin);
            setUsUnit(strUsUnit);
            setUsRef(strUsRef);
            setUsValue(strUsVal);

            setBase(nBase);
            setDigitFlag(isDigit);
            setHelp(isHelp);
            setPrecision(precision);
        }

        @Override public Unit getDsItemInfoUnit() {
            // An item with no unit of its own follows the shared DataStreamInfo unit, so changing
            // that shared unit switches every such item at once.
            return mItemInfoUnit == null ? getCurrentDataUnit() : mItemInfoUnit;
        }

        @Override public void setDsItemInfoUnit(Unit  mItemInfoUnit) {
            this.mItemInfoUnit = mItemInfoUnit;
        }

        @Override public int getMergeGraphYenlarge() {
            return mergeGraphYenlarge;
        }

        @Override public void setMergeGraphYenlarge(int yenlarge) {
            this.mergeGraphYenlarge = yenlarge;
        }

        @Override public int getGraphYenlarge() {
            return graphYenlarge;
        }

        @Override public void setGraphYenlarge(int graphYenlarge) {
            this.graphYenlarge = graphYenlarge;
        }

        @Override public boolean isSelected() {
            return isSelected;
        }

        @Override public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        @Override public int getPrecision() {
            return precision;
        }

        @Override public void setPrecision(int precision) {
            this.precision = precision;
        }

        @Override public int getItemVisibleState() {
            return itemVisibleState;
        }

        @Override public void setItemVisibleState(int itemVisibleState) {
            this.itemVisibleState = itemVisibleState;
        }

        @Override public boolean isVisible() {
            return isVisible;
        }

        @Override public void setVisible(boolean visible) {
            isVisible = visible;
        }

        @Override public List<Integer> getMergeStateList() {
            return mergeStateList;
        }

        @Override public void setMergeState(List<Integer> mergeStateList) {
            this.mergeStateList = mergeStateList;
        }

        @Override public int getUnitType() {
            return unitType;
        }

        public void setUnitType(int unitType) {
            this.unitType = unitType;
        }

        @Override public long getTime() {
            return lupdateTime;
        }

        public void setTime(long lupdateTime) {
            this.lupdateTime = lupdateTime;
        }

        @Override public int getBase() {
            return nBase;
        }

        public void setBase(int nBase) {
            this.nBase = nBase;
        }

        @Override public boolean isDigit() {
            return digitFlag;
        }

        public void setDigitFlag(boolean digitFlag) {
            this.digitFlag = digitFlag;
        }

        @Override public boolean needHelp() {
            return helpFlag;
        }

        public void setHelp(boolean helpFlag) {
            this.helpFlag = helpFlag;
        }



        /**
         * 获取指定单位的最小值
         */
        @Override public double getMin() {
            // The same three-way dispatch is used by every unit-neutral accessor below. Any unit
            // other than English or Metric, null included, selects the US field.
            return getDsItemInfoUnit() == Unit.English
                    ? getEnMin()
                    : getDsItemInfoUnit() == Unit.Metric ? getMeMin() : getUsMin();
        }

        /**
         * 设置指定单位的最小值
         */
        public void setMin(double value) {
            // Writes only the field of the currently selected unit. The other two systems keep
            // their minimums.
            if (getDsItemInfoUnit() == Unit.English) {
                setEnMin(value);
            } else if (getDsItemInfoUnit() == Unit.Metric) {
                setMeMin(value);
            } else {
                setUsMin(value);
            }
        }

        /**
         * 获取指定单位的最大值
         */
        @Override public double getMax() {
            return getDsItemInfoUnit() == Unit.English
                    ? getEnMax()
                    : getDsItemInfoUnit() == Unit.Metric ? getMeMax() : getUsMax();
        }

        /**
         * 设置指定单位的最大值
         */
        public void setMax(double value) {
            if (getDsItemInfoUnit() == Unit.English) {
                setEnMax(value);
            } else if (getDsItemInfoUnit() == Unit.Metric) {
                setMeMax(value);
            } else {
                setUsMax(value);
            }
        }

        /**
         * 获取指定单位的存在的最小值
         */
        @Override public double getExistMin() {
            // Within this class only SetValue updates the extremes, and only the English and
            // metric pairs. With US selected, these return whatever setExistUsMin and
            // setExistUsMax last stored, or 0.
            return getDsItemInfoUnit() == Unit.English
                    ? getExistEnMin()
                    : getDsItemInfoUnit() == Unit.Metric ? getExistMeMin() : getExistUsMin();
        }

        /**
         * 获取指定单位的存在的最大值
         */
        @Override public double getExistMax() {
            return getDsItemInfoUnit() == Unit.English
                    ? getExistEnMax()
                    : getDsItemInfoUnit() == Unit.Metric ? getExistMeMax() : getExistUsMax();
        }

        /**
         * 获取指定单位的平均值
         */
        @Override public double getAvg() {
            // Nothing here computes averages. Each one returns what its setter stored, or 0 by
            // default.
            return getDsItemInfoUnit() == Unit.English
                    ? getEnAvg()
                    : getDsItemInfoUnit() == Unit.Metric ? getMeAvg() : getUsAvg();
        }

        /**
         * 获取指定单位的Value
         */
        @Override public String getValue() {
            return getDsItemInfoUnit() == Unit.English
                    ? getEnValue()
                    : getDsItemInfoUnit() == Unit.Metric ? getMeValue() : getUsValue();
        }

        ArrayList<ValueTimePair> getValues() {
            // Returns the live history list, not a copy. With US selected, this gives hisUsData,
            // which stays null in the code shown.
            return getDsItemInfoUnit() == Unit.English
                    ? hisEnData
                    : getDsItemInfoUnit() == Unit.Metric ? hisMeData : hisUsData;
        }

        /**
         * After this, the next setEnValue(double,long) or setMeValue(double,long) call creates a
         * new list.
         */
        void clearHistoryData() {
            hisMeData = null;
            hisEnData = null;
        }

        /**
         * 获取指定单位的Ref
         */
        @Override public String getRef() {
            return getDsItemInfoUnit() == Unit.English
                    ? getEnRef()
                    : getDsItemInfoUnit() == Unit.Metric ? getMeRef() : getUsRef();
        }

        /**
         * 获取指定单位的Unit
         */
        @Override public String getUnit() {
            return getDsItemInfoUnit() == Unit.English
                    ? getEnUnit()
                    : getDsItemInfoUnit() == Unit.Metric ? getMeUnit() : getUsUnit();
        }

        /**
         * 获取指定单位的用户定义最大值
         */
        @Override public double getUserDefineMax() {
            // The defaults of Double.MAX_VALUE and Double.MIN_VALUE remain until a setter or the
            // first SetItemInfoEx call replaces them.
            return getDsItemInfoUnit() == Unit.English
                    ? getUserDefineEnMax()
                    : getDsItemInfoUnit() == Unit.Metric ? getUserDefineMeMax() : getUserDefineUsMax();
        }

        /**
         * 获取指定单位的用户定义最小值
         */
        @Override public double getUserDefineMin() {
            return getDsItemInfoUnit() == Unit.English
                    ? getUserDefineEnMin()
                    : getDsItemInfoUnit() == Unit.Metric ? getUserDefineMeMin() : getUserDefineUsMin();
        }

        /**
         * 获取指定单位y轴最大值
         */
        @Override public double getYAxisMax() {
            // Custom y-axis bounds for the selected unit. They start at Double.MAX_VALUE and
            // Double.MIN_VALUE like the user-defined limits, but are stored separately from them.
            return getDsItemInfoUnit() == Unit.English
                    ? getyAxisEnMax()
                    : getDsItemInfoUnit() == Unit.Metric ? getyAxisMeMax() : getyAxisUsMax();
        }

        /**
         * 设置指定单位y轴最大值
         */
        @Override public void setYAxisMax(double value) {
            // Like setMin, this writes only the selected unit's field.
            if (getDsItemInfoUnit() == Unit.English) {
                setyAxisEnMax(value);
            } else if (getDsItemInfoUnit() == Unit.Metric) {
                setyAxisMeMax(value);
            } else {
                setyAxisUsMax(value);
            }
        }

        /**
         * 获取指定单位y轴最小值
         */
        @Override public double getYAxisMin() {
            return getDsItemInfoUnit() == Unit.English
                    ? getyAxisEnMin()
                    : getDsItemInfoUnit() == Unit.Metric ? getyAxisMeMin() : getyAxisUsMin();
        }

        @Override
        public void setYAxisMin(double value) {
            if (getDsItemInfoUnit() == Unit.English) {
                setyAxisEnMin(value);
            } else if (getDsItemInfoUnit() == Unit.Metric) {
                setyAxisMeMin(value);
            } else {
                setyAxisUsMin(value);
            }
        }

        @Override
        public double getEnMin() {
            return dEnMin;
        }

        @Override
        public void setEnMin(double dEnMin) {
            this.dEnMin = dEnMin;
        }

        @Override
        public double getEnMax() {
            return dEnMax;
        }

        @Override
        public void setEnMax(double dEnMax) {
            this.dEnMax = dEnMax;
        }

        @Override
        public double getExistEnMin() {
            return dEnExistMin;
        }

        public void setExistEnMin(double dEnExistMin) {
            this.dEnExistMin = dEnExistMin;
        }

        @Override
        public double getExistEnMax() {
            return dEnExistMax;
        }

        public void setExistEnMax(double dEnExistMax) {
            this.dEnExistMax = dEnExistMax;
        }

        @Override
        public double getEnAvg() {
            return dEnAvg;
        }

        public void setEnAvg(double dEnAvg) {
            this.dEnAvg = dEnAvg;
        }

        public void setEnValue(String strEnValue) {
            // Stored through DiagUtils.newString, like the other English and metric string
            // setters.
            this.strEnValue = DiagUtils.newString(strEnValue);
        }

        public double getUserDefineUsMax() {
            return userDefineUsMax;
        }

        public void setUserDefineUsMax(double userDefineUsMax) {
            this.userDefineUsMax = userDefineUsMax;
        }

        public double getUserDefineUsMin() {
            return userDefineUsMin;
        }

        public void setUserDefineUsMin(double userDefineUsMin) {
            this.userDefineUsMin = userDefineUsMin;
        }

        /**
         * Appends one English sample to the history and trims it by time span. Trimming is
         * considered only once the list holds more than 100 entries. The span is the newest time
         * minus the oldest, divided by 1000, which gives seconds for the millisecond stamps
         * SetValue passes in. If that span exceeds GRAPH_ZOOM_LEVEL_X * 10, exactly one oldest
         * point is removed before the new one is added. For example, with 101 entries over too
         * long a span, the call leaves 101 entries. Within the span limit, the list keeps growing.
         */
        void setEnValue(double value, long time) {
            if (hisEnData == null) {
                hisEnData = new ArrayList<>();
            }
            long deltaT = 0;
            // Any exception is caught and ignored, so a failure here loses only this sample.
            try {
                // 超过100个点且时间跨度超出范围时，丢弃最早的点
                if (hisEnData.size() > 100) {
                    if (hisEnData.get(hisEnData.size() - 1) != null && hisEnData.get(0) != null) {
                        deltaT = (hisEnData.get(hisEnData.size() - 1).getTime() - hisEnData.get(0).getTime()) / 1000;
                    }
                    // deltaT stays 0 when either end entry is null, and then nothing is removed.
                    if (deltaT > DiagUtils.GRAPH_ZOOM_LEVEL_X * 10) {
                        hisEnData.remove(0);
                    }
                }
                hisEnData.add(new ValueTimePair(value, time));
            } catch (Exception e) {
            }
        }

        @Override
        public String getEnValue() {
            return strEnValue;
        }

        public void setEnUnit(String strEnUnit) {
            this.strEnUnit = DiagUtils.newString(strEnUnit);
        }

        @Override
        public String getEnUnit() {
            return strEnUnit;
        }

        public void setEnRef(String strEnRef) {
            this.strEnRef = DiagUtils.newString(strEnRef);
        }

        @Override
        public String getEnRef() {
            return strEnRef;
        }

        @Override
        public double getUserDefineEnMax() {
            return userDefineEnMax;
        }

        @Override
        public void setUserDefineEnMax(double userDefineEnMax) {
            this.userDefineEnMax = userDefineEnMax;
        }

        @Override
        public double getUserDefineEnMin() {
            return userDefineEnMin;
        }

        @Override
        public void setUserDefineEnMin(double userDefineEnMin) {
            this.userDefineEnMin = userDefineEnMin;
        }

        public double getyAxisEnMax() {
            return yAxisEnMax;
        }

        public void setyAxisEnMax(double yAxisEnMax) {
            this.yAxisEnMax = yAxisEnMax;
        }

        public double getyAxisEnMin() {
            return yAxisEnMin;
        }

        public void setyAxisEnMin(double yAxisEnMin) {
            this.yAxisEnMin = yAxisEnMin;
        }

        public double getyAxisUsMax() {
            return yAxisUsMax;
        }

        public void setyAxisUsMax(double yAxisUsMax) {
            this.yAxisUsMax = yAxisUsMax;
        }

        public double getyAxisUsMin() {
            return yAxisUsMin;
        }

        public void setyAxisUsMin(double yAxisUsMin) {
            this.yAxisUsMin = yAxisUsMin;
        }

        // Metric status
        @Override
        public double getMeMin() {
            return dMeMin;
        }

        @Override
        public void setMeMin(double dMeMin) {
            this.dMeMin = dMeMin;
        }

        @Override
        public double getMeMax() {
            return dMeMax;
        }

        @Override
        public void setMeMax(double dMeMax) {
            this.dMeMax = dMeMax;
        }

        @Override
        public double getExistMeMin() {
            return dMeExistMin;
        }

        public void setExistMeMin(double dMeExistMin) {
            this.dMeExistMin = dMeExistMin;
        }

        @Override
        public double getExistMeMax() {
            return dMeExistMax;
        }

        public void setExistMeMax(double dMeExistMax) {
            this.dMeExistMax = dMeExistMax;
        }

        @Override
        public double getMeAvg() {
            return dMeAvg;
        }

        public void setMeAvg(double dMeAvg) {
            this.dMeAvg = dMeAvg;
        }

        public void setMeValue(String strMeValue) {
            this.strMeValue = DiagUtils.newString(strMeValue);
        }

        /**
         * Same trimming rule as setEnValue(double,long), applied to the metric history. SetValue
         * calls both methods with the same timestamp, so the two lists receive identical times.
         */
        void setMeValue(double value, long time) {
            if (hisMeData == null) {
                hisMeData = new ArrayList<>();
            }
            long deltaT = 0;
            try {
                // 超过100个点且时间跨度超出范围时，丢弃最早的点
                if (hisMeData.size() > 100) {
                    if (hisMeData.get(hisMeData.size() - 1) != null && hisMeData.get(0) != null) {
                        deltaT = (hisMeData.get(hisMeData.size() - 1).getTime() - hisMeData.get(0).getTime()) / 1000;
                    }
                    if (deltaT > DiagUtils.GRAPH_ZOOM_LEVEL_X * 10) {
                        hisMeData.remove(0);
                    }
                }
                hisMeData.add(new ValueTimePair(value, time));
            } catch (Exception e) {
            }
        }

        @Override
        public String getMeValue() {
            return strMeValue;
        }

        public void setMeUnit(String strMeUnit) {
            this.strMeUnit = DiagUtils.newString(strMeUnit);
        }

        @Override
        public String getMeUnit() {
            return strMeUnit;
        }

        public void setMeRef(String strMeRef) {
            this.strMeRef = DiagUtils.newString(strMeRef);
        }

        @Override
        public String getMeRef() {
            return strMeRef;
        }

        @Override public double getUserDefineMeMax() {
            return userDefineMeMax;
        }

        @Override public void setUserDefineMeMax(double userDefineMeMax) {
            this.userDefineMeMax = userDefineMeMax;
        }

        @Override public double getUserDefineMeMin() {
            return userDefineMeMin;
        }

        @Override public void setUserDefineMeMin(double userDefineMeMin) {
            this.userDefineMeMin = userDefineMeMin;
        }

        @Override public boolean isAlarm() {
            // Alarm state is plain storage. Nothing in this class sets it from the value or from
            // the limits.
            return isAlarm;
        }

        @Override public void setAlarm(boolean alarm) {
            isAlarm = alarm;
        }

        public double getyAxisMeMax() {
            return yAxisMeMax;
        }

        public void setyAxisMeMax(double yAxisMeMax) {
            this.yAxisMeMax = yAxisMeMax;
        }

        public double getyAxisMeMin() {
            return yAxisMeMin;
        }

        public void setyAxisMeMin(double yAxisMeMin) {
            this.yAxisMeMin = yAxisMeMin;
        }


        @Override public int getGraphResId() {
            return graphResId;
        }

        @Override public void setGraphResId(int graphResId) {
            this.graphResId = graphResId;
        }

        @Override public int getGraphWidth() {
            return graphWidth;
        }

        @Override public void setGraphWidth(int graphWidth) {
            this.graphWidth = graphWidth;
        }

        @Override public int getItemId() {
            return itemId;
        }

        public void setItemId(int id) {
            this.itemId = id;
        }

        @Override public double getGraphMaxValue() {
            return graphMaxValue;
        }

        @Override public void setGraphMaxValue(double graphMaxValue) {
            this.graphMaxValue = graphMaxValue;
        }

        @Override public double getGraphMinValue() {
            return graphMinValue;
        }

        @Override public void setGraphMinValue(double graphMinValue) {
            this.graphMinValue = graphMinValue;
        }

        /**
         * Starts at -1 until a caller assigns a colour.
         */
        @Override public int getGraphColor() {
            return graphColor;
        }

        @Override public void setGraphColor(int mGraphColor) {
            this.graphColor = mGraphColor;
        }

        @Override public int getListItemState() {
            return listItemState;
        }

        @Override public void setListItemState(int listItemState) {
            this.listItemState = listItemState;
        }

        @Override public boolean isChecked() {
            return isChecked;
        }

        @Override public void setChecked(boolean checked) {
            isChecked = checked;
        }

        @Override
        public GraphDataList getGdl() {
            return gdl;
        }

        public void setGdl(GraphDataList gdl) {
            this.gdl = gdl;
        }

        public int getUpdateTimes() {
            return updateTimes;
        }

        public void setUpdateTimes(int updateTimes) {
            this.updateTimes = updateTimes;
        }

        @Override public void setOrderID(int orderID) {
            nOrderID = orderID;
        }

        @Override public int getOrderID() {
            return nOrderID;
        }

        //构造函数
        public ItemInfo(ItemInfo item) {
            // Copies only what the full constructor takes: name, values, references, units,
            // ranges, base, digit flag, help flag and precision. The item's own unit, histories,
            // extremes, ids, graph settings, user-defined limits and display state start again
            // from their defaults.
            this(item.getName(), item.getEnValue(), item.getMeValue(), item.getUsValue(), item.getEnRef(), item.getMeRef(), item.getUsRef(),
                    item.getEnUnit(), item.getMeUnit(), item.getUsUnit(),
                    item.getEnMin(), item.getMeMin(), item.getUsMin(), item.getEnMax(), item.getMeMax(), item.getUsMax(),
                    item.getBase(), item.isDigit(), item.needHelp(), item.getPrecision());
        }


        @Override public ItemInfo clone() {
            ItemInfo clone = null;
            try {
                // If super.clone ends in Object.clone, the copy is shallow, and the history lists,
                // mergeStateList and gdl are shared with the original.
                clone = (ItemInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                // On CloneNotSupportedException the trace is printed and null is returned, so
                // callers must allow for null.
                e.printStackTrace();
            }
            return  clone;
        }

        @Override
        public String getUsRef() {
            return strUsRef;
        }

        @Override
        public String getUsUnit() {
            return strUsUnit;
        }

        @Override
        public double getUsMin() {
            return dUsMin;
        }

        @Override
        public double getUsMax() {
            return dUsMax;
        }

        @Override
        public String getUsValue() {
            return strUsValue;
        }

        /**
         * The US string setters store their arguments directly, while the English and metric ones
         * go through DiagUtils.newString.
         */
        public void setUsRef(String strUsRef) {
            this.strUsRef = strUsRef;
        }

        public void setUsUnit(String strUsUnit) {
            this.strUsUnit = strUsUnit;
        }

        @Override
        public void setUsMin(double dUsMin) {
            this.dUsMin = dUsMin;
        }

        @Override
        public void setUsMax(double dUsMax) {
            this.dUsMax = dUsMax;
        }

        public void setUsValue(String strUsValue) {
            this.strUsValue = strUsValue;
        }

        @Override
        public double getExistUsMin() {
            return dUsExistMin;
        }

        public void setExistUsMin(double dUsExistMin) {
            this.dUsExistMin = dUsExistMin;
        }

        @Override
        public double getExistUsMax() {
            return dUsExistMax;
        }

        public void setExistUsMax(double dUsExistMax) {
            this.dUsExistMax = dUsExistMax;
        }

        @Override
        public double getUsAvg() {
            return dUsAvg;
        }

        public void setUsAvg(double dUsAvg) {
            this.dUsAvg = dUsAvg;
        }

        /**
         * Last value, last position, last update time and move angle are plain storage for
         * callers. Nothing else in this class reads or writes them.
         */
        @Override
        public String getLastValue() {
            return lastValue;
        }

        @Override
        public double getLastPos() {
            return dLastPos;
        }

        @Override
        public void setLastPos(double dLastPos) {
            this.dLastPos = dLastPos;
        }

        @Override
        public void setLastValue(String lastValue) {
            this.lastValue = lastValue;
        }

        @Override
        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        @Override
        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        @Override
        public void setMoveDistanceAngle(double distanceAngle) {
            this.distanceAngle = distanceAngle;
        }

        @Override
        public double getMoveDistanceAngle() {
            return distanceAngle;
        }
    }

    /**
     * Requires a list that holds nIndex and two non-null strings. s_arrItemsInfos.get and the
     * equals calls throw otherwise. Work happens only when the English or the metric string
     * differs from the stored one. A repeated identical reading leaves unitType, precision and
     * time as they were and adds no history point.
     */
    public void SetValue(int nIndex, String value, String meValue, int unitType, int precision) {

        ItemInfo element = (ItemInfo) s_arrItemsInfos.get(nIndex);
        if(!value.equals(element.getEnValue()) || !meValue.equals(element.getMeValue())){
            // The flag is raised on the shared singleton and is not cleared here.
            dataStreamInfo.s_bItemChanged = true;
            if (element != null) {
                element.setEnValue(value);
                element.setMeValue(meValue);
            }
            element.setUnitType(unitType);
            element.setPrecision(precision);
            // This one timestamp becomes the item's time and the time of both history samples
            // appended below.
            element.setTime(System.currentTimeMillis());

            if (element.isDigit()) {
                // Both numbers are parsed from the strings just stored, so the extremes and
                // histories match the text shown for the item.
                double dValue = NumberUtils.parseNumber(element.getEnValue());
                double dmetricValue = NumberUtils.parseNumber(element.getMeValue());

                // The extremes are decided by the English value alone, and the metric extreme is
                // written alongside it. The first sample seeds both the max and the min, so
                // readings 5 then 3 leave max 5 and min 3.
                if (!element.existSeeded || dValue > element
                        .getExistEnMax()) {
                    element.setExistEnMax(dValue);
                    element.setExistMeMax(dmetricValue);
                }
                if (!element.existSeeded || dValue < element
                        .getExistEnMin()) {
                    element.setExistEnMin(dValue);
                    element.setExistMeMin(dmetricValue);
                }
                element.existSeeded = true;

                // Histories are appended only for digital items. Non-digital items keep their
                // strings but have no samples.
                element.setEnValue(dValue, element.getTime());
                element.setMeValue(dmetricValue, element.getTime( ));
            }
        }
    }

    /**
     * 创建一个数据流项并添加到列表末尾
     */
    public ItemInfo AddItem(String name, boolean isDigital, String enValue, String meValue, String usValue, String enUnit,
                            String meUnit, String usUnit, String enRef, String meRef, String usRef, int precision, int listItemState)
    {
        // Ranges start at 0, base at 10 and help off, and SetItemInfoEx can later replace them.
        // getItemInfos creates the list if it is null.
        ItemInfo element = new ItemInfo(name, enValue, meValue, usValue, enRef, meRef, usRef, enUnit, meUnit, usUnit,
                0, 0, 0, 0, 0, 0, 10, isDigital, false, precision);
        // Order id and item id both take the position the item is about to occupy, the list size
        // before the add. The third item added gets 2 for both.
        element.setOrderID(getItemInfos().size());
        element.setTime(System.currentTimeMillis());

        // Only the item added to an empty list sets the start time, so later adds leave it
        // unchanged.
        if (getItemInfos().size() == 0) {
            startListenTime = element.getTime(); //第一个
        }
        element.setListItemState(listItemState);
        element.setItemId(getItemInfos().size());
        getItemInfos().add(element);
        return element;
    }


    /**
     * 设置指定索引item的值、范围、进制及帮助标志
     */
    public void SetItemInfoEx(int nIndex, String strEnValue, String strMeValue, String strUsValue,
                              boolean isDigital, double dEnMin, double dMeMin, double dUsMin, double dEnMax, double dMeMax, double dUsMax, int nBase,
                              boolean isHelp, String strReserved) {
        // getItemInfo returns null for an index at or beyond the end, and the call then does
        // nothing. strReserved is not read.
        ItemInfo itemInfo = (ItemInfo) getItemInfo(nIndex);
        if (itemInfo != null) {
            itemInfo.setEnValue(strEnValue);
            itemInfo.setMeValue(strMeValue);
            itemInfo.setUsValue(strUsValue);
            itemInfo.setDigitFlag(isDigital);
            itemInfo.setEnMin(dEnMin);
            itemInfo.setEnMax(dEnMax);
            itemInfo.setMeMin(dMeMin);
            itemInfo.setMeMax(dMeMax);
            itemInfo.setUsMin(dUsMin);
            itemInfo.setUsMax(dUsMax);
            itemInfo.setBase(nBase);
            itemInfo.setHelp(isHelp);

            // The two comparisons together mean the user-defined metric max still equals its
            // initial Double.MAX_VALUE. Only the first call for an item therefore copies the
            // device ranges into the metric and English user-defined limits. For example, a first
            // call with dMeMax 120 sets the user max to 120, and a second call with 150 leaves it
            // at 120. US user-defined limits are not touched here.
            if(itemInfo.getUserDefineMeMax() >= Double.MAX_VALUE && itemInfo.getUserDefineMeMax() <= Double.MAX_VALUE){
                itemInfo.setUserDefineMeMax(dMeMax);
                itemInfo.setUserDefineMeMin(dMeMin);
                itemInfo.setUserDefineEnMax(dEnMax);
                itemInfo.setUserDefineEnMin(dEnMin);
            }
        }
    }


    /**
     * 设置指定位置itemInfo单位
     * @param nIndex	item信息索引
     * @param strEnUnit	英制单位值
     * @param strMeUnit	公制单位值
     */
    public void setUnit(int nIndex, String strEnUnit, String strMeUnit) {
        // Unlike getItemInfo, this calls get directly, so a null list or an out-of-range index
        // throws. The null check only covers a null entry. US units are left as they were.
        ItemInfo element = (ItemInfo) s_arrItemsInfos.get(nIndex);
        if (element != null) {
            element.setEnUnit(strEnUnit);
            element.setMeUnit(strMeUnit);
        }
    }

    public void setRef(int nIndex, String strEnRef, String strMeRef) {
        // Same lookup and throwing behaviour as setUnit. Only the English and metric references
        // change.
        ItemInfo element = (ItemInfo) s_arrItemsInfos.get(nIndex);
        if (element != null) {
            element.setEnRef(strEnRef);
            element.setMeRef(strMeRef);
        }
    }

    public ArrayList<DataStreamItemInfo> getItemInfos() {
        // Lazily creates the list. The live list is returned, so what a caller adds through it is
        // seen by every method here.
        if (s_arrItemsInfos == null) {
            s_arrItemsInfos = new ArrayList<>( );
        }
        return s_arrItemsInfos;
    }

    /**
     * Null means no items have been added since construction or since clear.
     */
    ArrayList<DataStreamItemInfo> s_arrItemsInfos = null;

    /**
     * 获取指定位置的itemInfo信息
     * @param nIndex   所在索引
     * @return 该位置的itemInfo，不存在时返回null
     */
    public DataStreamItemInfo getItemInfo(int nIndex) {

        // Gives null when the list is null or nIndex is at or past the end. A negative index still
        // reaches ArrayList.get, which throws.
        return (s_arrItemsInfos != null && nIndex < s_arrItemsInfos.size()) ? s_arrItemsInfos.get(nIndex) : null;
    }

    public int getItemCount() {
        // Counts 0 for a null list without creating one, unlike getItemInfos.
        return s_arrItemsInfos == null ? 0 : s_arrItemsInfos.size( );
    }

    public double maxValue = Double.MAX_VALUE;
    public double minValue = Double.MIN_VALUE;

}
