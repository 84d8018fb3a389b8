/*
 * Base fragment for order lists, linking a SwipeToLoadLayout and a RecyclerView to an
 * OrderPresenter. The presenter is created in onCreate, views are bound in onCreateView, and
 * onViewCreated installs the adapter from createAdapter and starts the refresh animation. Reaching
 * the bottom asks the presenter to refresh, and reaching the top asks it to load more. Results
 * come back through the IView methods, which either replace the adapter's items or prepend or
 * append rows built by the subclass's buildDisplayList.
 */
package com.zalrivo.mobvdt200.orderManager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalrivo.basewidget.swipetoloadlayout.OnBottomReachedListener;
import com.zalrivo.basewidget.swipetoloadlayout.OnTopReachedListener;
import com.zalrivo.basewidget.swipetoloadlayout.SwipeToLoadLayout;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.orderManager.adapter.OrderAdapter;
import com.zalrivo.mobvdt200.orderManager.bean.OrderPresenter;
import com.zalrivo.mobvdt200.orderManager.bean.SwipeLoadContract;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

public abstract class OrderFragment extends Fragment implements OnTopReachedListener, OnBottomReachedListener,
        SwipeLoadContract.IView<QueryOrderListResultItem> {

    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;

    @BindView(R.id.swipe_target)
    RecyclerView recyclerView;

    Unbinder unbinder;

    /**
     * Created in onCreate, so subclasses can only use it after calling super.onCreate.
     */
    protected OrderPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OrderPresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // The Unbinder is kept so onDestroy can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding, because initView uses swipeToLoadLayout and recyclerView.
        initView();
    }


    private void initView() {
        setupSwipeLayout();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        // The adapter has to be set here, because toRefreshSuccess and toLoadMoreSuccess skip
        // updating the list when getAdapter() is null.
        recyclerView.setAdapter(createAdapter());
        startRefreshing();
    }

    abstract OrderAdapter createAdapter();


    protected void setupSwipeLayout() {
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setSwipeStyle(0);
        // Allows dragging 50 pixels past the refresh header's height.
        swipeToLoadLayout.setRefreshFinalDragOffset(AppUtils.getDimensionPixelSizeById(R.dimen.refresh_header_height_twitter)
                + 50);
    }

    public void startRefreshing() {
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    public void onBottomReached() {
        // Reaching the bottom triggers the presenter's refresh request, not load-more.
        presenter.questRefresh();
    }

    @Override
    public void onTopReached() {
        // Reaching the top triggers the presenter's load-more request.
        presenter.questLoadMore();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound views, so later callbacks find them null, which the null checks below
        // handle.
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void toRefreshSuccess(ArrayList<QueryOrderListResultItem> refreshResult, boolean isPageChange) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // When the page count changed, the whole list is replaced. Otherwise the refreshed
            // rows are put in front of the existing ones.
            if (isPageChange) {
                ((OrderAdapter) recyclerView.getAdapter()).setItems(buildDisplayList(refreshResult));
            } else {
                ((OrderAdapter) recyclerView.getAdapter()).prependItems(buildDisplayList(refreshResult));
            }

        }
    }

    @Override
    public void toLoadMoreSuccess(ArrayList<QueryOrderListResultItem> loadResult, boolean isPageChange) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // When the page count changed, the whole list is replaced. Otherwise the new rows are
            // added after the existing ones.
            if (isPageChange) {
                ((OrderAdapter) recyclerView.getAdapter()).setItems(buildDisplayList(loadResult));
            } else {
                ((OrderAdapter) recyclerView.getAdapter()).appendItems(buildDisplayList(loadResult));
            }
        }
    }

    public abstract ArrayList<Object> buildDisplayList(ArrayList<QueryOrderListResultItem> listResultItems);

    @Override
    public void stopRefresh() {
        // Guarded because a response can arrive after onDestroy has unbound the view.
        if (swipeToLoadLayout != null)
            swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void stopLoadMore() {
        if (swipeToLoadLayout != null)
            swipeToLoadLayout.setLoadingMore(false);
    }
}
