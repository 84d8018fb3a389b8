/*
 * Holds one content row of an order list: one order item, the sale-unit entity matched to it, and
 * the whole order it belongs to. The row also carries a flag that marks the order's final item.
 * NotPaymentFragment.buildDisplayList creates one of these per item, in item order, between an
 * OrderHeadBean and the order object itself.
 */
package com.zalrivo.mobvdt200.orderManager.bean;

import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.OrderItem;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;

/**
 * description:订单内容Bean
 */
public class OrderContentBean {
    private OrderItem item; //该条最小销售单位对应的订单详情
    private QueryOrderListResultItem orderListResult; //该订单对应的总订单详情
    private MinOrderEntity minOrderEntity;//最小销售单位

    /**
     * Stays false unless setLast is called. buildDisplayList sets it to true only on the row built
     * from the order's last item.
     */
    private boolean isLast = false;//是否为该条订单的最后一行

    /**
     * Arguments are stored as given, with no null checks. buildDisplayList passes the item and
     * entity at the same index of the order.
     */
    public OrderContentBean(OrderItem item,
                            MinOrderEntity minOrderEntity,
                            QueryOrderListResultItem orderListResult) {
        this.item = item;
        this.minOrderEntity = minOrderEntity;
        this.orderListResult = orderListResult;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public OrderItem getItem() {
        return item;
    }

    public void setItem(OrderItem item) {
        this.item = item;
    }

    public QueryOrderListResultItem getOrderListResult() {
        return orderListResult;
    }

    public void setOrderListResult(QueryOrderListResultItem orderListResult) {
        this.orderListResult = orderListResult;
    }

    public MinOrderEntity getMinOrderEntity() {
        return minOrderEntity;
    }

    public void setMinOrderEntity(MinOrderEntity minOrderEntity) {
        this.minOrderEntity = minOrderEntity;
    }
}
