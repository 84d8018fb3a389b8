/*
 * Shows software items for sale in a pull-to-refresh RecyclerView with letter group headers, a
 * letter side bar, a search box and a cart button, acting as the view side of a search presenter
 * contract. The host must implement ActionCallback, and the presenter must be set before the view
 * is created, because initViews requests the list and forwards search text, child taps and
 * bottom-reached loads to it. Results come back through showFilteredList, showGroups, refreshView
 * and showUpgradeChoices, which refill lists shared with the adapter and side bar. A receiver on
 * the host context reacts to login, payment, binding and data change events.
 */
package com.zalrivo.mobvdt200.fragment.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.basewidget.swipetoloadlayout.OnBottomReachedListener;
import com.zalrivo.basewidget.swipetoloadlayout.SwipeToLoadLayout;
import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.ShopCartActivity;
import com.zalrivo.mobvdt200.activity.SoftInfoActivity;
import com.zalrivo.mobvdt200.activity.UserLoginActivity;
import com.zalrivo.mobvdt200.activity.VciBindUpgradeActivity;
import com.zalrivo.mobvdt200.adapter.BaseRecyclerAdapter;
import com.zalrivo.mobvdt200.adapter.NormalDecoration;
import com.zalrivo.mobvdt200.adapter.ShopRecyclerViewAdapter;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.callback.ActionCallback;
import com.zalrivo.mobvdt200.database.ShopCartDao;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareSearchContract;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.widgets.WaveSideBarView;
import com.zalrivo.mobvdt200.widgets.textWacher;

import java.util.ArrayList;
import java.util.List;

