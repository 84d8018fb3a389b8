/*
 * Parcelable holder for one package's per-language details: language, package code, name,
 * description and logo address. It has getter/setter pairs with no validation, plus Parcelable
 * support that writes the five strings and reads them back in the same order.
 */
package com.zalrivo.mobvdt200.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**车系软件包的多语言信息
 */
public class SoftLanguageInfoEntity implements Parcelable {
    private String language; //车系支持的软件包对应的语言
    private String softCode; //车系包code
    private String name; //车系包名称
    private String desc; //车系包描述
    private String logoAddr; //车系软件包logo

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogoAddr() {
        return logoAddr;
    }

    public void setLogoAddr(String logoAddr) {
        this.logoAddr = logoAddr;
    }

    /*-------------来自parcelable的实现-------------*/

    public SoftLanguageInfoEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected SoftLanguageInfoEntity(Parcel in) {
        // Reads language, softCode, name, desc and logoAddr in the same order writeToParcel writes
        // them. Reordering either side would shift every value into the wrong field.
        language = in.readString();
        softCode = in.readString();
        name = in.readString();
        desc = in.readString();
        logoAddr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(softCode);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(logoAddr);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor, and create
     * arrays of the requested size.
     */
    public static final Parcelable.Creator<SoftLanguageInfoEntity> CREATOR = new Creator<SoftLanguageInfoEntity>() {
        @Override
        public SoftLanguageInfoEntity createFromParcel(Parcel source) {
            return new SoftLanguageInfoEntity(source);
        }

        @Override
        public SoftLanguageInfoEntity[] newArray(int size) {
            return new SoftLanguageInfoEntity[size];
        }
    };

    /*-------------来自parcelable的实现-------------*/

}
