/*
 * Wraps one software list row, built either from an icon resource or path plus a name, or from a
 * MinSaleUnitEntity whose SoftInfoEntity and SoftLanguageInfoEntity supply the name, icon URL,
 * valid date, version and diagnostic software info on demand. Most getters fill their field from
 * the entity the first time they find it empty and then keep returning that cached value. Size,
 * install state, progress and version are instead read from the entity on every call.
 */
package com.zalrivo.mobvdt200.bean;

import android.text.TextUtils;

import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.utils.DateUtils;

public class SoftwareListItemBean {
    private int iconLocalResId;
    private String iconLocalPath;
    private String name;
    private String validDate;
    private String version;
    private boolean isChecked;
    private String iconRemoteUrl;
    private DiagSwInfo localDiagSwInfo;
    private DiagSwInfo localServiceDiagSwInfo;

    /**
     * Rows built this way have no entity, so size reads "0", version reads "", and state and
     * progress read 0.
     */
    public SoftwareListItemBean(int iconLocalResId, String name) {
        super();
        this.iconLocalResId = iconLocalResId;
        this.name = name;
    }

    public SoftwareListItemBean(String iconLocalPath, String name) {
        super();
        this.iconLocalPath = iconLocalPath;
        this.name = name;
    }

    /**
     * Every display field starts empty here and is pulled from the entity by its getter.
     */
    public SoftwareListItemBean(MinSaleUnitEntity mMsu) {
        super();
        this.mMsu = mMsu;
    }
    /**
     * 网络图片地址
     */
    public String getIconRemoteUrl() {
        // The lookup repeats on each call while the field is null or "", so a missing language
        // entry is retried later; once a non-empty URL is found it is kept even if the entity is
        // replaced.
        if (TextUtils.isEmpty(iconRemoteUrl) && mMsu != null) {
            SoftInfoEntity softInfoEntity = mMsu.getSoftEntity();
            if (softInfoEntity != null) {
                SoftLanguageInfoEntity softLanguageInfoEntity = softInfoEntity.getSoftLgInfo();
                iconRemoteUrl = softLanguageInfoEntity != null ? softLanguageInfoEntity.getLogoAddr() : "";
            }
        }
        return iconRemoteUrl;
    }

    public int getIconLocalResId() {
        return iconLocalResId;
    }

    public String getIconLocalPath() {
        return iconLocalPath;
    }

    public String getName() {
        // Uses the same lazy fill as the icon URL, so a non-empty name given to a constructor is
        // never replaced by the entity's name.
        if (TextUtils.isEmpty(name) && mMsu != null) {
            SoftInfoEntity softInfoEntity = mMsu.getSoftEntity();
            if (softInfoEntity != null) {
                SoftLanguageInfoEntity softLanguageInfoEntity = softInfoEntity.getSoftLgInfo();
                name = softLanguageInfoEntity != null ? softLanguageInfoEntity.getName() : "";
            }
        }
        return name;
    }

    public String getSize() {
        return mMsu != null ? mMsu.getSizeString() : "0";
    }

    public String getValidDate() {
        if (TextUtils.isEmpty(validDate) && mMsu != null) {
            validDate = mMsu.getValidDate();
        }
        return validDate;
    }

    public DiagSwInfo getLocalDiagSwInfo() {
        if (localDiagSwInfo == null && mMsu != null) {
            SoftInfoEntity softInfoEntity = mMsu.getSoftEntity();
            if (softInfoEntity != null) {
                localDiagSwInfo = softInfoEntity.getDiagSwInfo();
            }
        }
        return localDiagSwInfo;
    }

    public DiagSwInfo getLocalServiceDiagSwInfo() {
        if (localServiceDiagSwInfo == null && mMsu != null) {
            SoftInfoEntity softInfoEntity = mMsu.getSoftEntity();
            if (softInfoEntity != null) {
                localServiceDiagSwInfo = softInfoEntity.getServiceDiagSwInfo();
            }
        }
        return localServiceDiagSwInfo;
    }

    /**
     * Recomputed on every call, unlike the cached getters, and the result is also stored in the
     * version field that getInstalledVersion falls back to.
     */
    public String getVersion() {
        if (mMsu == null) {
            return "";
        }
        SoftInfoEntity softInfoEntity = mMsu.getSoftEntity();
        if (softInfoEntity == null) {
            return "";
        }
        if (!mMsu.isInstalled()) {
            version = softInfoEntity.getVersion();
            return version;
        }
        DiagSwInfo diagSwInfo = mMsu.getDiagSwInfo();
        if (diagSwInfo != null) {
            if (mMsu.isHasNewerVersion()) {
                // With installed version "1.0" and offered version "1.2", the row shows "1.0→1.2".
                version = diagSwInfo.getVersion() + "→" + softInfoEntity.getVersion();
            } else {
                version = diagSwInfo.getVersion();
            }
        }
        // When the unit is installed but has no DiagSwInfo, the value stored by an earlier call is
        // returned, which is null if none was stored.
        return version;

    }

    /**
     * 获取已经安装的版本
     */
    public String getInstalledVersion() {
        if (mMsu == null) {
            return "";
        }
        // For an uninstalled unit this returns whatever getVersion last stored, so it is null
        // until getVersion has run.
        return mMsu.isInstalled() ? mMsu.getInstalledVersion() : version;
    }

    private MinSaleUnitEntity mMsu;

    public MinSaleUnitEntity getMinSaleUnitEntity() {
        return mMsu;
    }

    /**
     * Replacing the entity does not clear the cached name, icon URL, valid date or DiagSwInfo
     * fields.
     */
    public void setMinSaleUnitEntity(MinSaleUnitEntity msu) {
        this.mMsu = msu;
    }

    /**
     * 返回该minSaleUnit的状态
     */
    public int getInstalledState() {
        return mMsu != null ? mMsu.getInstallState() : 0;
    }

    /**
     * 返回安装或者升级的进度信息
     */
    public int getProgress() {
        int progress = 0;
        if (mMsu != null) {
            MsuDownloadTask updateTask = mMsu.getUpdateTask();
            if (updateTask != null) {
                progress = updateTask.getProgress();
            }
        }
        return progress;
    }

    /**
     * 是否在当前授权的有效期内
     *
     * @return true：现在比有效期还晚，则无效
     */
    public boolean isInValid() {
        // Unlike the other getters, this reads the entity without a null check, so an entity must
        // be set first. The result is the negation of DateUtils.isDateNotAfter applied to the
        // manager's current key and the valid date.
        if (TextUtils.isEmpty(mMsu.getValidDate())) {
            // 如果有效期为空，则说明“无限期”，即一直有效
            return false;
        }
        // 获取当前时间
        return !DateUtils.isDateNotAfter(MinSaleUnitManager.getInstance().getCurrentKey(), mMsu.getValidDate());

    }

    /**
     * 是否选中
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
