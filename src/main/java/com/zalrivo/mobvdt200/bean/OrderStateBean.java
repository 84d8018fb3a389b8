package com.zalrivo.mobvdt200.bean;

/**
 * Payment state of an order, polled after a payment (cmd 1302).
 */
public class OrderStateBean {

    /** orderPayState of a paid order (0 = not paid), as in the order list. */
    public static final int PAY_STATE_PAID = 1;

    private String code;
    private int orderPayState;
    private int orderState;
    private String payDate;

    public OrderStateBean() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getOrderPayState() {
        return orderPayState;
    }

    public void setOrderPayState(int orderPayState) {
        this.orderPayState = orderPayState;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    /** True when the order has been paid. */
    public boolean isPaidOrder() {
        return orderPayState == PAY_STATE_PAID;
    }
}
