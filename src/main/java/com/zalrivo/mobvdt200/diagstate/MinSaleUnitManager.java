/*
 * Holds one process-wide list of minimum sale units, loaded from two DAOs once a shop list query
 * task finishes, and serves filtered views, lookups, group searches and uninstall over it.
 * addListener starts the query the first time it is called (state 0 to 1). onSuccess or onFailure
 * then moves the state to 3 or 2 and calls the queued callbacks, and later listeners get the
 * result at once. refreshList merges the DAO rows, drops repeated soft codes and refills msuList,
 * reusing entities it already holds by code. getSameGroup lazily builds msuByKey, which groups
 * units by a segment of their first software address; findMatchingInstalled and uninstall rely on
 * those groups.
 */
package com.zalrivo.mobvdt200.diagstate;

import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.task.Task;
import com.zalrivo.common.task.TaskManager;
import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao2;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.threadcase.ShopListQueryCase;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.DataSyncFlags;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the task callback for ShopListQueryCase, so startLoad passes this instance to
 * TaskManager and the result comes back through onSuccess or onFailure.
 */
public class MinSaleUnitManager implements Task.Callback<ShopListQueryCase.ShopListResult> {

    public static final String TAG = MinSaleUnitManager.class.getSimpleName();
    /**
     * Created lazily by getInstance on first use and never replaced afterwards.
     */
    private static MinSaleUnitManager instance=null;

    /**
     * This list object is never reassigned; storeList and clear only empty and refill it.
     * References already handed out by refreshList or onLoaded therefore see later refreshes.
     */
    private List<MinSaleUnitEntity> msuList=new ArrayList<>();
    private List<MsuCallback> listeners=new ArrayList<>();
    /**
     * 0 is idle, 1 is loading (startLoad), 2 is failed (onFailure) and 3 is loaded (onSuccess);
     * reset returns it to 0.
     */
    private int state = 0;
    /**
     * Maps a group key from extractKey to the units sharing it; filled by buildKeyIndex and
     * emptied by clear.
     */
    Map<String, List<MinSaleUnitEntity>> msuByKey=new HashMap<>();
    /**
     * Taken from the query result's getCurDate on success and exposed through getCurrentKey.
     */
    private String currentKey;
    /**
     * Set once buildKeyIndex has run, so the index is built only once until clear sets this back
     * to false.
     */
    private boolean indexBuilt;

    public static MinSaleUnitManager getInstance() {
        if (instance == null) {
            instance = new MinSaleUnitManager();
        }
        return instance;
    }

    private MinSaleUnitManager(){}

    /**
     * A loaded state calls onLoaded at once with the shared list, and a failed state calls
     * onError(null), not the original failure. In both cases the listener is not stored. In any
     * other state it is queued once, since duplicates are found with contains.
     */
    public void addListener(MsuCallback listener){
        if(state==3){
            listener.onLoaded(msuList);
        }else if(state==2){
            listener.onError(null);
        }else{
            synchronized (listeners) {
                if(!listeners.contains(listener)){
                    listeners.add(listener);
                }
            }
        }
        // Only the idle state starts a query, so listeners added while state is 1 just wait in the
        // queue for onSuccess or onFailure.
        if(state==0){
            startLoad();
        }
    }

    /**
     * Callbacks run on whatever thread calls addListener, onSuccess or onFailure.
     */
    public interface MsuCallback{
        void onLoaded(List<MinSaleUnitEntity> msuList);
        void onError(Task.Failure error);
    }

    /**
     * Writes the entity through MinSaleUnitDao2.updateEntity when AppConfig.isValidLicense accepts
     * its soft code, and through MinSaleUnitDao.update otherwise. msuList is not changed here.
     */
    public void remove(MinSaleUnitEntity msu) {
        if (AppConfig.isValidLicense(msu.getSoftCode())) {
            MinSaleUnitDao2.getInstance().updateEntity(msu);
        } else {
            MinSaleUnitDao.getInstance().update(msu);
        }
    }
    /**
     * Only the state goes back to idle; the list and the group index are kept, and the next
     * addListener call queries again.
     */
    public void reset() {
        state = 0;
    }
    public boolean isLoading(){
        return state==1;
    }

