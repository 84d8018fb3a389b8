/*
 * Tracks the page cursor for one order list and fetches pages from Api.queryOrders. Refresh asks
 * for the page just before the lowest page loaded so far, and load-more asks for the page just
 * after the highest. Each response updates the shared indices and the known page count, then
 * reports through a SwipeLoadContract.Callback. The failure callbacks are always followed by the
 * matching completed callback. reset and notifyDataChange put the cursor back to its start, so the
 * next load-more fetches page 1.
 */
package com.zalrivo.mobvdt200.orderManager.bean;

import com.zalrivo.mobvdt200.bean.QueryOrderListResult;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpRequestCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

/**
 * description:OrderView dao 层
 */
public class OrderManagerInteract
        implements SwipeLoadContract.Interact<QueryOrderListResultItem> {

    /**
     * Passed unchanged as the orderType argument of Api.queryOrders. setOrderType switches between
     * these two values.
     */
    public static final String OrderTypeNotPaid = "0";
    public static final String OrderTypePaid = "1";

    private String orderType = OrderTypeNotPaid;
    /**
     * Sent as a string because Api.queryOrders takes string paging arguments.
     */
    private String pageSize = "10";

    /**
     * One above the lowest page loaded. A refresh requests refreshIndex - 1 and only runs while
     * this is above 1.
     */
    private int refreshIndex = 0;
    /**
     * Highest page loaded so far. A load-more requests loadMoreIndex + 1.
     */
    private int loadMoreIndex = 0;
    /**
     * Page count from the last response. -1 means no count is known yet, which lets load-more run
     * without a limit.
     */
    private int maxIndex = 1;
    private int initIndex = 1;

    OrderManagerInteract() {
        this.reset();
    }


    @Override
    public void questRefresh(final SwipeLoadContract.Callback<QueryOrderListResultItem> listener) {
        // Example: after reset, refreshIndex is 2, so page 1 is requested. Once page 1 has loaded,
        // refreshIndex is 1, and a refresh only signals completion without sending a request.
        if (refreshIndex > 1) {
            CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResult>, QueryOrderListResult> callback =
                    new CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResult>, QueryOrderListResult>() {
                        @Override
                        public void onSuccess(ServerCallbackModel<QueryOrderListResult> result) {
                            if (result.getResult() != null) {
                                // The returned page number becomes the new lower bound. The page
                                // count is read from the response data and compared with the
                                // stored maxIndex. isPageChange is true when they differ, so the
                                // first reply after a reset (maxIndex -1) reports a change for any
                                // non-negative count.
                                refreshIndex = result.getResult().getPageNo();
                                boolean isPageChange = maxIndex != result.getData().getResult().getPageCount();
                                maxIndex = result.getData().getResult().getPageCount();

                                // Keeps loadMoreIndex at or above refreshIndex, so the next
                                // load-more continues after the page just refreshed.
                                if (loadMoreIndex < refreshIndex)
                                    loadMoreIndex = refreshIndex;
                                if (listener != null)
                                    listener.refreshSuccess(result.getResult().getResult(), isPageChange);
                            } else if (listener != null)
                                listener.refreshFailed();

                            // Runs after both the success and the empty-result branch, so the view
                            // always stops its refresh animation.
                            if (listener != null)
                                listener.refreshCompleted();
                        }

                        @Override
                        public void onFail(String msg) {
                            // Error handling is passed to ApiErrorHandler first. The listener then
                            // gets failed followed by completed, in that order.
                            ApiErrorHandler.handleErrorCode(msg);
                            if (listener != null) {
                                listener.refreshFailed();
                                listener.refreshCompleted();
                            }
                        }

                        @Override
                        public void onGsonParseException(String errorMsg, String errorTag) {
                            // A response that Gson cannot parse is treated like a failed request.
                            super.onGsonParseException(errorMsg, errorTag);
                            if (listener != null) {
                                listener.refreshFailed();
                                listener.refreshCompleted();
                            }
                        }
                    };

            callback.activeExposeAnnotation();
            Api.queryOrders(AccountManager.getAppKey(), AccountManager.getSecretKey(),
                    AppPreferences.getZalrivoCode(),
                    orderType, String.valueOf(refreshIndex - 1), pageSize, callback);
        } else if (listener != null)
            listener.refreshCompleted();
    }

    @Override
    public void questLoadMore(final SwipeLoadContract.Callback<QueryOrderListResultItem> listener) {
        // Loads when no page count is known yet (maxIndex is -1 after a reset) or while pages
        // remain. Example: maxIndex 3 and loadMoreIndex 3 skip the request.
        if (maxIndex < 0 || loadMoreIndex < maxIndex) {
            CommonHttpCallback<ServerCallbackModel<QueryOrderListResult>, QueryOrderListResult> callback =
                    new CommonHttpCallback<ServerCallbackModel<QueryOrderListResult>, QueryOrderListResult>() {
                        @Override
                        public void onSuccess(ServerCallbackModel<QueryOrderListResult> result) {
                            if (result.getResult() != null) {
                                // The returned page becomes the upper bound. refreshIndex is
                                // lowered to it if it was higher, so a later refresh starts from
                                // this page.
                                loadMoreIndex = result.getResult().getPageNo();
                                boolean isPageChange = maxIndex != result.getData().getResult().getPageCount();
                                maxIndex = result.getData().getResult().getPageCount();
                                if (refreshIndex > loadMoreIndex)
                                    refreshIndex = loadMoreIndex;

                                if (listener != null) {
                                    listener.loadMoreSuccess(result.getResult().getResult(), isPageChange);
                                }
                            } else if (listener != null)
                                listener.loadMoreFailed();

                            if (listener != null)
                                listener.loadMoreCompleted();
                        }

                        @Override
                        public void onFail(String msg) {
                            ApiErrorHandler.handleErrorCode(msg);
                            if (listener != null) {
                                listener.loadMoreFailed();
                                listener.loadMoreCompleted();
                            }
                        }
                        @Override
                        public void onGsonParseException(String errorMsg, String errorTag) {
                            super.onGsonParseException(errorMsg, errorTag);
                            if (listener != null) {
                                listener.loadMoreFailed();
                                listener.loadMoreCompleted();
                            }
                        }
                    };
            callback.activeExposeAnnotation();
            Api.queryOrders(AccountManager.getAppKey(), AccountManager.getSecretKey(),
                    AppPreferences.getZalrivoCode(),
                    orderType, String.valueOf(loadMoreIndex + 1),
                    pageSize, callback);
        } else {
            // No page is left to load, so only the completed callback runs to stop the view's
            // loading animation.
            if (listener != null) {
                listener.loadMoreCompleted();
            }
        }
    }

    /**
     * With initIndex 1, this sets refreshIndex 2, loadMoreIndex 0 and maxIndex -1.
     */
    public void reset() {
        refreshIndex(initIndex);
    }

    /**
     * Same cursor state as reset while initIndex stays 1.
     */
    public void notifyDataChange() {
        refreshIndex(1);
    }

    /**
     * Places the cursor so that refresh would request page n and load-more page n. Clearing
     * maxIndex to -1 removes the page limit and makes the next reply report a page change.
     */
    private void refreshIndex(int refreshIndex) {
        this.refreshIndex = refreshIndex + 1;
        this.loadMoreIndex = refreshIndex - 1;
        this.maxIndex = -1;
    }



    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

}
