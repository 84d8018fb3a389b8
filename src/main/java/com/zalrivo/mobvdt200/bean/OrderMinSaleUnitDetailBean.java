package com.zalrivo.mobvdt200.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.zalrivo.mobvdt200.database.SoftInfoDao;

/**
 * Sale unit detail of an order item, as the order list (cmd 12304) sends it: the same keys as a
 * shop sale unit (cmd 2504) plus the code of its software. Fields carry @Expose because the order
 * list is read with an Expose-only Gson.
 */
public class OrderMinSaleUnitDetailBean {

    @Expose
    private String code;
    @Expose
    private String softCode;
    @Expose
    private String name;
    @Expose
    private String currency;
    @Expose
    private String price;
    @Expose
    private String validDate;
    @Expose
    private String lifeTime;
    @Expose
    private String payDate;
    @Expose
    private String logo;
    @Expose
    private String memo;

    public OrderMinSaleUnitDetailBean() {
    }

    /**
     * The sale unit of this detail, with the software info stored for its soft code (none when the
     * software is not in the local database). Null without a code.
     */
    public MinSaleUnitEntity converseToMainSaleUnitEntity() {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        MinSaleUnitEntity entity = new MinSaleUnitEntity();
        entity.setCode(code);
        entity.setSoftCode(softCode);
        entity.setName(name);
        entity.setCurrency(currency);
        entity.setPrice(price);
        entity.setValidDate(validDate);
        entity.setLifeTime(lifeTime);
        entity.setPayDate(payDate);
        entity.setLogo(logo);
        entity.setMemo(memo);
        if (!TextUtils.isEmpty(softCode)) {
            entity.setSoftInfo(SoftInfoDao.getInstance().queryWithLanguage(softCode));
        }
        return entity;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSoftCode() {
        return softCode;
    }

    public void setSoftCode(String softCode) {
        this.softCode = softCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(String lifeTime) {
        this.lifeTime = lifeTime;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
