/*
 * Models one purchased item of an order, with product, price, currency, serial number, version and
 * year fields plus a list of minimum sale unit details. Every field carries @Expose, so a Gson
 * instance built with excludeFieldsWithoutExposeAnnotation still maps them all. The Parcelable
 * methods carry the item between Android components.
 */
package com.zalrivo.mobvdt200.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OrderItem implements Parcelable{

    @Expose
    private String code;
    @Expose
    private int consumeType;
    @Expose
    private String currency;
    @Expose
    private String detailCode;
    /**
     * A string, not a boolean; whatever text it is given is passed through unchanged.
     */
    @Expose
    private String isService;
    @Expose
    private String orderCode;
    @Expose
    private String picPath;
    /**
     * Held as float, so prices are binary approximations; 0.1f, for example, is not exactly 0.1.
     */
    @Expose
    private float price;
    @Expose
    private int proBuyType;
    @Expose
    private String proName;
    @Expose
    private String proSerialNo;
    @Expose
    private String saleName;
    @Expose
    private String versionCode;
    @Expose
    private int year;

    /**
     * The getter returns this list itself, so callers that modify it change this item.
     */
    @Expose
    private ArrayList<OrderMinSaleUnitDetailBean> orderMinSaleUnitDetail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDetailCode() {
        return detailCode;
    }

    public void setDetailCode(String detailCode) {
        this.detailCode = detailCode;
    }

    public String getIsService() {
        return isService;
    }

    public void setIsService(String isService) {
        this.isService = isService;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getProBuyType() {
        return proBuyType;
    }

    public void setProBuyType(int proBuyType) {
        this.proBuyType = proBuyType;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProSerialNo() {
        return proSerialNo;
    }

    public void setProSerialNo(String proSerialNo) {
        this.proSerialNo = proSerialNo;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public ArrayList<OrderMinSaleUnitDetailBean> getOrderMinSaleUnitDetail() {
        return orderMinSaleUnitDetail;
    }

    public void setOrderMinSaleUnitDetail(ArrayList<OrderMinSaleUnitDetailBean> orderMinSaleUnitDetail) {
        this.orderMinSaleUnitDetail = orderMinSaleUnitDetail;
    }


    /**
     * Android needs this public static field named CREATOR to rebuild instances; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout: strings, ints and a float interleave, and the
        // reader must consume them in the same sequence and with the same types.
        dest.writeString(this.code);
        dest.writeInt(this.consumeType);
        dest.writeString(this.currency);
        dest.writeString(this.detailCode);
        dest.writeString(this.isService);
        dest.writeString(this.orderCode);
        dest.writeString(this.picPath);
        // Written as float; the reader calls readFloat at the same position.
        dest.writeFloat(this.price);
        dest.writeInt(this.proBuyType);
        dest.writeString(this.proName);
        dest.writeString(this.proSerialNo);
        dest.writeString(this.saleName);
        dest.writeString(this.versionCode);
        dest.writeInt(this.year);
    }


    /**
     * Mirrors writeToParcel field by field; a field added to one side must be added at the same
     * position on the other, or every later field reads a shifted value.
     */
    protected OrderItem(Parcel in) {
        this.code = in.readString();
        this.consumeType = in.readInt();
        this.currency = in.readString();
        this.detailCode = in.readString();
        this.isService = in.readString();
        this.orderCode = in.readString();
        this.picPath = in.readString();
        this.price = in.readFloat();
        this.proBuyType = in.readInt();
        this.proName = in.readString();
        this.proSerialNo = in.readString();
        this.saleName = in.readString();
        this.versionCode = in.readString();
        this.year = in.readInt();
    }
}
