package com.zalrivo.mobvdt200.orderManager.bean;

import java.util.ArrayList;

/**
 * description:swipeLayout数据加载的MVP接口类
 */
public interface SwipeLoadContract {

    /**
     * swipeLayout数据加载回调接口
     * V:泛型参数
     */
    interface Callback<V> {
        /**
         * For each request, Failed comes before Completed. Completed also arrives alone when no
         * request was sent.
         */
        void refreshSuccess(ArrayList<V> refreshResult, boolean isPageChange);
        void refreshFailed();
        void refreshCompleted();

        /**
         * isPageChange is true when the server's page count differs from the last one known, and
         * the view then replaces its list instead of adding to it.
         */
        void loadMoreSuccess(ArrayList<V> loadResult, boolean isPageChange);
        void loadMoreFailed();
        void loadMoreCompleted();
    }

    /**
     * 交互层接口
     * V:数据结果集泛型参数
     */
    interface Interact<V> {
        /**
         * 请求刷新数据
         * @param listener 回调
         */
        void questRefresh(Callback<V> listener);

        /**
         * 请求下一页数据
         * @param listener 回调
         */
        void questLoadMore(Callback<V> listener);
    }

    /**
     * View层接口
     * V:数据结果集泛型参数
     */
    interface IView<V> {
        /**
         * 数据刷新成功的处理
         * @param refreshResult 刷新结果
         * @param isPageChange 是否页面结构发生改变
         */
        void toRefreshSuccess(ArrayList<V> refreshResult, boolean isPageChange);

        /**
         * 载入更多数据
         * @param loadResult 加载结果
         * @param isPageChange 是否页面结构发生改变
         */
        void toLoadMoreSuccess(ArrayList<V> loadResult, boolean isPageChange);

        /**
         * 停止刷新Animation
         */
        void stopRefresh();
        /**
         * 停止加载Animation
         */
        void stopLoadMore();
    }


    /**
     * Presenter层接口
     */
    interface IPresenter {
        /**
         * 请求刷新数据
         */
        void questRefresh();

        /**
         * 请求加载下一页数据
         */
        void questLoadMore();

        /**
         * 通知数据发生了改变
         */
        void notifyDataChange();
    }
}
