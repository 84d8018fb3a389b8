package com.zalrivo.mobvdt200.orderManager.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * One page of a paged server list: the page number, the page count and the items of the page.
 * The fields carry @Expose because OrderManagerInteract parses with activeExposeAnnotation().
 */
public class ListBean<T> {
    @Expose
    private int pageNo;
    @Expose
    private int pageCount;
    @Expose
    private ArrayList<T> result;

    public int getPageNo() {
        return pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<T> getResult() {
        return result;
    }
}
