/*
 * Holds one order from an order-list query: codes, money and currency strings, date strings,
 * integer state codes, the order's items and a second list of MinOrderEntity objects. Gson handles
 * the fields marked @Expose when it is set to honour that annotation; the MinOrderEntity list
 * carries no such mark. The class is Parcelable: writeToParcel writes every field, both lists
 * included, in a fixed sequence. The private Parcel constructor reads them back in that same
 * sequence, and CREATOR lets Android rebuild single instances and arrays.
 */
package com.zalrivo.mobvdt200.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class QueryOrderListResultItem implements Parcelable {
    @Expose
    private String bankNumber;
    @Expose
    private String code;
    @Expose
    private String currency;
    @Expose
    private String discountMoney;
    @Expose
    private int id;// 订单id号
    @Expose
    private int isSoft;
    @Expose
    private String orderDate;
    /**
     * This list may be null; a null survives parcelling, since writeTypedList marks it as null and
     * createTypedArrayList then returns null.
     */
    @Expose
    private ArrayList<OrderItem> orderItem;
    @Expose
    private String orderMoney;
    @Expose
    private int orderPayState;// 订单支付状态
    @Expose
    private int orderState;// 订单状态
    @Expose
    private String payDate;
    @Expose
    private String processDate;
    @Expose
    private int processState;
    @Expose
    private String recConfirmDate;
    @Expose
    private int recConfirmState;
    @Expose
    private String userCode;


    public String getBankNumber() {
        return bankNumber;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsSoft() {
        return isSoft;
    }

    public void setIsSoft(int isSoft) {
        this.isSoft = isSoft;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this item and what it
     * later writes to a parcel.
     */
    public ArrayList<OrderItem> getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(ArrayList<OrderItem> orderItem) {
        this.orderItem = orderItem;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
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

    public String getProcessDate() {
        return processDate;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public int getProcessState() {
        return processState;
    }

    public void setProcessState(int processState) {
        this.processState = processState;
    }

    public String getRecConfirmDate() {
        return recConfirmDate;
    }

    public void setRecConfirmDate(String recConfirmDate) {
        this.recConfirmDate = recConfirmDate;
    }

    public int getRecConfirmState() {
        return recConfirmState;
    }

    public void setRecConfirmState(int recConfirmState) {
        this.recConfirmState = recConfirmState;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so no special contents flag is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes is the parcel format: each one must match the constructor's read
        // at the same position and of the same type, or every later field is read from the wrong
        // offset.
        dest.writeString(this.bankNumber);
        dest.writeString(this.code);
        dest.writeString(this.currency);
        dest.writeString(this.discountMoney);
        dest.writeInt(this.id);
        dest.writeInt(this.isSoft);
        dest.writeString(this.orderDate);
        dest.writeTypedList(this.orderItem);
        // The MinOrderEntity list is written right after orderItem, not where its field is
        // declared; the constructor reads it at the same spot, so moving only one of the two lines
        // breaks unparcelling.
        dest.writeTypedList(this.minOrderEntityist);
        dest.writeString(this.orderMoney);
        dest.writeInt(this.orderPayState);
        dest.writeInt(this.orderState);
        dest.writeString(this.payDate);
        dest.writeString(this.processDate);
        dest.writeInt(this.processState);
        dest.writeString(this.recConfirmDate);
        dest.writeInt(this.recConfirmState);
        dest.writeString(this.userCode);
    }

    /**
     * Private, so parcels are read only through CREATOR; reads strings, ints and the two typed
     * lists back in writeToParcel's order.
     */
    private QueryOrderListResultItem(Parcel in) {
        this.bankNumber = in.readString();
        this.code = in.readString();
        this.currency = in.readString();
        this.discountMoney = in.readString();
        this.id = in.readInt();
        this.isSoft = in.readInt();
        this.orderDate = in.readString();
        // OrderItem.CREATOR builds each element, so OrderItem must remain Parcelable with a
        // matching CREATOR.
        this.orderItem = in.createTypedArrayList(OrderItem.CREATOR);
        this.minOrderEntityist = in.createTypedArrayList(MinOrderEntity.CREATOR);
        this.orderMoney = in.readString();
        this.orderPayState = in.readInt();
        this.orderState = in.readInt();
        this.payDate = in.readString();
        this.processDate = in.readString();
        this.processState = in.readInt();
        this.recConfirmDate = in.readString();
        this.recConfirmState = in.readInt();
        this.userCode = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel; newArray
     * returns an array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<QueryOrderListResultItem> CREATOR = new Parcelable.Creator<QueryOrderListResultItem>() {
        @Override
        public QueryOrderListResultItem createFromParcel(Parcel source) {
            return new QueryOrderListResultItem(source);
        }

        @Override
        public QueryOrderListResultItem[] newArray(int size) {
            return new QueryOrderListResultItem[size];
        }
    };
    private ArrayList<MinOrderEntity> minOrderEntityist;


    /**
     * Returns the stored minOrderEntityist list itself, not a copy.
     */
    public ArrayList<MinOrderEntity> getMinSaleUnitEntityArrayList() {
        return minOrderEntityist;
    }

    public void setMinSaleUnitEntityArrayList(ArrayList<MinOrderEntity> minSaleUnitlist) {
        this.minOrderEntityist = minSaleUnitlist;
    }



}
