/*
 * Holds one remote software update item, which may be an operating system, a system program or a
 * vehicle-series package, together with its progress through the download and extraction states
 * the class defines. Callers fill in identity, version, paths and URLs through the setters, then
 * move the item along with setState and setProgress using the STATE_ constants. Size bookkeeping
 * lives in setItemSize and setPatchSize, which keep per-index lists and their running totals in
 * step. Objects are Serializable and Cloneable, and clone makes a shallow copy. The download and
 * install roots default to MobVdtApplication.dataPath as read when the object is built.
 */
package com.zalrivo.mobvdt200.bean;

import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.mobvdt200.MobVdtApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * 用于在线升级的信息
 */
public class RemoteSoftwareInfo implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;

	/**
	 * Values for softwareType. That field starts at -1, so a fresh object matches none of these
	 * until setSoftwareType is called.
	 */
	public final static int SOFTWARE_TYPE_OS = 0; //操作系统
	public final static int SOFTWARE_TYPE_SYSTEM_PROGRAM = 1; //系统程序
	public final static int SOFTWARE_TYPE_DIAGNOSE = 2; //车系

	public final static String DEFAULT_LOCAL_VERSION = "V0.00"; //我们app里的默认车系版本号
	
	
	/**
	 * Not the initial state: field state starts at STATE_START_TASK_PREPARE (0), so -1 only
	 * appears if a caller sets it.
	 */
	public final static int STATE_NONE = -1;
	
	public final static int STATE_START_TASK_PREPARE = 0; //任务准备启动 
	
	//download part(begin from 1)
	public final static int STATE_DOWNLOAD_WAIT = 1; // 下载等待
	public final static int STATE_DOWNLOAD_RUN = 2; // 下载中
	public final static int STATE_DOWNLOAD_PAUSE = 3; // 下载暂停
	public final static int STATE_DOWNLOAD_FAILED = 4; // 下载失败

	//extract part
	public final static int STATE_EXTRACT_WAIT= 5; // 解压等待
	public final static int STATE_EXTRACT_RUN = 6; // 解压运行
	public final static int STATE_EXTRACT_PAUSE = 7; // 解压暂停
	public final static int STATE_EXTRACT_FAILED = 8; // 解压失败

	/**
	 * Download states run 1 to 4 and extraction states 5 to 8, so a range test such as 1 <= state
	 * && state <= 4 separates the two phases. Finish sits apart at 10.
	 */
	public final static int STATE_FINISH = 10; // 完成
	
	private String id;
	private String[] md5;
	/**
	 * Starts at 0 (prepare), not STATE_NONE. setState stores any int without checking it against
	 * the constants.
	 */
	private int state = STATE_START_TASK_PREPARE;
	private int progress;
	private String result;
	private String carName;
	private String carLogo; 
	private String version;
 	private Calendar releaseDate;
 	private String description;
 	private String pdfPath;
 	private String languageCode;
 	private String localPath;
 	private String licenceDeadLine;
 	private boolean isNewCar;
 	private boolean isHasNewVersion;
	private boolean isHasUsedRate;
	
	//这里只针对xdiag的系统程序升级有效
	private boolean isForceUpdate; //true - 强升   false - 普通升级(可以选择是否升级)

	private String forceVersion; //强制升级的版本
	

	private boolean isMainCar;
	
	
	private boolean isHasSPack; //服务有没更新
	private String mSPackPaths; //服务包路径
	
	private boolean isNeedUpdate; //为了复用升级标记，区分哪些车系是要更新的 car id
	
	private int errorCode; //这里只针对xdiag的操作系统升级

	private String fsPath;
	/**
	 * Stored by reference, so later changes the caller makes to the set are visible through this
	 * object.
	 */
	private Set<String> allUpdatingCarSet; //for create diagSoftData files
	private boolean isGetInc = false;
	private boolean isStartToDownload = false;
	private String serverCurrentTime;
	
	private int updatePolicy; //车系升级的策略  未压缩包升级 ｜ basepack + inc 升级
	private String mIncPkgs; 
	private boolean gotSize = false; //获取远程main pkg size
	/**
	 * Changed only by setItemSize, which keeps it equal to the sum of mItemSize for this object.
	 */
	private long mTotalSize = 0; // sum of all item sizes
	/**
	 * Indexed by file position. Entries can only be appended at the next free index or replaced,
	 * never inserted past the end.
	 */
	private ArrayList<Long> mItemSize = new ArrayList<Long>();// size of each file
	private ArrayList<Long> mPatchSize = new ArrayList<Long>(); 
	private long mMainPkgSize = 0; //size of base pkg
	/**
	 * Changed only by setPatchSize, as the running sum of mPatchSize. It is kept separately from
	 * mTotalSize and mMainPkgSize.
	 */
	private long mTotalPatchSize = 0; // size of all inc
	/**
	 * Increased by incIncTryCount, read by getIncTryCount and reset to 0 by resetIceTryCount.
	 * Nothing here caps it.
	 */
	private int mIncTryCnt = 0;
 
	/**
	 * Read once when the instance is created, so a later change to MobVdtApplication.dataPath does
	 * not affect existing objects. Use setRootOfDownload or setRootOfInstall to override.
	 */
	private String rootOfDownload = MobVdtApplication.dataPath;  //download root path
	private String rootOfInstall = MobVdtApplication.dataPath;   //install root path
	
	
	private int smartPolicyState = 0; //used to calculate download pkg size
	private boolean noNeedToCheckPackageSize = false; //下载包的时候， 不需要检测更新包大小条件 （保持数据网络连接）
	
	private int updateBeanCategory = -1;   //说明：这里和softwareType的值区分开来，通过softwareType来判断是车系、OS还是sysPro，如果是车系，通过updateBeanCategory来区分是哪种具体的车系报告升级
	
	
	private boolean mIsUpdating = false; //最新的信息是否正在升级

	//备用
	private String zhName = null;
	private String zhInitial = null;
	
	private String mMainCarID = ""; // car ids depends								
	/**
	 * Starts as DEFAULT_LOCAL_VERSION ("V0.00") until setLocalCarVersion replaces it.
	 */
	private String localCarVersion = DEFAULT_LOCAL_VERSION;  //用户本地的车系版本号
	private String mMainCarName = "";
	private String basePackPath;
	private String languagePackPath;
	private int mUpdateError;
	private String mMainBasePath; //for update : local car folder: subpackage.id 
	
	/**
	 * Decides isOsOrSysProUpdateInfo. The default -1 and the diagnose type 2 both make that method
	 * return false.
	 */
	private int softwareType = -1; //software type: 0 - Operating System || 1 - System Program || 2 - car series  @see SOFTWARE_TYPE_OS / SOFTWARE_TYPE_SYSTEM_PROGRAM / SOFTWARE_TYPE_DIAGNOSE
	private String allFileNames;
	private String allSoftUrls;


	public String getForceVersion() {
		return forceVersion;
	}

	public void setForceVersion(String forceVersion) {
		this.forceVersion = forceVersion;
	}

	//每个有更新的车都有一个SPackPaths，用于服务版本信息检测（服务版本也和车系一样，每辆车都可以有自己的服务版本）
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
	
	public Set<String> getAllUpdatingCarSet() {
		return allUpdatingCarSet;
	}
	
	public void setAllUpdatingCarSet(Set<String> allUpdatingCarSet) {
		this.allUpdatingCarSet = allUpdatingCarSet;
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
	 * Plain counter with no bound or synchronisation. Each call adds exactly one.
	 */
	public void incIncTryCount() {
		this.mIncTryCnt++;
	}
	
	public int getIncTryCount() {
		return this.mIncTryCnt;
	}
	
	public void resetIceTryCount()
	{
		this.mIncTryCnt = 0;
	}

	public String getServerCurrentTime() {
		return serverCurrentTime;
	}

	public void setServerCurrentTime(String serverCurrentTime) {
		this.serverCurrentTime = serverCurrentTime;
	}
	
	// judge is in update or not
	public boolean isUpdating() {
		return mIsUpdating;
	}
	public void setUpdating(boolean isUpdating) {
		this.mIsUpdating = isUpdating;
	}


	// for update : local car folder: subpackage.id
	public void setMainBasePath(String path){
		mMainBasePath = path;
	}
	public String getMainBasePath(){
		return mMainBasePath;
	}


	public void setIncPkgs(String sPkgs)
	{
		mIncPkgs = sPkgs;
	}
	
	public String getIncPkgs()
	{
		return mIncPkgs;
	}
	
	public boolean hasGotSize()
	{
		return gotSize;
	}

	public void setGotSize(boolean bResult)
	{
		gotSize = bResult;
	}

	public int getUpdatePolicy()
	{
		return updatePolicy;
	}

	public void setUpdatePolicy(int nPolicy)
	{
		updatePolicy = nPolicy;
	}

	/**
	 * Appends when nIndex equals the list size and replaces when it is smaller, fixing the total
	 * both times. Example: sizes [100, 200] with total 300, then setItemSize(1, 250) gives total
	 * 300 - 200 + 250 = 350. A larger index is silently ignored. A negative index throws, because
	 * ArrayList.get(-1) does.
	 */
	public synchronized void setItemSize(int nIndex, long nSize)
	{
		if (nIndex == mItemSize.size())
		{
			mTotalSize += nSize;
			mItemSize.add(nSize);
		} else if (nIndex < mItemSize.size())
		{
			mTotalSize -= mItemSize.get(nIndex);
			mItemSize.set(nIndex, nSize);
			mTotalSize += nSize;
		}
	}

	/**
	 * Any index at or past the end returns 0 instead of throwing. A negative index still reaches
	 * ArrayList.get and throws IndexOutOfBoundsException.
	 */
	public long getItemSize(int nIndex)
	{
		if (nIndex >= mItemSize.size())
			return 0;
		return mItemSize.get(nIndex);
	}

	/**
	 * Follows the same append, replace or ignore rules as setItemSize, but for mPatchSize and
	 * mTotalPatchSize.
	 */
	public synchronized void setPatchSize(int nIndex, long nSize)
	{
		if (nIndex == mPatchSize.size())
		{
			mPatchSize.add(nSize);
			mTotalPatchSize += nSize;
		} else if (nIndex < mPatchSize.size())
		{
			mTotalPatchSize -= mPatchSize.get(nIndex);
			mPatchSize.set(nIndex, nSize);
			mTotalPatchSize += nSize;
		}
	}

	/**
	 * Returns 0 for an index past the end of mPatchSize.
	 */
	public long getPatchSize(int nIndex)
	{
		if (nIndex >= mPatchSize.size())
			return 0;
		return mPatchSize.get(nIndex);
	}


	public long getTotalPatchSize()
	{
		return mTotalPatchSize;
	}


	/**
	 * Independent of both running totals, so setting it changes neither getTotalSize nor
	 * getTotalPatchSize.
	 */
	public void setMainPkgSize(long nSize)
	{
		mMainPkgSize = nSize;
	}

	public long getMainPkgSize()
	{
		return mMainPkgSize;
	}


	//备用
	public String getZhName() {
		return zhName;
	}

	public void setZhName(String zhName) {
		this.zhName = zhName;
	}

	public String getZhInitial() {
		return zhInitial;
	}

	public void setZhInitial(String zhInitial) {
		this.zhInitial = zhInitial;
	}
	
	/**
	 * Sum of the sizes stored through setItemSize. It does not include mMainPkgSize or the patch
	 * sizes.
	 */
	public long getTotalSize() {
		return mTotalSize;
	}
	
	//备用
	public String getBasePackPath(){
		return basePackPath;
	}
	
	public void setBasePackPath(String basePackPath){
		this.basePackPath = basePackPath;
	}
	
	public String getLanguagePackPath(){
		return languagePackPath;
	}
	
	public void setLanguagePackPath(String languagePackPath){
		this.languagePackPath = languagePackPath;
	}
	
	/**
	 * 获取所有下载文件名
	 * @return
	 */
	public String getAllFileNames() {
		return allFileNames;
	}

	/**
	 * 设置所有下载文件名
	 * @param allFileNames
	 */
	public void setAllFileNames(String allFileNames) {
		this.allFileNames = allFileNames;
	}

	/**
	 * 获取所有可以下载文件url
	 * @return
	 */
	public String getAllSoftUrls() {
		return allSoftUrls;
	}

	/**
	 * 设置所有可以下载文件url
	 * @param allSoftUrls
	 */
	public void setAllSoftUrls(String allSoftUrls) {
		this.allSoftUrls = allSoftUrls;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
		// A null or empty logo is stored unchanged. Otherwise, when
		// LanguageManager.isSimplifiedChinese() is false and the name does not already end in
		// "_new.png", every ".png" in the string becomes "_new.png". For example, "bmw.png"
		// becomes "bmw_new.png". The endsWith test keeps a second call from producing
		// "_new_new.png".
		if(!TextUtils.isEmpty(carLogo)){
			if(!LanguageManager.isSimplifiedChinese() && !carLogo.endsWith("_new.png")){
				carLogo = carLogo.replace(".png", "_new.png");
			}
		}
		this.carLogo = carLogo;
	}

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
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
	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getLanguageCode() {
		return languageCode;
	}
	public void setLanguageCode(String languageCode) {
		// Stores the code lowercased and trimmed, so " ZH " becomes "zh". A null code is stored as
		// null.
		if(null != languageCode){
			this.languageCode = languageCode.toLowerCase().trim();
		} else {
			this.languageCode = languageCode;
		}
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

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public RemoteSoftwareInfo clone(){
		RemoteSoftwareInfo bean = null;
		try{
			bean = (RemoteSoftwareInfo) super.clone();
		} catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return bean;
	}
	
	public String getMainCarID(){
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

	public void setMainCarID(String mainCarID) {
		this.mMainCarID = mainCarID;
	}

	//是否是操作系统或系统程序升级的RemoteSoftwareInfo实例
	public boolean isOsOrSysProUpdateInfo(){
		// True only for softwareType 0 (OS) or 1 (system program).
		if(getSoftwareType() == SOFTWARE_TYPE_OS || getSoftwareType() == SOFTWARE_TYPE_SYSTEM_PROGRAM){
			return true;
		}
		return false;
	}
	
	public String getMainCarName() {
		return mMainCarName;
	}

	public void setMainCarName(String mainCarName) {
		this.mMainCarName = mainCarName;
	}
	
	@Override
	public String toString() {
		// Builds "carName,id,basePackPath, " with the trailing comma and space. Any null field
		// prints as "null".
		StringBuilder sb = new StringBuilder();
		sb.append(getCarName()).append(",");
		sb.append(getId()).append(",");
		sb.append(getBasePackPath()).append(", ");
		return sb.toString();
	}

	public String getRootOfDownload() {
		return rootOfDownload;
	}

	/**设置车系包的下载的根路径
	 * @param rootOfDownload：自己的软件路径 
	 */
	public void setRootOfDownload(String rootOfDownload) {
		this.rootOfDownload = rootOfDownload;
	}

	public String getRootOfInstall() {
		return rootOfInstall;
	}

	/**设置车系包的安装的根路径
	 * @param rootOfInstall：自己的软件路径
	 */
	public void setRootOfInstall(String rootOfInstall) {
		this.rootOfInstall = rootOfInstall;
	}

	public int getSmartPolicyState() {
		return smartPolicyState;
	}

	public void setSmartPolicyState(int smartPolicyState) {
		this.smartPolicyState = smartPolicyState;
	}

	public boolean isNoNeedToCheckPackageSize() {
		return noNeedToCheckPackageSize;
	}

	public void setNoNeedToCheckPackageSize(boolean noNeedToCheckPackageSize) {
		this.noNeedToCheckPackageSize = noNeedToCheckPackageSize;
	}

	public int getUpdateBeanCategory() {
		return updateBeanCategory;
	}

	/**
	 * Starts at -1. It is kept separate from softwareType and only means something when
	 * softwareType is SOFTWARE_TYPE_DIAGNOSE.
	 */
	public void setUpdateBeanCategory(int updateBeanCategory) {
		this.updateBeanCategory = updateBeanCategory;
	}

}
