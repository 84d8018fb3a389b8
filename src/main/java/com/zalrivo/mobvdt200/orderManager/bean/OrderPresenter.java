/*
 * Passes the fragment's refresh and load-more requests to an OrderManagerInteract it owns, and
 * sends that object's results back to the view. Success results go to toRefreshSuccess or
 * toLoadMoreSuccess, and completion stops the matching animation. The failure callbacks do
 * nothing, so on failure the view only sees the completed call.
 */
package com.zalrivo.mobvdt200.orderManager.bean;

import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;

import java.util.ArrayList;

public class OrderPresenter
        implements SwipeLoadContract.Callback<QueryOrderListResultItem>, SwipeLoadContract.IPresenter {

    private SwipeLoadContract.IView<QueryOrderListResultItem> view;
    private OrderManagerInteract orderManagerInteract;


    /**
     * The view is taken as a raw IView and stored in a field typed for QueryOrderListResultItem. A
     * new Interact is created with its cursor already reset.
     */
    public OrderPresenter(SwipeLoadContract.IView view) {
        this.orderManagerInteract = new OrderManagerInteract();
        this.view = view;
    }

    @Override
    public void questRefresh() {
        orderManagerInteract.questRefresh(this);
    }

    @Override
    public void questLoadMore() {
        orderManagerInteract.questLoadMore(this);
    }

    @Override
    public void notifyDataChange() {
        orderManagerInteract.notifyDataChange();
    }


    /**
     * Takes effect on the next request, because the Interact reads pageSize and orderType each
     * time it calls the API.
     */
    public void setPageSize(String pageSize) {
        orderManagerInteract.setPageSize(pageSize);
    }

    public void setOrderType(String orderType) {
        orderManagerInteract.setOrderType(orderType);
    }

    @Override
    public void refreshSuccess(ArrayList<QueryOrderListResultItem> refreshResult, boolean isPageChange) {
        view.toRefreshSuccess(refreshResult, isPageChange);
    }

    /**
     * Does nothing here. The Interact always calls refreshCompleted after it, and that stops the
     * refresh animation.
     */
    @Override
    public void refreshFailed() {

    }

    @Override
    public void refreshCompleted() {
        view.stopRefresh();
    }

    @Override
    public void loadMoreSuccess(ArrayList<QueryOrderListResultItem> loadResult, boolean isPageChange) {
        view.toLoadMoreSuccess(loadResult, isPageChange);
    }

    /**
     * Does nothing here. loadMoreCompleted, which always follows, stops the load-more animation.
     */
    @Override
    public void loadMoreFailed() {

    }

    @Override
    public void loadMoreCompleted() {
        view.stopLoadMore();
    }
}