    private void startLoad() {
        // The state is set before the task is queued, so addListener calls made while it runs see
        // 1 and do not start a second query.
        state = 1;
        ShopListQueryCase shopListQueryCase = new ShopListQueryCase();
        ShopListQueryCase.ShopListParams params = new ShopListQueryCase.ShopListParams(AppUtils.getAppContext());
        TaskManager.getInstance().execute(shopListQueryCase, params, this);
    }

    public String getCurrentKey() {
        return currentKey;
    }

    @Override
    public void onSuccess(ShopListQueryCase.ShopListResult httpResult) {
        // currentKey is set before refreshList, and state becomes 3 only after the list is filled.
        // A listener added in between is therefore queued and notified below rather than handed a
        // half-built list.
        currentKey = httpResult.getCurDate();
        refreshList();
        state = 3;
        synchronized (listeners) {
            // 只需要更新listener的状态
            int lsCount = listeners.size();
            // Queued callbacks are called newest first, and the queue is then emptied so each one
            // is notified only once.
            for (int i = lsCount - 1; i >= 0; i--) {
                listeners.get(i).onLoaded(msuList);
            }
            listeners.clear();
        }
    }

    /**
     * Also callable directly to rebuild the list from the database without a network query. It
     * returns the shared msuList, not a copy.
     */
    public List<MinSaleUnitEntity> refreshList() {
        long start = System.currentTimeMillis();
        boolean hasLogin = AppConfig.isNetworkMode();
        // A device counts as bound only when network mode is on and the flag is set; otherwise
        // only unbound units are shown.
        boolean isBind = hasLogin && AppConfig.isFlagSet();
        Logger.d(TAG, "hasLogin=" + hasLogin+"   isBind="+isBind);
        List<MinSaleUnitEntity> scopeList = new ArrayList<>();
        List<MinSaleUnitEntity> dbList;

        if(!isBind) {
            // 没登陆时, 展示所有未绑定的车型
            dbList = MinSaleUnitDao2.getInstance().queryAllUnbindMsus();
            if (dbList != null && !dbList.isEmpty()) {
                scopeList.addAll(dbList);
            }
        } else {
            // 登陆后, 展示免费试用版车型和当前SN可用的车型
            dbList = MinSaleUnitDao2.getInstance().queryFreeMsus();

            if (dbList != null && !dbList.isEmpty()) {
                scopeList.addAll(dbList);
            }
            // Free units are added before the current SN's units. Because filterUnique keeps the
            // first unit per soft code, a free unit wins over an SN unit with the same soft code.
            dbList = MinSaleUnitDao.getInstance().queryAllForCurrentSn();

            if (dbList != null && !dbList.isEmpty()) {
                scopeList.addAll(dbList);
            }
        }
        // Deduplication happens before storeList, so findByCode inside storeList never meets two
        // new units with the same soft code.
        scopeList = filterUnique(scopeList);
        storeList(scopeList);
        Logger.info(TAG, "INTERVAL:" + (System.currentTimeMillis() - start));
        return msuList;
    }

    /**
     * Builds the new contents first, then swaps them into msuList under its lock. A null or empty
     * input leaves msuList empty.
     */
    private void storeList(List<MinSaleUnitEntity> resultList) {
        List<MinSaleUnitEntity> dbList = new ArrayList<MinSaleUnitEntity>();
        if (resultList != null && !resultList.isEmpty()) {
            for (MinSaleUnitEntity remoteMSU : resultList) {
                // msuList still holds the previous contents here because it is cleared only at the
                // swap below. A unit already held is updated in place with updateWithNewMsu and
                // kept, so the same object stays in msuList and in any msuByKey group.
                MinSaleUnitEntity localMSU = findByCode(remoteMSU.getCode());
                MinSaleUnitEntity toAddMsu;
                if (localMSU != null) {
                    localMSU.updateWithNewMsu(remoteMSU);
                    toAddMsu = localMSU;
                } else {
                    toAddMsu = remoteMSU;
                }
                dbList.add(toAddMsu);
            }
            synchronized (msuList) {
                msuList.clear();
                msuList.addAll(dbList);
            }
        } else {
            synchronized (msuList) {
                msuList.clear();
            }
        }
    }

