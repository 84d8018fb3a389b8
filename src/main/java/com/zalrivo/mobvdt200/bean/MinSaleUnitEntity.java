package com.zalrivo.mobvdt200.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao2;
import com.zalrivo.mobvdt200.database.SoftInfoDao;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.NameSplitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimum sale unit (MSU): one purchasable vehicle software of the shop. Rows of
 * MIN_SALE_UNIT_TABLE (units bound to a VCI serial, {@code sn} set) and
 * UNBIND_SN_MIN_SALE_UNIT_TABLE (no serial). The software package it sells is {@link #getSoftEntity()},
 * whose installed vehicle folders are the {@link DiagSwInfo}s.
 * <p>
 * Install states: {@link #INSTALL_STATE_NONE}, {@link #INSTALL_STATE_INSTALLING},
 * {@link #INSTALL_STATE_INTERRUPTED} (an install that was running when the app stopped; the
 * earlier files are still there) and {@link #INSTALL_STATE_INSTALLED}. The update state is the
 * state of the running {@link MsuDownloadTask}, -1 without one. Observers added with
 * {@link #addTaskUpdateObserver(MsuDownloadTask.ProgressListener)} hear the progress and state
 * changes of that task.
 */
public class MinSaleUnitEntity implements Parcelable, MsuDownloadTask.ProgressListener {

    public static final int INSTALL_STATE_NONE = 0;
    public static final int INSTALL_STATE_INSTALLING = 1;
    public static final int INSTALL_STATE_INTERRUPTED = 2;
    public static final int INSTALL_STATE_INSTALLED = 3;

    /** Unpacked packages take about this many times the size of the download. */
    private static final int UNZIP_SIZE_FACTOR = 2;

    private String code;
    private String sn;
    private String softCode;
    private String name;
    private String currency;
    private String price;
    private String validDate;
    private String lifeTime;
    private String payDate;
    private String logo;
    private String memo;
    private int installState;
    private int multiLgShowType;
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

    private SoftInfoEntity softEntity;
    private transient MsuDownloadTask updateTask;
    private final transient List<MsuDownloadTask.ProgressListener> taskObservers = new ArrayList<>();

    public MinSaleUnitEntity() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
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

    public int getMultiLgShowType() {
        return multiLgShowType;
    }

    /** 0: the software supports the current language, 1: it supports English, 2: neither. */
    public void setMultiLgShowType(int multiLgShowType) {
        this.multiLgShowType = multiLgShowType;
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

    /* ---------------- software and install state ---------------- */

    public SoftInfoEntity getSoftEntity() {
        return softEntity;
    }

    public void setSoftInfo(SoftInfoEntity softInfo) {
        this.softEntity = softInfo;
    }

    /** Reads the software info of {@link #getSoftCode()} again from the database. */
    public void resetSoftInfo() {
        if (TextUtils.isEmpty(softCode)) {
            return;
        }
        SoftInfoEntity fresh = SoftInfoDao.getInstance().queryWithLanguage(softCode);
        if (fresh != null) {
            softEntity = fresh;
        } else if (softEntity != null) {
            softEntity.resetSoftLgInfo();
        }
    }

    /** The installed main vehicle folder, null when not on disk. */
    public DiagSwInfo getDiagSwInfo() {
        return softEntity != null ? softEntity.getDiagSwInfo() : null;
    }

    /** The installed service folder, null when not on disk. */
    public DiagSwInfo getServiceDiagSwInfo() {
        return softEntity != null ? softEntity.getServiceDiagSwInfo() : null;
    }

    /** Forgets the cached folder infos so the next call reads the diag cache again. */
    public void resetDiagSwInfos() {
        if (softEntity != null) {
            softEntity.resetDiagSwInfos();
        }
    }

    public int getInstallState() {
        return installState;
    }

    /**
     * @param save also write the state to this unit's table (the bound table when {@link #getSn()}
     *             is set, otherwise the unbound one)
     */
    public void setInstallState(int installState, boolean save) {
        this.installState = installState;
        if (save) {
            if (TextUtils.isEmpty(sn)) {
                MinSaleUnitDao2.getInstance().updateEntity(this);
            } else {
                MinSaleUnitDao.getInstance().update(this);
            }
        }
    }

    public boolean isInstalled() {
        return installState == INSTALL_STATE_INSTALLED || installState == INSTALL_STATE_INTERRUPTED;
    }

    public boolean isInstalling() {
        return installState == INSTALL_STATE_INSTALLING;
    }

    /** Version of the installed main vehicle folder, "" when none. */
    public String getInstalledVersion() {
        DiagSwInfo info = getDiagSwInfo();
        if (info == null || info.getVersion() == null) {
            return "";
        }
        return info.getVersion();
    }

    /** Version offered by the server, "" when unknown. */
    public String getRemoteVersion() {
        if (softEntity == null || softEntity.getVersion() == null) {
            return "";
        }
        return softEntity.getVersion();
    }

    /** True when installed and the server offers a higher version than the installed one. */
    public boolean isHasNewerVersion() {
        if (!isInstalled()) {
            return false;
        }
        String installed = getInstalledVersion();
        String remote = getRemoteVersion();
        if (TextUtils.isEmpty(installed) || TextUtils.isEmpty(remote)) {
            return false;
        }
        return VersionUtil.compareVersion(installed, remote) < 0;
    }

    /** True when the unit has been paid for (the server sends its pay date). */
    public boolean isPurChased() {
        return !TextUtils.isEmpty(payDate) && !"null".equalsIgnoreCase(payDate.trim());
    }

    /** Sidebar group: the upper-case initial of the name ("#" when it is not a letter). */
    public String getGroup() {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String first = name.trim();
        if (first.length() == 0) {
            return null;
        }
        first = first.substring(0, 1);
        if (NameSplitUtil.isChinese(first)) {
            String[] pinyin = NameSplitUtil.splitName(first);
            first = (pinyin != null && pinyin[1].length() > 0) ? pinyin[1].substring(0, 1) : first;
        }
        char c = Character.toUpperCase(first.charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }

    /* ---------------- update task ---------------- */

    public MsuDownloadTask getUpdateTask() {
        return updateTask;
    }

    /** Attaches the download task; this unit passes its events on to the observers. */
    public void setUpdateTask(MsuDownloadTask updateTask) {
        this.updateTask = updateTask;
        if (updateTask != null) {
            updateTask.setProgressListener(this);
        }
    }

    /** State of the update task ({@code MsuDownloadTask.STATE_*}), -1 without a task. */
    public int getUpdateState() {
        return updateTask != null ? updateTask.getState() : MsuDownloadTask.STATE_NONE;
    }

    /** Bytes to download, known once the task has read the file sizes; 0 before. */
    public long getDownFileSize() {
        return updateTask != null ? updateTask.getTotalUrlSize() : 0;
    }

    /** Estimated bytes of the unpacked packages. */
    public long getUnZipFileSize() {
        return getDownFileSize() * UNZIP_SIZE_FACTOR;
    }

    public String getSizeString() {
        return AppConfig.formatSize(getDownFileSize());
    }

    public void addTaskUpdateObserver(MsuDownloadTask.ProgressListener observer) {
        if (observer == null) {
            return;
        }
        synchronized (taskObservers) {
            if (!taskObservers.contains(observer)) {
                taskObservers.add(observer);
            }
        }
    }

    public void removeTaskUpdateObserver(MsuDownloadTask.ProgressListener observer) {
        synchronized (taskObservers) {
            taskObservers.remove(observer);
        }
    }

    private List<MsuDownloadTask.ProgressListener> observersCopy() {
        synchronized (taskObservers) {
            return new ArrayList<>(taskObservers);
        }
    }

    /** Passed on on the main thread: the observers (list screens) redraw their rows. */
    @Override
    public void onProgress(final int progress) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MsuDownloadTask.ProgressListener observer : observersCopy()) {
                    observer.onProgress(progress);
                }
            }
        });
    }

    /** Passed on on the main thread, as {@link #onProgress(int)}. */
    @Override
    public void onStatusChange(final int newStatus, final int oldStatus) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MsuDownloadTask.ProgressListener observer : observersCopy()) {
                    observer.onStatusChange(newStatus, oldStatus);
                }
            }
        });
    }

    /**
     * Takes the stored and server values of a newer copy of the same unit; the update task and
     * the observers of this one stay.
     */
    public void updateWithNewMsu(MinSaleUnitEntity other) {
        if (other == null || other == this) {
            return;
        }
        code = other.code;
        sn = other.sn;
        softCode = other.softCode;
        name = other.name;
        currency = other.currency;
        price = other.price;
        validDate = other.validDate;
        lifeTime = other.lifeTime;
        payDate = other.payDate;
        logo = other.logo;
        memo = other.memo;
        installState = other.installState;
        multiLgShowType = other.multiLgShowType;
        int0 = other.int0;
        int1 = other.int1;
        int2 = other.int2;
        string0 = other.string0;
        string1 = other.string1;
        string2 = other.string2;
        string3 = other.string3;
        string4 = other.string4;
        boolean0 = other.boolean0;
        boolean1 = other.boolean1;
        boolean2 = other.boolean2;
        if (other.softEntity != null) {
            softEntity = other.softEntity;
        }
    }

    /* ---------------- Parcelable ---------------- */

    protected MinSaleUnitEntity(Parcel in) {
        code = in.readString();
        sn = in.readString();
        softCode = in.readString();
        name = in.readString();
        currency = in.readString();
        price = in.readString();
        validDate = in.readString();
        lifeTime = in.readString();
        payDate = in.readString();
        logo = in.readString();
        memo = in.readString();
        installState = in.readInt();
        multiLgShowType = in.readInt();
        int0 = in.readInt();
        int1 = in.readInt();
        int2 = in.readInt();
        string0 = in.readString();
        string1 = in.readString();
        string2 = in.readString();
        string3 = in.readString();
        string4 = in.readString();
        boolean0 = in.readByte() != 0;
        boolean1 = in.readByte() != 0;
        boolean2 = in.readByte() != 0;
        softEntity = in.readParcelable(SoftInfoEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(sn);
        dest.writeString(softCode);
        dest.writeString(name);
        dest.writeString(currency);
        dest.writeString(price);
        dest.writeString(validDate);
        dest.writeString(lifeTime);
        dest.writeString(payDate);
        dest.writeString(logo);
        dest.writeString(memo);
        dest.writeInt(installState);
        dest.writeInt(multiLgShowType);
        dest.writeInt(int0);
        dest.writeInt(int1);
        dest.writeInt(int2);
        dest.writeString(string0);
        dest.writeString(string1);
        dest.writeString(string2);
        dest.writeString(string3);
        dest.writeString(string4);
        dest.writeByte((byte) (boolean0 ? 1 : 0));
        dest.writeByte((byte) (boolean1 ? 1 : 0));
        dest.writeByte((byte) (boolean2 ? 1 : 0));
        dest.writeParcelable(softEntity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MinSaleUnitEntity> CREATOR = new Creator<MinSaleUnitEntity>() {
        @Override
        public MinSaleUnitEntity createFromParcel(Parcel in) {
            return new MinSaleUnitEntity(in);
        }

        @Override
        public MinSaleUnitEntity[] newArray(int size) {
            return new MinSaleUnitEntity[size];
        }
    };

    @Override
    public String toString() {
        return "MinSaleUnitEntity{code=" + code + ", sn=" + sn + ", softCode=" + softCode
                + ", name=" + name + ", installState=" + installState + ", payDate=" + payDate
                + ", validDate=" + validDate + '}';
    }
}
