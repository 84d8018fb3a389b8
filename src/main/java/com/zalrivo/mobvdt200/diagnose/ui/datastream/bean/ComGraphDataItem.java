package com.zalrivo.mobvdt200.diagnose.ui.datastream.bean;

/**
 * Element type of GraphDataList (the graph data of the combined-graph view). Nothing in the app
 * reads or writes its contents yet, so it carries no fields.
 */
public class ComGraphDataItem {
}
