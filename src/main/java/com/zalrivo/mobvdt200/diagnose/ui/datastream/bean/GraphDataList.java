/*
 * Mutable holder for a list of graph data items; the list is null until setDataList is called.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.bean;

import java.util.List;

/**
 * 数据信息图标数据类
 */
public class GraphDataList {

    private List<ComGraphDataItem> dataList;

    public List<ComGraphDataItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<ComGraphDataItem> dataList) {
        this.dataList = dataList;
    }
}
