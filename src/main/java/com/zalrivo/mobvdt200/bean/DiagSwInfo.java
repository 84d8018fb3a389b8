/*
 * Holds one installed vehicle diagnosis software folder as a Serializable value; most members are
 * plain accessors, and the derived ones all start from selfPath. Display names fall back in a
 * chain: the current-language name from CarInfoUtils, then the English one, then the last segment
 * of selfPath, so getCarNameWithCurrentLg never returns null. isNotDeleting combines the in-memory
 * deleteState with a flag file inside the folder, so a removal marked by either one reports the
 * folder as deleting.
 */
package com.zalrivo.mobvdt200.bean;

import android.text.TextUtils;

import com.zalrivo.mobvdt200.utils.CarInfoUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One installed vehicle diagnosis software folder (a row of the car table, see CarDatabase),
 * read from the folder's init.xml and key.txt.
 */
public class DiagSwInfo implements Serializable {

    /**
     * Fixed so that copies serialized earlier still deserialize; changing it makes those stored
     * copies unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Name of a marker file looked up directly inside selfPath; only its existence counts, its
     * content is never read.
     */
    private static final String DELETING_FLAG_FILE = "deleting_flag_file";
    private String carID;
    private String carNames;
    private String version;
    private String date;
    private String selfPath;
    private String linkPath;
    private String area;
    private String zhPinyin;
    private String zhPinyinShort;
    private String functions;
    private String userId;
    private int type;
    private int order;
    /**
     * Only the value 0 counts as not deleting; isNotDeleting treats every nonzero value, not just
     * 1, as a removal in progress.
     */
    private int deleteState;
    private String specialType;
    /**
     * Spare values: no method of this class reads them, and toString leaves them out.
     */
    private int int0;
    private int int1;
    private int int2;
    private String string0;
    private String string1;
    private String string2;
    private String string3;
    private String string4;
    private boolean boolean0;
    private boolean boolean1;
    private boolean boolean2;

    public DiagSwInfo() {
    }

    /** Vehicle id, the first line of the folder's key.txt. */
    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    /** Names per language, comma-joined in LanguageManager.getLanguageCodes() order ("-" = none). */
    public String getCarNames() {
        return carNames;
    }

    public void setCarNames(String carNames) {
        this.carNames = carNames;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The installed vehicle folder. */
    public String getSelfPath() {
        return selfPath;
    }

    public void setSelfPath(String selfPath) {
        this.selfPath = selfPath;
    }

    /** Path of the vehicle's diagnosis library (init.xml <link>). */
    public String getLinkPath() {
        return linkPath;
    }

    public void setLinkPath(String linkPath) {
        this.linkPath = linkPath;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getZhPinyin() {
        return zhPinyin;
    }

    public void setZhPinyin(String zhPinyin) {
        this.zhPinyin = zhPinyin;
    }

    public String getZhPinyinShort() {
        return zhPinyinShort;
    }

    public void setZhPinyinShort(String zhPinyinShort) {
        this.zhPinyinShort = zhPinyinShort;
    }

    public String getFunctions() {
        return functions;
    }

    public void setFunctions(String functions) {
        this.functions = functions;
    }

    /** Account the vehicle belongs to. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Kind of diagnosis software (see CarInfoUtils). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Sort order (init.xml <order>). */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** 1 while the folder is being removed (CarDatabase.markDeleted), else 0. */
    public int getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    /** "vehicle_eobd" or "none", from the path (CarInfoUtils.detectSpecialType). */
    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public int getInt0() {
        return int0;
    }

    public void setInt0(int int0) {
        this.int0 = int0;
    }

    public int getInt1() {
        return int1;
    }

    public void setInt1(int int1) {
        this.int1 = int1;
    }

    public int getInt2() {
        return int2;
    }

    public void setInt2(int int2) {
        this.int2 = int2;
    }

    public String getString0() {
        return string0;
    }

    public void setString0(String string0) {
        this.string0 = string0;
    }

    public String getString1() {
        return string1;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public String getString2() {
        return string2;
    }

    public void setString2(String string2) {
        this.string2 = string2;
    }

    public String getString3() {
        return string3;
    }

    public void setString3(String string3) {
        this.string3 = string3;
    }

    public String getString4() {
        return string4;
    }

    public void setString4(String string4) {
        this.string4 = string4;
    }

    public boolean isBoolean0() {
        return boolean0;
    }

    public void setBoolean0(boolean boolean0) {
        this.boolean0 = boolean0;
    }

    public boolean isBoolean1() {
        return boolean1;
    }

    public void setBoolean1(boolean boolean1) {
        this.boolean1 = boolean1;
    }

    public boolean isBoolean2() {
        return boolean2;
    }

    public void setBoolean2(boolean boolean2) {
        this.boolean2 = boolean2;
    }

    /** Name of the vehicle folder (last part of {@link #getSelfPath()}), "" when unknown. */
    public String getVehicleFolderName() {
        // With no path the name is an empty string rather than null, so the name fallbacks below
        // always end in a string.
        if (TextUtils.isEmpty(selfPath)) {
            return "";
        }
        String path = selfPath;
        // Trailing slashes and backslashes are removed one at a time, e.g. /sdcard/cars/BMW//
        // becomes /sdcard/cars/BMW and yields BMW; a path made only of separators shrinks to an
        // empty string.
        while (path.endsWith("/") || path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return new File(path).getName();
    }

    /** English name; the folder name when there is none. */
    public String getCarNameEnglish() {
        // TextUtils.isEmpty treats null and an empty string alike, so either result from
        // CarInfoUtils triggers the folder-name fallback.
        String name = CarInfoUtils.getCarNameForLanguage(this, "en");
        return TextUtils.isEmpty(name) ? getVehicleFolderName() : name;
    }

    /** Name in the current language; the English one when there is none. */
    public String getCarNameWithCurrentLg() {
        // Second step of the chain: with no current-language name it defers to getCarNameEnglish,
        // which may itself fall back to the folder name.
        String name = CarInfoUtils.getCarName(this);
        return TextUtils.isEmpty(name) ? getCarNameEnglish() : name;
    }

    /** False while the folder is being removed (delete state or deleting flag file). */
    public boolean isNotDeleting() {
        // The field is checked first, so a marked folder is reported without touching the disk.
        if (deleteState != 0) {
            return false;
        }
        // With no selfPath there is no folder to hold the flag, so it counts as not deleting;
        // otherwise the existence of the flag file alone decides.
        return TextUtils.isEmpty(selfPath) || !new File(selfPath, DELETING_FLAG_FILE).exists();
    }

    @Override
    public String toString() {
        // Prints only the identifying fields; the names, linkPath and spare values are left out.
        return "DiagSwInfo{carID=" + carID + ", version=" + version + ", selfPath=" + selfPath
                + ", type=" + type + ", deleteState=" + deleteState + '}';
    }
}