    /**
     * The first unit seen for a soft code claims that code even if it is then dropped for lacking
     * current language info. For example, A(soft S, no info) followed by B(soft S, with info)
     * keeps neither.
     */
    private List<MinSaleUnitEntity> filterUnique(List<MinSaleUnitEntity> msuList) {
        List<MinSaleUnitEntity> validFilterList = new ArrayList<MinSaleUnitEntity>();
        Map<String, MinSaleUnitEntity> softCodeExits = new HashMap<String, MinSaleUnitEntity>();
        if (msuList != null && !msuList.isEmpty()) {
            for (MinSaleUnitEntity msu : msuList) {
                String softCode = msu.getSoftCode();
                if(!softCodeExits.containsKey(softCode)){// 去除重复, 如果当前的SoftCode已经放进去的话
                    softCodeExits.put(softCode, msu);
                    SoftInfoEntity softEntity = msu.getSoftEntity();
                    if (softEntity != null && softEntity.getSoftCurrentLgInfo() != null) {
                        validFilterList.add(msu);
                    }
                }else{
                    Logger.d(TAG,"msuCode="+msu.getCode()+" repeated! name="+msu.getName());
                }
            }
        }
        return validFilterList;
    }


    /**
     * Linear search of the shared list with no lock; the first unit whose code equals the argument
     * is returned, or null.
     */
    public MinSaleUnitEntity findByCode(String code) {
        if (msuList != null && !msuList.isEmpty()) {
            for (MinSaleUnitEntity msu : msuList) {
                if (msu.getCode().equals(code)) {
                    return msu;
                }
            }
        }
        return null;
    }

    /**
     * Same linear search as findByCode, but matching on soft code; the first match wins.
     */
    public MinSaleUnitEntity findBySoftCode(String softCode) {
        if (msuList != null && !msuList.isEmpty()) {
            for (MinSaleUnitEntity msu : msuList) {
                if (msu.getSoftCode().equals(softCode)) {
                    return msu;
                }
            }
        }
        return null;
    }

    @Override
    public void onFailure(Task.Failure failure) {
        // The state stays 2 until reset, so later addListener calls get onError(null) directly.
        // Queued callbacks are called newest first.
        state = 2;
        synchronized (listeners) {
            // 只需要更新listener的状态
            int lsCount = listeners.size();
            for (int i = lsCount - 1; i >= 0; i--) {
                listeners.get(i).onError(failure);
            }
        }
    }

    /**
     * Unbound devices and synced bound devices keep only units that support the current resource
     * language. A bound device whose init XML is not yet synced also keeps purchased units. The
     * result can be null when nothing passes.
     */
    public List<MinSaleUnitEntity> filterVisible(List<MinSaleUnitEntity> rawList) {
        List<MinSaleUnitEntity> visibleList;
        if(!AppConfig.isFlagSet() ){// 未绑定成功时
            // 过滤不支持当前语言的车型
            visibleList=filterByLanguage(rawList);
        }else{  // 绑定成功时
            if(!AppConfig.hasInitXml()){
                // 注册后未同步时, 保留已购买的或支持当前语言的车型
                visibleList=filterPurchasedOrLanguage(rawList);
            }else{
                // 同步后按当前语言过滤车型
                visibleList=filterByLanguage(rawList);
            }
        }
        applyLanguageShowType(visibleList);
        return visibleList;
    }

    /**
     * Applies the display filter to the shared list; the result is a new list, or null.
     */
    public List<MinSaleUnitEntity> getFilteredList() {
        return filterForDisplay(msuList);
    }

