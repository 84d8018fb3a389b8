/*
 * Holds everything known about one update package as a mutable, serializable bean: server-supplied
 * data such as URL lists, versions and flags, plus progress fields that the download code writes
 * as work proceeds. Nearly all members are plain getters and setters. The ones with logic are the
 * size bookkeeping, where setItemSize and setPatchSize keep running totals in step with their
 * per-index lists under the object's monitor, and setLanguageCode, which normalises its input.
 * UpdateTool.getUpdateSizes fills the sizes while synchronized on the same instance, then sets
 * gotSize so that later calls skip the object.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import com.zalrivo.mobvdt200.MobVdtApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * Save the information of the applications.
 */
public class UpdateInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Values for OsOrAPP; a new instance starts with OS_UPDATE.
     */
    public static final int APP_UPDATE = 1;
    public static final int OS_UPDATE = 0;

    /**
     * State codes run from 0 to 14 in the order listed, and a new instance starts at STATE_NONE
     * (-1); setState stores any int without checking it against this range.
     */
    public static final int STATE_INC_WAIT = 0;
    public static final int STATE_INC_GETTING = 1;
    public static final int STATE_INC_OK = 2;
    public static final int STATE_INC_FAIL = 3;
    public static final int STATE_DOWNLOAD_WAIT = 4;
    public static final int STATE_DOWNLOAD_RUN = 5;
    public static final int STATE_DOWNLOAD_PAUSE = 6;
    public static final int STATE_DOWNLOAD_FAILED = 7;
    public static final int STATE_EXTRACT_WAIT = 8;
    public static final int STATE_EXTRACT_RUN = 9;
    public static final int STATE_EXTRACT_PAUSE = 10;
    public static final int STATE_EXTRACT_FAILED = 11;
    public static final int STATE_WAIT_RESPONSE = 12;
    public static final int STATE_WAIT_BUNDLE = 13;
    public static final int STATE_FINISH = 14;
    public static final int STATE_NONE = -1;

    // 要下载的文件本地保存路径
    private String localPath;
    // 车辆软件的文件系统绝对路径
    private String fsPath;
    private String serverCurrentTime;
    private boolean isMainCar;
    private boolean isForceUpdate;
    private boolean isNewCar;
    private boolean isHasNewVersion;
    private boolean isHasUsedRate;
    private boolean isStartToDownload;
    private boolean isGetInc;
    private boolean isNeedUpdate;
    private String licenceDeadLine;
    private String carName;
    private boolean isHasSPack;
    private String mSPackPaths;
    private String carLogo;
    private String carVersion;
    private String forceVersion;

    // 类的唯一标识
    private String Id;

    private String[] md5;
    private int errorCode;
    private String result;

    private int state = STATE_NONE;
    private int progress;

    private String description;
    private String zhName = null;
    private String zhInitial = null;

    /**
     * Set to true by UpdateTool.getUpdateSizes only after every item has been sized; while it is
     * true that method returns at once without querying any URL, so it must be set back to false
     * to make sizes be fetched again.
     */
    private boolean gotSize = false;

    /**
     * Cached by getUpdateSizes; any value below 1 counts as not yet known and makes that method
     * query the size again.
     */
    private long mMainPkgSize = 0;
    private long mTotalPatchSize = 0;

    /**
     * Running sum of mItemSize; only setItemSize writes it, adjusting by the difference on each
     * change, so it stays equal to the sum of the list.
     */
    private long mTotalSize = 0;

    /**
     * Both lists are indexed from 0 and grow only by appending at the index equal to their current
     * size, so they never have gaps.
     */
    private ArrayList<Long> mItemSize = new ArrayList<>();
    private ArrayList<Long> mPatchSize = new ArrayList<>();

    private String mIncPkgs;
    /**
     * Raised by incIncTryCount and set back to 0 by resetIceTryCount; no limit is enforced here.
     */
    private int mIncTryCnt = 0;
    private String mMainBasePath = null;
    private int updatePolicy;

    private String pdfPath;
    private String basePackPath;
    private String languagePackPath;

    private boolean mIsUpdating = false;
    private String languageCode;
    private Calendar releaseDate;
    private String allSoftUrls;
    private Set<String> allUpdatingCarSet;
    private String allFileNames;
    private Set<String> allLinkedCarId;
    private int softwareType = -1;

    private int mUpdateError;

    /**
     * Reported until setLocalCarVersion replaces it.
     */
    private String localCarVersion = "V0.00";

    private String mMainCarID = "";
    private String mMainCarName = "";

    /**
     * Both roots copy MobVdtApplication.dataPath when each instance is constructed, so a later
     * reassignment of dataPath leaves existing objects pointing at the old value.
     */
    private String rootOfDownload = MobVdtApplication.dataPath;
    private String rootOfInstall = MobVdtApplication.dataPath;

    public String getForceVersion() {
        return forceVersion;
    }

    public void setForceVersion(String forceVersion) {
        this.forceVersion = forceVersion;
    }

    public boolean isHasSPack() {
        return isHasSPack;
    }

    public void setHasSPack(boolean isHasSPack) {
        this.isHasSPack = isHasSPack;
    }

    public String getmSPackPaths() {
        return mSPackPaths;
    }

    public void setmSPackPaths(String mSPackPaths) {
        this.mSPackPaths = mSPackPaths;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public int getOsOrAPP() {
        return OsOrAPP;
    }

    public void setOsOrAPP(int osOrAPP) {
        OsOrAPP = osOrAPP;
    }

    // Whether this is a OS update or APP update.
    // 0 :OS; 1: APP
    private int OsOrAPP = OS_UPDATE;

    public Set<String> getAllUpdatingCarSet() {
        return allUpdatingCarSet;
    }

    public void setAllUpdatingCarSet(Set<String> allUpdatingCarSet) {
        this.allUpdatingCarSet = allUpdatingCarSet;
    }

    public Set<String> getAllLinkedCarId() {
        return allLinkedCarId;
    }

    public void setAllLinkedCarId(Set<String> allLinkedCarId) {
        this.allLinkedCarId = allLinkedCarId;
    }

    public boolean isMainCar() {
        return isMainCar;
    }

    public void setMainCar(boolean isMainCar) {
        this.isMainCar = isMainCar;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLicenceDeadLine() {
        return licenceDeadLine;
    }

    public void setLicenceDeadLine(String licenceDeadLine) {
        this.licenceDeadLine = licenceDeadLine;
    }

    public boolean isNewCar() {
        return isNewCar;
    }

    public void setNewCar(boolean isNewCar) {
        this.isNewCar = isNewCar;
    }

    public boolean isHasNewVersion() {
        return isHasNewVersion;
    }

    public void setHasNewVersion(boolean isHasNewVersion) {
        this.isHasNewVersion = isHasNewVersion;
    }

    public boolean isHasUsedRate() {
        return isHasUsedRate;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    public void setHasUsedRate(boolean isHasUsedRate) {
        this.isHasUsedRate = isHasUsedRate;
    }

    public boolean isStartToDownload() {
        return isStartToDownload;
    }

    public void setStartToDownload(boolean isStartToDownload) {
        this.isStartToDownload = isStartToDownload;
    }

    public boolean isGetInc() {
        return isGetInc;
    }

    public void setGetInc(boolean isGetInc) {
        this.isGetInc = isGetInc;
    }

    /**
     * Counter for attempts; read it through getIncTryCount.
     */
    public void incIncTryCount() {
        this.mIncTryCnt++;
    }

    public int getIncTryCount() {
        return this.mIncTryCnt;
    }

    public void resetIceTryCount() {
        this.mIncTryCnt = 0;
    }

    public String getServerCurrentTime() {
        return serverCurrentTime;
    }

    public void setServerCurrentTime(String serverCurrentTime) {
        this.serverCurrentTime = serverCurrentTime;
    }

    public boolean isUpdating() {
        return mIsUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        this.mIsUpdating = isUpdating;
    }

    public void setMainBasePath(String basepath) {
        mMainBasePath = basepath;
    }

    public String getMainBasePath() {
        return mMainBasePath;
    }

    public void setIncPkgs(String incpkgs) {
        mIncPkgs = incpkgs;
    }

    public String getIncPkgs() {
        return mIncPkgs;
    }

    public boolean hasGotSize() {
        return gotSize;
    }

    public void setGotSize(boolean got) {
        gotSize = got;
    }

    public int getUpdatePolicy() {
        return updatePolicy;
    }

    public void setUpdatePolicy(int policy) {
        updatePolicy = policy;
    }

    /**
     * Replaces or appends one item size and adjusts mTotalSize by the difference; an index beyond
     * the list end is ignored. Example: with sizes [10, 20] and total 30, setItemSize(1, 5) gives
     * [10, 5] and total 30 - 20 + 5 = 15, setItemSize(2, 7) appends for total 22, and
     * setItemSize(4, 9) changes nothing.
     */
    public synchronized void setItemSize(int index, long size) {
        if (index == mItemSize.size()) {
            mTotalSize += size;
            mItemSize.add(size);
        } else if (index < mItemSize.size()) {
            mTotalSize -= mItemSize.get(index);
            mItemSize.set(index, size);
            mTotalSize += size;
        }
    }

    /**
     * Returns 0 for an index not yet stored, which getUpdateSizes treats like an unknown size and
     * re-queries; a negative index passes the check and throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public long getItemSize(int index) {
        if (index >= mItemSize.size()) {
            return 0;
        } else {
            return mItemSize.get(index);
        }
    }

    /**
     * Same append-or-replace rule as setItemSize, applied to patch sizes and mTotalPatchSize.
     * Example: with [4] and total 4, setPatchSize(0, 6) gives total 4 - 4 + 6 = 6.
     */
    public synchronized void setPatchSize(int index, long size) {
        if (index == mPatchSize.size()) {
            mPatchSize.add(size);
            mTotalPatchSize += size;
        } else if (index < mPatchSize.size()) {
            mTotalPatchSize -= mPatchSize.get(index);
            mPatchSize.set(index, size);
            mTotalPatchSize += size;
        }
    }

    public long getPatchSize(int index) {
        if (index >= mPatchSize.size()) {
            return 0;
        } else {
            return mPatchSize.get(index);
        }
    }

    /**
     * Sum of all stored patch sizes, kept by setPatchSize.
     */
    public long getTotalPatchSize() {
        return mTotalPatchSize;
    }

    public void setMainPkgSize(long size) {
        mMainPkgSize = size;
    }

    public long getMainPkgSize() {
        return mMainPkgSize;
    }

    public String getZhName() {
        return zhName;
    }

    public void setZhName(String carNameZh) {
        this.zhName = carNameZh;
    }

    public String getZhInitial() {
        return zhInitial;
    }

    public void setZhInitial(String carNameZhInitial) {
        this.zhInitial = carNameZhInitial;
    }

    /**
     * Sum of the item sizes only; mMainPkgSize and the patch sizes are kept apart and are not
     * added here.
     */
    public long getTotalSize() {
        return mTotalSize;

    }

    public String getBasePackPath() {
        return basePackPath;
    }

    public void setBasePackPath(String basePackPath) {
        this.basePackPath = basePackPath;
    }

    public String getLanguagePackPath() {
        return languagePackPath;
    }

    public void setLanguagePackPath(String languagePackPath) {
        this.languagePackPath = languagePackPath;
    }

    public String getAllFileNames() {
        return allFileNames;
    }

    public void setAllFileNames(String allFileNames) {
        this.allFileNames = allFileNames;
    }

    public String getAllSoftUrls() {
        return allSoftUrls;
    }

    public void setAllSoftUrls(String allSoftUrls) {
        this.allSoftUrls = allSoftUrls;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String[] getMd5() {
        return md5;
    }

    public void setMd5(String[] md5) {
        this.md5 = md5;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarLogo() {
        return carLogo;
    }

    public void setCarLogo(String carLogo) {
        this.carLogo = carLogo;
    }

    public String getCarVersion() {
        return carVersion;
    }

    public void setCarVersion(String carVersion) {
        this.carVersion = carVersion;
    }

    public Calendar getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Calendar releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String path) {
        pdfPath = path;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        // Stores the code lower-cased and trimmed, so " ZH-cn " becomes "zh-cn"; null is kept as
        // null.
        this.languageCode = languageCode != null ? languageCode.toLowerCase().trim() : languageCode;
    }

    public String getFsPath() {
        return fsPath;
    }

    public void setFsPath(String fsPath) {
        this.fsPath = fsPath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    @Override
    public UpdateInfo clone() {
        UpdateInfo copy = null;
        try {
            copy = (UpdateInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public String getMainCarID() {
        return mMainCarID;
    }

    public int getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(int softwareType) {
        this.softwareType = softwareType;
    }

    public int getUpdateError() {
        return mUpdateError;
    }

    public void setUpdateError(int mUpdateError) {
        this.mUpdateError = mUpdateError;
    }

    public String getLocalCarVersion() {
        return localCarVersion;
    }

    public void setLocalCarVersion(String localCarVersion) {
        this.localCarVersion = localCarVersion;
    }

    public void setMainCarID(String id) {
        mMainCarID = id;
    }

    /**
     * Fixed at false for this class; it is not final, so a subclass may override it.
     */
    public boolean isOsOrSysProUpdateInfo() {
        return false;
    }

    public String getMainCarName() {
        return mMainCarName;
    }

    public void setMainCarName(String name) {
        mMainCarName = name;
    }

    @Override
    public String toString() {
        // Produces "name,id,basePackPath, " with null fields printed as "null"; for example a car
        // "A" with id "7" and no base path gives "A,7,null, ".
        StringBuilder str = new StringBuilder();
        str.append(getCarName()).append(",");
        str.append(getId()).append(",");
        str.append(getBasePackPath()).append(", ");
        return str.toString();
    }

    public String getRootOfDownload() {
        return rootOfDownload;
    }

    public void setRootOfDownload(String rootOfDownload) {
        this.rootOfDownload = rootOfDownload;
    }

    public String getRootOfInstall() {
        return rootOfInstall;
    }

    public void setRootOfInstall(String rootOfInstall) {
        this.rootOfInstall = rootOfInstall;
    }

    /**
     * Starts at 0 and is changed only through setSmartPolicyState.
     */
    private int smartPolicyState = 0;

    public int getSmartPolicyState() {
        return this.smartPolicyState;
    }

    public void setSmartPolicyState(int smartPolicyState) {
        this.smartPolicyState = smartPolicyState;
    }

    /**
     * False by default, so package sizes are to be checked unless a caller sets it.
     */
    private boolean noNeedToCheckPackageSize = false;

    public boolean isNoNeedToCheckPackageSize() {
        return noNeedToCheckPackageSize;
    }

    public void setNoNeedToCheckPackageSize(boolean noNeedToCheckPackageSize) {
        this.noNeedToCheckPackageSize = noNeedToCheckPackageSize;
    }
}
