/*
 * Queries the server for minimum sale units and their vehicle software, then stores them locally.
 * process waits for the diagnosis cache to load, works out the bind state and sends the request.
 * The server callback either reports straight away or hands the list to a new thread. That thread
 * writes the first software entry of each unit to the software table and the unit to one of two
 * unit tables, chosen by binding and licence, then reports success with the server date. Every
 * failure reaches the task callback as onFailure(null).
 */
package com.zalrivo.mobvdt200.threadcase;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrivo.common.task.Task;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao2;
import com.zalrivo.mobvdt200.database.SoftInfoDao;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.QuerySoftInfoListResult;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppConfig;

import java.util.List;

// 向服务器查询最小销售单元及其车型软件信息，
// 并储存在两张表中SoftInfoEntity、MinSaleUnitEntity。
public class ShopListQueryCase extends Task<ShopListQueryCase.ShopListParams, ShopListQueryCase.ShopListResult> {
    private final static String TAG = ShopListQueryCase.class.getSimpleName();

    @Override
    protected void process(ShopListParams params) {
        Thread.currentThread().setName("QueryDiagShopListCase");
        Logger.info(TAG, "---threadid3=" + Thread.currentThread().getId() + " name=" + Thread.currentThread().getName());
        //等待缓存完成
        boolean isLoaded = DiagCacheManager.getInstance().isLoaded();
        while (!isLoaded) {
            Logger.warn(TAG, "QueryDiagSwListCase : CacheDiagSwInfos is loading ,wait...");
            //-------sleep 1S
            SystemClock.sleep(1000);
            isLoaded = DiagCacheManager.getInstance().isLoaded();
        }

        // 获取登录和绑定的状态
        boolean hasLogin = AppConfig.isNetworkMode();
        boolean isBind;
        if (hasLogin) {
            isBind = AppConfig.isFlagSet();
        } else {
            isBind = false;
        }
        Logger.warn(TAG, "hasLogin=" + hasLogin + "   isBind=" + isBind);

        // The request is asynchronous: process returns right away and the outcome arrives through
        // the callbacks.
        Api.fetchSerialInfo(isBind, false, new CommonHttpCallback<ServerCallbackModel<QuerySoftInfoListResult>, QuerySoftInfoListResult>() {
            @Override
            public void onSuccess(ServerCallbackModel<QuerySoftInfoListResult> obj) {
                handleResult(obj);
            }

            public void handleResult(ServerCallbackModel<QuerySoftInfoListResult> data) {
                Logger.error("HttpCallback", "onSuccess:data=" + data);
                // A null response is reported as a failure; a successful one with no units as a success.
                if (data != null) {
                    if (data.isSuccess()) {
                        QuerySoftInfoListResult diagSwListResult = data.getResult();
                        if (diagSwListResult != null) {
                            List<QuerySoftInfoListResult.MinSaleUnitBean> minSaleUnits = diagSwListResult.getMinSaleUnit();
                            if (minSaleUnits != null && !minSaleUnits.isEmpty()) {
                                // Storage happens off the callback thread, and success is reported
                                // only after all units are written.
                                saveMinSaleUnits(minSaleUnits, diagSwListResult);
                            } else if (getCallback() != null) {
                                // An empty or missing unit list still counts as success and only
                                // carries the server date.
                                getCallback().onSuccess(new ShopListResult(diagSwListResult.getCurDate()));
                            }
                        } else {
                            notifyFailure();
                        }
                    } else {
                        // The server error is handled first, then the task reports failure.
                        ApiErrorHandler.handleError(data);
                        notifyFailure();
                    }
                } else {
                    notifyFailure();
                }
            }

            // Runs on a new thread, so the task callback may be called from that thread rather
            // than from the HTTP callback.
            private void saveMinSaleUnits(List<QuerySoftInfoListResult.MinSaleUnitBean> list, QuerySoftInfoListResult diagSwListResult) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && !list.isEmpty()) {
                            for (QuerySoftInfoListResult.MinSaleUnitBean minSaleUnit : list) {
                                if (minSaleUnit == null) {
                                    continue;
                                }
                                MinSaleUnitEntity minSaleUnitEntity = minSaleUnit.toMinSaleUnitEntity();
                                List<QuerySoftInfoListResult.MinSaleUnitBean.SoftBean> softBeans = minSaleUnit.getSoft();
                                if (softBeans != null && !softBeans.isEmpty()) {
                                    // Only the first soft entry is stored; any extra ones are
                                    // logged and ignored.
                                    if (softBeans.size() > 1) {
                                        Logger.error(TAG, "softBeans size > 1");
                                    }
                                    QuerySoftInfoListResult.MinSaleUnitBean.SoftBean softBean = softBeans.get(0);
                                    if (softBean != null) {
                                        SoftInfoEntity entity = softBean.toFullInfoSoftInfoEntity();
                                        if (entity != null) {
                                            SoftInfoDao.getInstance().insertOrUpdate(entity);
                                            // 更新最小销售单元的softCode
                                            String softCode = entity.getCode();
                                            // The unit is linked to its software through the code
                                            // of the stored entity.
                                            minSaleUnitEntity.setSoftCode(softCode);

                                            // A bound device with no licence for this code saves
                                            // the unit through MinSaleUnitDao, tagged with the
                                            // device model as its sn; with no device model,
                                            // nothing is saved for it. Other units go to
                                            // MinSaleUnitDao2. Units with no soft entries or a
                                            // null converted entity reach neither unit table.
                                            if (isBind && !AppConfig.isValidLicense(softCode)) {  // 已绑定，并且该车型无授权
                                                String vciSn = AppConfig.getDeviceModel();
                                                if (!TextUtils.isEmpty(vciSn)) {
                                                    minSaleUnitEntity.setSn(vciSn);
                                                    MinSaleUnitDao.getInstance().insertOrUpdate(minSaleUnitEntity);
                                                } else {
                                                    Logger.error(TAG, "WARNING:vciSn is null");
                                                }
                                            } else {
                                                // 保存对应的最小销售单元
                                                MinSaleUnitDao2.getInstance().saveEntity(minSaleUnitEntity);
                                            }

                                        } else {
                                            Logger.error(TAG, "toFullInfoSoftInfoEntity -->return null");
                                        }
                                    }
                                }

                            }
                        }
                        // Reached once after the loop, however many units were skipped.
                        if (getCallback() != null) {
                            getCallback().onSuccess(new ShopListResult(diagSwListResult.getCurDate()));
                        }
                    }
                }).start();
            }

            @Override
            public void onFail(String code) {
                // The failure code is handled first, then reported as a failure with no payload.
                ApiErrorHandler.handleErrorCode(code);
                notifyFailure();
            }

        });
    }

    private void notifyFailure() {
        if (getCallback() != null) {
            getCallback().onFailure(null);
        }
    }

    public static class ShopListParams implements Task.Params {
        private Context context;

        public ShopListParams(Context context) {
            this.context = context;
        }
    }

    /**
     * Carries the date string the server returned with the list.
     */
    public static class ShopListResult implements Task.Result {
        private String curDate;

        public ShopListResult(String curDate) {
            this.curDate = curDate;
        }

        public String getCurDate() {
            return curDate;
        }
    }
}
