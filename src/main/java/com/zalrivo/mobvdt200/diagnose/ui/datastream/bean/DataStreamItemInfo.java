/*
 * Declares the read and write contract for one data stream item as the UI sees it. It covers
 * identity and timestamps, and a value, unit and reference in a default form plus Me, Us and En
 * variants. It also covers numeric bounds, averages, and display state for list rows and graphs.
 * Bounds come in several families (plain, per-variant, user-defined and existing), each split into
 * max and min, and only some of them have setters here. The interface extends Cloneable and
 * redeclares clone, so copies can be made through this type alone.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.bean;

import com.zalrivo.mobvdt200.diagnose.utils.Unit;

import java.util.List;

/**
 * 数据流项信息接口类
 */
public interface DataStreamItemInfo extends Cloneable
{

    /**
     * Key that DataStreamInfo uses to fetch the review copy of this item from the history store
     * when it builds the review list.
     */
    public abstract int getItemId();

    public abstract long getTime();

    public abstract String getName();

    public abstract String getValue();

    public abstract String getUnit();

    public abstract String getRef();

    /**
     * The Me, Us and En getters below mirror getUnit and getRef, one pair per variant; this
     * interface does not choose which variant applies.
     */
    public abstract String getMeUnit();

    public abstract String getMeRef();

    public abstract String getUsUnit();

    public abstract String getUsRef();

    public abstract String getEnUnit();

    public abstract String getEnRef();

    public abstract int getUnitType();

    public abstract boolean isDigit();

    public abstract double getLastPos();

    public abstract int getGraphWidth();

    public abstract void setGraphWidth(int width);

    public abstract boolean isVisible();

    public abstract void setVisible(boolean flag);

    public abstract boolean isSelected();

    public abstract String getLastValue();

    public abstract double getMax();

    public abstract double getMin();

    /**
     * Sort key for DataStreamInfo.ItemOrderIDSortComparator, which orders item lists ascending by
     * this value.
     */
    public abstract int getOrderID();

    public abstract int getBase();

    public abstract int getPrecision();

    public abstract double getMeMax();

    public abstract double getMeMin();

    public abstract double getUsMax();

    public abstract double getUsMin();

    public abstract double getEnMax();

    public abstract double getEnMin();

    public abstract String getMeValue();

    public abstract String getUsValue();

    public abstract String getEnValue();

    public abstract long getLastUpdateTime();

    public abstract void setMeMin(double d);

    public abstract void setMeMax(double d);

    public abstract void setUsMin(double d);

    public abstract void setUsMax(double d);

    public abstract void setEnMin(double d);

    public abstract void setEnMax(double d);

    public abstract void setSelected(boolean flag);

    public abstract void setLastPos(double d);

    public abstract void setLastUpdateTime(long l);

    public abstract void setLastValue(String s);

    public abstract boolean needHelp();

    /**
     * User-defined bounds: a plain max and min can be read, but setters exist only for the Me and
     * En pairs, and there is no Us pair at all.
     */
    public abstract double getUserDefineMax();

    public abstract double getUserDefineMin();

    public abstract double getUserDefineMeMax();

    public abstract double getUserDefineMeMin();

    public abstract double getUserDefineEnMax();

    public abstract double getUserDefineEnMin();

    public abstract void setUserDefineMeMax(double d);

    public abstract void setUserDefineMeMin(double d);

    public abstract void setUserDefineEnMax(double d);

    public abstract void setUserDefineEnMin(double d);

    /**
     * Existing bounds are read-only through this interface, with a plain pair and one pair per
     * variant.
     */
    public abstract double getExistMax();

    public abstract double getExistMin();

    public abstract double getExistMeMax();

    public abstract double getExistMeMin();

    public abstract double getExistUsMax();

    public abstract double getExistUsMin();

    public abstract double getExistEnMax();

    public abstract double getExistEnMin();

    public abstract int getGraphColor();

    public abstract int getGraphResId();

    public abstract int getListItemState();

    public abstract void setListItemState(int state);

    public abstract void setGraphColor(int color);

    public abstract void setGraphResId(int id);

    public abstract List<Integer> getMergeStateList();

    public abstract void setMergeState(List<Integer> list);

    public abstract void setPrecision(int p);

    public abstract int getItemVisibleState();

    public abstract void setItemVisibleState(int i);

    public abstract double getMeAvg();

    public abstract double getUsAvg();

    public abstract double getEnAvg();

    public abstract double getAvg();

    public abstract double getGraphMinValue();

    public abstract void setGraphMinValue(double d);

    public abstract double getGraphMaxValue();

    public abstract void setGraphMaxValue(double d);

    public abstract double getYAxisMax();

    public abstract void setYAxisMax(double d);

    public abstract double getYAxisMin();

    public abstract void setYAxisMin(double d);

    public abstract double getMoveDistanceAngle();

    public abstract void setMoveDistanceAngle(double d);

    public abstract int getGraphYenlarge();

    public abstract int getMergeGraphYenlarge();

    public abstract void setGraphYenlarge(int a);

    public abstract void setMergeGraphYenlarge(int a);

    public abstract void setOrderID(int a);

    /**
     * DataStreamInfo.setCheckedAll sets this flag in bulk on every non-null item in the user list.
     */
    public abstract boolean isChecked();

    public abstract void setChecked(boolean a);

    public abstract boolean isAlarm();

    public abstract void setAlarm(boolean a);
    /**
     * @return 获取当前数据流项单位
     */
    public abstract Unit getDsItemInfoUnit();

    /**
     * 设置当前数据流项单位
     */
    public abstract void setDsItemInfoUnit(Unit unit);

    /**
     * Public covariant override of Object.clone, so callers holding only this interface type can
     * copy an item without a cast.
     */
    public abstract DataStreamItemInfo clone();
    /**
     * 获取图标数据列表
     */
    public abstract GraphDataList getGdl();

}