public class ShoppingFragment extends Fragment implements OnBottomReachedListener,
        SoftwareSearchContract.SoftwareSearchView {

    /**
     * Both parameters are ignored; each call returns a new fragment with no arguments.
     */
    public static ShoppingFragment newInstance(String param1, String param2) {
        return new ShoppingFragment();
    }

    @Override
    public void stopRefreshing() {
        // Needs the bound views, since swipeToLoadLayout is null until onCreateView binds it.
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void showLoadingError() {
        // Keeps one no-space dialog at a time: one still showing from an earlier error is
        // cancelled before the new one replaces it.
        if (noSpaceDialog != null && noSpaceDialog.isShowing()) {
            noSpaceDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.message);
        builder.setMessage(R.string.no_sdcard_space);
        builder.setPositiveButton(R.string.ok, null);
        // Not cancelable, so only the OK button closes it.
        builder.setCancelable(false);
        noSpaceDialog = builder.create();
        noSpaceDialog.show();
    }

    private static final String TAG = "ShoppingFragment";
    /**
     * The annotated fields below are filled by ButterKnife.bind in onCreateView; vciRemindLayout
     * refers to the same layout_vci_remind view that vciRemindView holds.
     */
    @BindView(R.id.swipe_target)
    RecyclerView mShopRecylerView;
    @BindView(R.id.side_view)
    WaveSideBarView waveSideBarView;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @BindView(R.id.flyt_toolbar_right)
    FrameLayout toolRightLayout;
    @BindView(R.id.rlyt_toolbar)
    RelativeLayout toolLayout;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.searchInput)
    EditText mSearchEdit;

    @BindView(R.id.layout_vci_remind)
    RelativeLayout vciRemindLayout;

    @BindView(R.id.iv_toolbar_right)
    ImageView ivPurChaseCar;
    @BindView(R.id.fake_status_bar)
    View toolbarView;

    /**
     * Found by hand before binding so its click handler can be attached while the view is first
     * inflated.
     */
    private View vciRemindView;


    private ShopRecyclerViewAdapter recyclerAdapter;
    /**
     * Shared with the adapter and the header decoration built in initViews; showFilteredList
     * refills it in place so they keep seeing the same list.
     */
    private List<SoftwareListItemBean> softwareItems;
    /**
     * The same list object is given to the side bar; showGroups refills it and passes it again.
     */
    private List<String> letters;

    private SoftwareSearchContract.SoftwareSearchPresenter presenter;
    private ActionCallback listener;
    private Unbinder unbinder;
    private Context context;
    private View rootView;

    private Dialog noSpaceDialog;
    private MessageDialog upgradeDialog;
    /**
     * Set by broadcasts whose refresh can wait; consumed by onHiddenChanged the next time the
     * fragment is shown.
     */
    private boolean needRefresh = false;
    private NormalDecoration shopDecoration;
    private textWacher searchWatcher;

    //1.在Fragment和Activity建立关联的时候调用
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Logs the name of the lifecycle method being run, read from the current thread's stack
        // trace; the other lifecycle methods log the same way.
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // context is stored only when the host implements ActionCallback, and later registers the
        // receiver and starts activities; any other host makes attaching fail.
        if (context instanceof ActionCallback) {
            this.context = context;
            listener = (ActionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onHomeFragmentOperateListener");
        }
    }

    @Override
    public void setPresenter(SoftwareSearchContract.SoftwareSearchPresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * Only stores the reference; initViews calls the presenter right away, so this must happen
     * before onViewCreated.
     */
    public void bindPresenter(SoftwareSearchContract.SoftwareSearchPresenter presenter) {
        this.presenter = presenter;
    }

    //2.在Fragment创建时回调
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_log_in_out");
        intentFilter.addAction("action_log_out");
        intentFilter.addAction("broadcast_action_order_pay_success");
        intentFilter.addAction("action_notify_dataset_changed");
        intentFilter.addAction("broadcast_action_binded");
        // Registered on the host context, so it keeps receiving from onCreate until onDestroy
        // unregisters it, even while the fragment's view is gone.
        context.registerReceiver(receiver, intentFilter);
    }

    //3.绘制Fragment界面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls, so inflation, the
        // reminder handler and binding run once per fragment instance.
        if (rootView == null) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
            rootView = inflater.inflate(R.layout.fragment_shopping, container, false);
            vciRemindView = rootView.findViewById(R.id.layout_vci_remind);
            vciRemindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without network mode the tap goes to login, whose result leads on to
                    // binding; in network mode with the flag unset it goes straight to binding;
                    // with both set nothing happens.
                    if (!AppConfig.isNetworkMode()) {
                        startLogin();
                    } else if (!AppConfig.isFlagSet()) {
                        startVciBind();
                    }
                }
            });
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        AppUtils.setStatusBarPlaceholderColor(toolbarView, getToolbarColor(), 0);

        toolRightLayout.setVisibility(View.VISIBLE);
        ivPurChaseCar.setImageResource(R.mipmap.purchase_cart_empty);
        mTitle.setText(AppUtils.getStringById(R.string.title_shopping));
        letters = new ArrayList<>();
        softwareItems = new ArrayList<SoftwareListItemBean>();
        recyclerAdapter = new ShopRecyclerViewAdapter(softwareItems);
        NormalDecoration decoration = new NormalDecoration() {
            @Override
            public String getHeaderTitle(int position) {
                // Header titles are the group of the item at that position; a negative,
                // out-of-range or empty-list position gives null, e.g. position 5 with 3 items.
                if (position >= 0 && softwareItems != null && !softwareItems.isEmpty() && position < softwareItems.size()) {
                    return softwareItems.get(position).getMinSaleUnitEntity().getGroup();
                }
                return null;
            }
        };
        final LinearLayoutManager manager = new LinearLayoutManager(context);
        // initViews runs on every onViewCreated while rootView is reused, so the earlier
        // decoration is removed first; otherwise headers would be drawn once per earlier call.
        if (shopDecoration != null) {
            mShopRecylerView.removeItemDecoration(shopDecoration);
        }
        shopDecoration = decoration;
        mShopRecylerView.addItemDecoration(decoration);
        // The layout manager must be a LinearLayoutManager, because the side bar listener casts to
        // it.
        mShopRecylerView.setLayoutManager(manager);
        mShopRecylerView.setAdapter(recyclerAdapter);

        waveSideBarView.setLetters(letters);
        // The fragment itself is passed as the layout's listener, so its own callbacks such as
        // onBottomReached handle the layout's load events.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setSwipeStyle(0);
        // The final drag offset is the refresh header height plus 50 pixels, e.g. a 60 px header
        // gives 110.
        swipeToLoadLayout.setRefreshFinalDragOffset(AppUtils.getDimensionPixelSizeById(R.dimen.refresh_header_height_twitter) + 50);

        recyclerAdapter.setListener(new BaseRecyclerAdapter.SimpleItemListener<SoftwareListItemBean>() {
            @Override
            public void onItemClick(BaseRecyclerAdapter.ViewHolder viewHolder, SoftwareListItemBean softwareListItemBean) {
                // Taps are ignored while MinSaleUnitManager reports a load in progress; child
                // taps, search text and the cart button use the same guard.
                if (MinSaleUnitManager.getInstance().isLoading()) {
                    return;
                }

                MinSaleUnitEntity minSaleUnitEntity = softwareListItemBean.getMinSaleUnitEntity();
                // Items whose multi-language show type is 1 or 2 only raise a toast and never open
                // details.
                if (minSaleUnitEntity != null && (minSaleUnitEntity.getMultiLgShowType() == 2 || minSaleUnitEntity.getMultiLgShowType() == 1)) {
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.current_lg_not_support));
                    return;
                }

                // Details open only when the entity and its code exist; the code string is the
                // only extra passed to SoftInfoActivity.
                if (softwareListItemBean.getMinSaleUnitEntity() != null && softwareListItemBean.getMinSaleUnitEntity().getCode() != null) {
                    Intent intent = new Intent(getActivity(), SoftInfoActivity.class);
                    intent.putExtra("Min_Sale_Unit_Entity", softwareListItemBean.getMinSaleUnitEntity().getCode());
                    startActivity(intent);
                }
            }
        });
        recyclerAdapter.setChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter adapter, View childView, int position) {
                if (MinSaleUnitManager.getInstance().isLoading()) {
                    return;
                }

                // Only the adapter position is passed, so the presenter resolves the item from its
                // own current list.
                presenter.onItemClick(position);
            }
        });

        waveSideBarView.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // indexOfGroup returns -1 when no item has that letter, and then the list stays
                // where it is.
                int position = recyclerAdapter.indexOfGroup(letter);
                if (position != -1) {
                    mShopRecylerView.scrollToPosition(position);
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) mShopRecylerView.getLayoutManager();
                    // An offset of 0 puts the group's first item at the very top, while
                    // scrollToPosition alone only brings it into view.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        updateVciRemind();

        // Same reuse issue as the decoration: the old watcher is removed so one edit is not sent
        // to the presenter several times.
        if (searchWatcher != null) {
            mSearchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new textWacher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (MinSaleUnitManager.getInstance().isLoading()) {
                    return;
                }

                // The whole trimmed box text is sent on every change rather than the changed span,
                // e.g. typing " ab " sends "ab".
                presenter.onFilterChanged(mSearchEdit.getText().toString().trim());
            }
        };
        mSearchEdit.addTextChangedListener(searchWatcher);

        // The list is requested and the spinner shown; the result arrives later through
        // showFilteredList, which stops it.
        presenter.getSoftwareList(); //初始化请求有数据
        swipeToLoadLayout.setRefreshing(true);
    }

    private void updateVciRemind(){
            // The reminder is visible whenever the flag is unset; the login, logout and binding
            // broadcasts call this again.
            int visibility = AppConfig.isFlagSet() ? View.GONE : View.VISIBLE;
            vciRemindLayout.setVisibility(visibility);
    }

    protected int getToolbarColor() {
        return AppUtils.getColorById(R.color.colorPrimary);
    }

    //5.在Activity的onCreate()运行完时回调
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    //7.创建fragment对用户可见
    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on each resume so the icon matches the cart stored for this device id after
        // returning from other screens.
        ivPurChaseCar.setImageResource(ShopCartDao.getInstance().isCartEmpty(AppConfig.getDeviceId()) ? R.mipmap.purchase_cart_empty : R.mipmap.purchase_cart_in);
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // A refresh deferred by a broadcast starts only when the fragment becomes visible, and the
        // flag is cleared so it runs once.
        if (!hidden && needRefresh) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName() + "  startLoadRefresh ");
            swipeToLoadLayout.setRefreshing(true);
            needRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    //10.在Fragment移除UI层次结构时调用
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // Pairs with onCreate: presenter observers are released and the receiver unregistered, so
        // presenter and context must still be set here.
        presenter.releaseObservers();
        context.unregisterReceiver(receiver);
    }

    //12.当Fragment和Activity脱离时回调
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onBottomReached() {
        // Loading more data is left wholly to the presenter.
        presenter.subscribeAndLoad();
    }

    @Override
    public void showFilteredList(final List<SoftwareListItemBean> items) { //刷新数据
        // The spinner stops at once, while the list swap is posted so clear, addAll and
        // notifyDataSetChanged run together on the UI thread; the caller's list is copied into
        // softwareItems, not kept.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                softwareItems.clear();
                softwareItems.addAll(items);
                recyclerAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void showGroups(final List<String> groups) {
        // letters is refilled at once, but the side bar only gets it again in a posted runnable,
        // so it redraws on the UI thread.
        letters.clear();
        letters.addAll(groups);
        waveSideBarView.post(new Runnable() {
            @Override
            public void run() {
                waveSideBarView.setLetters(letters);
            }
        });
    }

    @Override
    public void refreshView() {
        if (recyclerAdapter != null) {
            ((DefaultItemAnimator) mShopRecylerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerAdapter.notifyItemRangeChanged(0, softwareItems.size());
        }
    }

    @Override
    public void showUpgradeChoices(final List<MinSaleUnitEntity> entities, String linkedInfo) {

        // Keeps one upgrade dialog at a time, as with the no-space dialog.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.cancel();
        }

        upgradeDialog = DialogFactory.createButtonDialog(getContext(), AppUtils.getStringById(R.string.message),
                linkedInfo + " " + AppUtils.getStringById(R.string.remind_soft_linked_soft_update_together),
                false, AppUtils.getStringById(R.string.no), AppUtils.getStringById(R.string.yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Yes starts an update for each entity in list order; with a null or empty
                        // list it only closes the dialog.
                        if (presenter != null && entities != null && !entities.isEmpty()) {
                            for (MinSaleUnitEntity entity : entities) {
                                presenter.startUpdate(entity);
                            }
                        }

                        upgradeDialog.dismiss();
                    }
                });

        upgradeDialog.show();
    }

    @OnClick(R.id.iv_toolbar_right)
    public void OnClick(View v) {
        if (MinSaleUnitManager.getInstance().isLoading()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_toolbar_right:
                // The cart opens only when handleLoginRequired returns false, that is, in network
                // mode with the flag set.
                if (handleLoginRequired()) {
                    return;
                }
                startActivity(new Intent(getActivity(), ShopCartActivity.class));
                break;
        }
    }

    /**
     * Returns true when it sent the user elsewhere: to login when not in network mode, or to a
     * bind prompt when the flag is unset; the prompt's cancel button has no handler.
     */
    private boolean handleLoginRequired() {
        if (!AppConfig.isNetworkMode()) {
            Intent intent = new Intent(getActivity(), UserLoginActivity.class);
            intent.putExtra("key_after_log_in_refresh_right_now", true);
            startActivity(intent);
            return true;
        } else if (!AppConfig.isFlagSet()){
            DialogFactory.newTwoButtonBuilder(getActivity(),
                    getString(R.string.vci_need_bind),
                    getString(R.string.shop_after_vci_bind),
                    getString(R.string.bind_vci),
                    getString(R.string.cancel),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startVciBind();
                        }
                    }, null).show();
            return true;
        }

        return false;
    }

    private void startVciBind() {
        startActivity(new Intent(context, VciBindUpgradeActivity.class));
    }

    private void startLogin() {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("login_from", "login_from_shopping_bind_vci");
        intent.putExtra("key_after_log_in_refresh_right_now", true);
        // Request code 0 is matched in onActivityResult, so a successful login goes straight on to
        // VCI binding.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    startVciBind();
                }
                break;
        }
    }

    /**
     * Login and logout update the reminder: a login refreshes at once only if its sender asked for
     * it, and otherwise it and a logout defer through needRefresh. A payment refreshes at once, a
     * data change only redraws the current rows, and binding only updates the reminder.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a null action is ignored.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("broadcast_action_log_in_out")) {
                        updateVciRemind();
                        if (intent.getBooleanExtra("key_after_log_in_refresh_right_now", false)) {
                            swipeToLoadLayout.setRefreshing(true);
                        } else {
                            needRefresh = true;
                        }
                    } else if (action.equals("action_log_out")) {
                        updateVciRemind();
                        needRefresh = true;
                    } else if (action.equals("broadcast_action_order_pay_success")) {
                        swipeToLoadLayout.setRefreshing(true);
                    } else if (action.equals("action_notify_dataset_changed")) {
                        if (recyclerAdapter != null) {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    } else if (action.equals("broadcast_action_binded")) {
                        updateVciRemind();
                    }
                }
            }
        }
    };
}
