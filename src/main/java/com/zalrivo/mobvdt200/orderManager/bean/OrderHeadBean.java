/*
 * Pairs an order code with its full order item so a header row can be shown above that order's
 * content rows. buildDisplayList fills the code from the order item's own getCode().
 */
package com.zalrivo.mobvdt200.orderManager.bean;

import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;

/**
 * description:详情头信息类
 */

public class OrderHeadBean {
    private String orderCode;//订单号
    private QueryOrderListResultItem orderList; //订单

    public OrderHeadBean(String orderCode, QueryOrderListResultItem orderList) {
        this.orderCode = orderCode;
        this.orderList = orderList;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public QueryOrderListResultItem getOrderList() {
        return orderList;
    }

    public void setOrderList(QueryOrderListResultItem orderList) {
        this.orderList = orderList;
    }
}