    /**
     * Unbound devices keep only licensed units. Bound devices before the XML sync also keep units
     * with a non-empty valid date. After the sync, units are kept by language and a toast names
     * the language.
     */
    public List<MinSaleUnitEntity> filterForDisplay(List<MinSaleUnitEntity> rawList) {
        List<MinSaleUnitEntity> filterList;
        if(!AppConfig.isFlagSet()){// 未绑定成功时
            // 只保留授权有效的车型
            filterList=filterValid(rawList, false);
        }else {  // 绑定成功时
            if (!AppConfig.hasInitXml()) {
                // 未同步时, 保留授权有效的或有有效期的车型
                filterList = filterValid(rawList, true);
            } else {// 同步后按当前语言过滤车型
                filterList=filterByLanguage(rawList);
                // 告诉用户现在显示的是什么语言的车
                if (filterList != null && !filterList.isEmpty()) {
                    // The toast is posted to the main thread, and only when the language filter
                    // returned at least one unit.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String localLanguage = LanguageManager.getResourceLanguage();
                            ToastManager.getInstance().showLongToast("注意! 现在显示的是: 内网 支持当前语言" + "[" + localLanguage + "]" + "的车");
                        }
                    });
                }
            }
        }
        applyLanguageShowType(filterList);
        return filterList;
    }

    // 过滤过期的软件
    public static List<MinSaleUnitEntity> filterValid(List<MinSaleUnitEntity> msuList, boolean includeInnerLg) {
        List<MinSaleUnitEntity> validList = null;
        if (msuList != null && !msuList.isEmpty()) {
            for (MinSaleUnitEntity msu : msuList) {
                if (AppConfig.isValidLicense(msu.getSoftCode())) {
                    if (validList == null) {
                        validList = new ArrayList<MinSaleUnitEntity>();
                    }
                    validList.add(msu);
                    continue;
                }
                if (includeInnerLg && !TextUtils.isEmpty(msu.getValidDate())) {
                    if (validList == null) {
                        validList = new ArrayList<MinSaleUnitEntity>();
                    }
                    validList.add(msu);
                }
            }
        }
        return validList;
    }

    /**
     * Uses a substring check. For example, supportLanguage "zh,en" with resource language "en"
     * passes, while an empty or null supportLanguage or a missing soft entity drops the unit.
     * Returns null when nothing passes.
     */
    private List<MinSaleUnitEntity> filterByLanguage(List<MinSaleUnitEntity> rawList) {
        List<MinSaleUnitEntity> filterList = null;
        if (rawList != null && !rawList.isEmpty()) {
            for (MinSaleUnitEntity msu : rawList) {
                SoftInfoEntity softEntity = msu.getSoftEntity();
                if (softEntity != null) {
                    String supportLanguage = softEntity.getSupportLanguage();
                    // 添加语言过滤
                    if (!TextUtils.isEmpty(supportLanguage)
                            && supportLanguage.contains(LanguageManager.getResourceLanguage())) {
                        if (filterList == null) {
                            filterList = new ArrayList<MinSaleUnitEntity>();
                        }
                        filterList.add(msu);
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * 保留已购买的车型, 以及支持当前语言的未购买车型
     **/
    private List<MinSaleUnitEntity> filterPurchasedOrLanguage(List<MinSaleUnitEntity> rawList) {
        // Null entries are skipped. Purchased units pass without a language check, and the result
        // is null when nothing passes.
        List<MinSaleUnitEntity> filterList = null;
        if (rawList != null && !rawList.isEmpty()) {
            for (MinSaleUnitEntity msu : rawList) {
                if (msu != null) {
                    if(msu.isPurChased()){
                        if(filterList==null){
                            filterList=new ArrayList<>();
                        }
                        filterList.add(msu);
                    }else{  // 未购买过的车, 看支持的语言
                        SoftInfoEntity softEntity = msu.getSoftEntity();
                        if (softEntity != null) {
                            String supportLanguage = softEntity.getSupportLanguage();
                            // 添加语言过滤
                            if (!TextUtils.isEmpty(supportLanguage)
                                    && supportLanguage.contains(LanguageManager.getResourceLanguage())) {
                                if (filterList == null) {
                                    filterList = new ArrayList<MinSaleUnitEntity>();
                                }
                                filterList.add(msu);
                            }
                        }
                    }
                }
            }
        }
        return filterList;
    }


    /**
     * Changes the entities in place, so the icon type persists on the shared objects. For example,
     * resource language "de" with supportLanguage "en,fr" gives type 1. An empty supportLanguage
     * leaves the previous type untouched.
     */
    private void applyLanguageShowType(List<MinSaleUnitEntity> purchaseList) {
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (MinSaleUnitEntity msu : purchaseList) {
                SoftInfoEntity softEntity = msu.getSoftEntity();
                if (softEntity != null) {
                    String supportLanguage = softEntity.getSupportLanguage();
                    if (!TextUtils.isEmpty(supportLanguage)) {
                        if(supportLanguage.contains(LanguageManager.getResourceLanguage())){
                            // 支持当前语言, 图标0
                            msu.setMultiLgShowType(0);
                        }else if(supportLanguage.contains("en")){
                            // 支持英文, 图标1
                            msu.setMultiLgShowType(1);
                        }else{
                            // 其他语言, 图标2
                            msu.setMultiLgShowType(2);
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs over msuList under its lock. Each unit with a usable address and key joins the list for
     * that key once, in msuList order. Units without an address or key are left out of the index.
     */
    private void buildKeyIndex() {
        if (!indexBuilt) {
            synchronized (msuList) {
                if (msuList != null && !msuList.isEmpty()) {
                    for (MinSaleUnitEntity msu : msuList) {
                        String softAddrFirst = extractSoftAddr(msu);
                        if (!TextUtils.isEmpty(softAddrFirst)) {
                            String groupKey = extractKey(softAddrFirst);
                            if (!TextUtils.isEmpty(groupKey)) {
                                Logger.info(TAG, "key=" + groupKey + "  msu=" + msu.getName());
                                synchronized (msuByKey) {
                                    if (!msuByKey.containsKey(groupKey)) {
                                        List<MinSaleUnitEntity> minSaleUnitEntities = new ArrayList<MinSaleUnitEntity>();
                                        msuByKey.put(groupKey, minSaleUnitEntities);
                                    }
                                    if (!msuByKey.get(groupKey).contains(msu)) {
                                        msuByKey.get(groupKey).add(msu);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The flag is set even when msuList was empty, so a build done before loading stays
            // empty until clear.
            indexBuilt = true;
        }
    }

    /**
     * Takes the third segment from the end when the path has more than three segments. For
     * example, "a/b/c/d/e" splits into 5 parts and gives "c". "a/b/c" gives null.
     */
    private String extractKey(String softAddrFirst) {
        String groupKey = null;
        String[] split = softAddrFirst.split("/");
        if (split != null && split.length > 3) {
            groupKey = split[split.length - 3];
        }
        return groupKey;
    }

    /**
     * A '|' is treated as ','. If either is present, the part before the first one is used;
     * otherwise the part before the first ';' is used. For example, "p1|p2;x" gives "p1". It
     * returns null when the unit has no soft entity.
     */
    private String extractSoftAddr(MinSaleUnitEntity msu) {
        String softAddrFirst = null;
        SoftInfoEntity softEntity = msu.getSoftEntity();
        if (softEntity != null) {
            softAddrFirst = softEntity.getSoftAddr();
            if (!softAddrFirst.replace('|', ',').contains(",")) {
                if (softAddrFirst.contains(";")) {
                    String[] split = softAddrFirst.split(";");
                    softAddrFirst = split[0];
                }
            } else {
                String[] split = softAddrFirst.replace('|', ',').split(",");
                softAddrFirst = split[0];
            }
        }
        return softAddrFirst;
    }

    /**
     * Returns the index's own list for the key, so changing it changes msuByKey. A unit whose key
     * is not indexed gets a new one-element list holding itself. The result is null when no
     * address or key can be derived.
     */
    public List<MinSaleUnitEntity> getSameGroup(MinSaleUnitEntity msu) {
        List<MinSaleUnitEntity> minSaleUnitEntities = new ArrayList<MinSaleUnitEntity>();
        buildKeyIndex();

        String softAddrFirst = extractSoftAddr(msu);
        if (!TextUtils.isEmpty(softAddrFirst)) {
            String groupKey = extractKey(softAddrFirst);
            if (!TextUtils.isEmpty(groupKey)) {
                synchronized (msuByKey) {
                    if (msuByKey.containsKey(groupKey)) {
                        minSaleUnitEntities = msuByKey.get(groupKey);
                    } else {
                        minSaleUnitEntities.add(msu);
                    }
                }
                return minSaleUnitEntities;
            }
        }
        return null;
    }

    /**
     * Returns the first other installed unit in the group whose version matches, or null. If the
     * target has a newer version, the unit must be above the target's installed version and equal
     * to its remote version. Example: installed 1.0, remote 1.2 matches 1.2, not 1.1. Otherwise
     * the versions must be equal.
     */
    public MinSaleUnitEntity findMatchingInstalled(MinSaleUnitEntity targetEntity) {
        // 相同版本
        List<MinSaleUnitEntity> sameGroupMsus = getSameGroup(targetEntity);

        if (sameGroupMsus != null && !sameGroupMsus.isEmpty()) {
            String targetVersion = targetEntity.getInstalledVersion();
            boolean targetHasNewVersion = targetEntity.isHasNewerVersion();
            // Without an installed version on the target, no comparison is possible and the method
            // returns null.
            if (!TextUtils.isEmpty(targetVersion)) {
                for (MinSaleUnitEntity msu : sameGroupMsus) {
                    if (!targetEntity.getCode().equals(msu.getCode()) && msu.isInstalled()) {
                        String curMsuVersion = msu.getInstalledVersion();
                        if (!TextUtils.isEmpty(curMsuVersion)) {
                            int compareResult = VersionUtil.compareVersion(curMsuVersion, targetVersion);
                            if (targetHasNewVersion) { // 如果有新版本, 而同组的车的比当前车的本地版本高, 那总的比较结果比0大,
                                if(compareResult>0){
                                    if(VersionUtil.compareVersion(curMsuVersion, targetEntity.getRemoteVersion()) == 0) {
                                        return msu;
                                    }
                                }
                            } else { // 只要有发现车组的车版本相等, 就是相似的软件
                                if (compareResult == 0) {
                                    return msu;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the uninstall path and sets the install state to 0. When
     * getSameGroup gives null, no files are cleared for a main unit and the install state is left
     * unchanged.
     */
    public void uninstall(MinSaleUnitEntity minSaleUnitEntity) {
        if (minSaleUnitEntity != null) {
            SoftInfoEntity softEntity = minSaleUnitEntity.getSoftEntity();
            if (softEntity != null) {
                // 如果是主车型, 检查组内有没有别的安装了的车, 如果没有安装的诊断程序, 需要重置服务和通信的状态
                if (softEntity.isMainCarSoftInfo()) {
                    List<MinSaleUnitEntity> groupMsus = getSameGroup(minSaleUnitEntity);
                    // A one-element group holding just this unit has no other member, so its files
                    // are cleared.
                    if (groupMsus != null && !groupMsus.isEmpty()) {
                        boolean hasOtherInstalled = false;
                        for (MinSaleUnitEntity msu : groupMsus) {
                            if (!msu.getCode().equals(minSaleUnitEntity.getCode())) {
                                if (msu.isInstalled()) {
                                    hasOtherInstalled = true;
                                    break;
                                }
                            }
                        }
                        // 组内的车卸载后没有安装了的车了, 需要删除自己的服务和诊断文件
                        if (!hasOtherInstalled) {
                            clearServiceInfo(minSaleUnitEntity);
                            clearDiagInfo(minSaleUnitEntity);
                        }
                        minSaleUnitEntity.setInstallState(0, true);
                        minSaleUnitEntity.resetDiagSwInfos();
                    }
                } else {
                    // 删除服务的操作
                    clearServiceInfo(minSaleUnitEntity);
                    clearDiagInfo(minSaleUnitEntity);

                    // 如果是从车型, 组内没有别的安装了的车时, 也删除主车的服务和诊断信息
                    List<MinSaleUnitEntity> groupMsus = getSameGroup(minSaleUnitEntity);
                    if (groupMsus != null && !groupMsus.isEmpty()) {
                        boolean hasOtherInstalled = false;
                        MinSaleUnitEntity mainMsu = null;
                        for (MinSaleUnitEntity msu : groupMsus) {
                            // The main unit is taken as the first group member whose soft entity
                            // reports main. If the loop breaks on an installed member first,
                            // mainMsu may stay null, but then nothing is cleared anyway.
                            if (mainMsu == null && msu.getSoftEntity().isMainCarSoftInfo()) {
                                mainMsu = msu;
                            }
                            if (!msu.getCode().equals(minSaleUnitEntity.getCode())) {
                                if (msu.isInstalled()) {
                                    hasOtherInstalled = true;
                                    break;
                                }
                            }
                        }
                        // 组内的车卸载后没有安装了的车了, 需要删除主车的服务和诊断文件
                        if (!hasOtherInstalled && mainMsu != null) {
                            clearServiceInfo(mainMsu);
                            clearDiagInfo(mainMsu);
                        }
                        minSaleUnitEntity.setInstallState(0, true);
                        minSaleUnitEntity.resetDiagSwInfos();
                    }
                }
            }
        }
    }

    /**
     * Runs cleanSwFiles on the service software info; nothing happens when the entity, soft entity
     * or service info is null.
     */
    private void clearServiceInfo(MinSaleUnitEntity minSaleUnitEntity) {
        if (minSaleUnitEntity != null) {
            SoftInfoEntity softEntity = minSaleUnitEntity.getSoftEntity();
            if (softEntity != null) {
                DiagSwInfo serviceDiagSwInfo = softEntity.getServiceDiagSwInfo();
                if (serviceDiagSwInfo != null) {
                    cleanSwFiles(minSaleUnitEntity, serviceDiagSwInfo);
                }
            }
        }
    }

    /**
     * Runs cleanSwFiles on the diagnostic software info, with the same null checks as
     * clearServiceInfo.
     */
    private void clearDiagInfo(MinSaleUnitEntity minSaleUnitEntity) {
        if (minSaleUnitEntity != null) {
            SoftInfoEntity softEntity = minSaleUnitEntity.getSoftEntity();
            if (softEntity != null) {
                DiagSwInfo diagSwInfo = softEntity.getDiagSwInfo();
                if (diagSwInfo != null) {
                    cleanSwFiles(minSaleUnitEntity, diagSwInfo);
                }
            }
        }
    }

    /**
     * The path is flagged as deleting before its contents are removed and flagged finished
     * afterwards; the cache entry is reset last. The car record is marked deleted and then
     * restored around the directory deletion, but only when the cache has no entry for the path.
     */
    private void cleanSwFiles(MinSaleUnitEntity uninstalledMusEntity, DiagSwInfo swInfo) {
        if (uninstalledMusEntity != null&&  swInfo != null) {
            if(uninstalledMusEntity != null
                    && uninstalledMusEntity.getSoftEntity() != null
                    && swInfo != null) {
                DiagCacheManager diagCacheManager = DiagCacheManager.getInstance();
                DataSyncFlags.markDeleting(swInfo.getSelfPath());// 设置删除标识
                boolean cacheRemoved = diagCacheManager.findCarPathEntry(swInfo.getSelfPath()) == null;
                if(cacheRemoved) {
                    // 暂时删除数据库中的车型信息
                    CarDatabase.getInstance().markDeleted(swInfo.getCarID());
                }
                // 再进行删除操作
                DataSyncFlags.deleteDirectoryContents(swInfo.getSelfPath());
                if(cacheRemoved){
                    // 恢复DB中的记录
                    CarDatabase.getInstance().restoreCarRecord(swInfo.getCarID());
                }
                DataSyncFlags.markDeleteFinished(swInfo.getSelfPath());// 标示为缺省状态
                // 接着向外展示没安装
                diagCacheManager.resetCar(swInfo.getSelfPath());
            }
        }
    }

    /**
     * Resets the state to idle and empties both the list and the group index, so the next
     * addListener reloads and the next getSameGroup rebuilds the groups.
     */
    public void clear() {
        reset();
        msuList.clear();
        synchronized (msuByKey) {
            msuByKey.clear();
        }
        indexBuilt=false;
    }
}
