/*
 * Shows the home screen of the diagnostic app: a list of installed software with a header of
 * banner and shortcut buttons, an "add" footer, pull-to-refresh, and a title bar that fades in as
 * the header scrolls away. A presenter bound through setPresenter supplies the data and decisions,
 * and this fragment is its view. The presenter calls back into showFilteredList, showSoftwareList
 * and the show* dialog methods, while list clicks, refresh pulls and broadcasts are passed to the
 * presenter. The host context must implement ActionCallback: the footer button calls its onCancel,
 * and each finished load calls its onConfirm while no VCI is connected. A broadcast receiver lives
 * from onCreate to onDestroy and triggers reloads, and the presenter must be bound before
 * refreshData or onDestroy run.
 */
package com.zalrivo.mobvdt200.fragment.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalrivo.basewidget.convenientbanner.BannerController;
import com.zalrivo.basewidget.convenientbanner.BannerHelper;
import com.zalrivo.basewidget.convenientbanner.ConvenientBanner;
import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.basewidget.swipetoloadlayout.OnBottomReachedListener;
import com.zalrivo.basewidget.swipetoloadlayout.SwipeStateListener;
import com.zalrivo.basewidget.swipetoloadlayout.SwipeToLoadLayout;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.common.task.TaskManager;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.MinSaleSearchActivity;
import com.zalrivo.mobvdt200.adapter.SoftwareListAdapter;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.bean.ToDiagnoseParameterBean;
import com.zalrivo.mobvdt200.callback.ActionCallback;
import com.zalrivo.mobvdt200.diaghistory.HistoryRecordActivity;
import com.zalrivo.mobvdt200.diagservice.ServiceActivity;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.fragment.banner.BannerFragment;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareListContract;
import com.zalrivo.mobvdt200.jnilibs.bluetooth.BluetoothUtil;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.vcimanage.VciConnectActivity;
import com.zalrivo.mobvdt200.widgets.RefreshHeaderView;
import com.zalrivo.mobvdt200.widgets.VciConnectStateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, item-click, bottom-reached and adapter-action listener and the
 * SoftwareListView of the contract, so every user event and presenter callback passes through the
 * methods below.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        OnBottomReachedListener,
        SoftwareListAdapter.OnItemActionListener,
        SoftwareListContract.SoftwareListView {

    /**
     * Three ways of painting the title bar that updateTitleByScroll chooses between; the
     * titleAlphaListener field below implements it for this fragment.
     */
    public interface TitleAlphaListener {
        public void setTitleAlpha(int alpha);
        public void resetTitle();
        public void showWhiteTitle();
    }

    /**
     * Because this is true, every lifecycle method below writes a log line.
     */
    private final static boolean DEBUG = true;
    private final static String TAG = "HomeFragment";
    /**
     * Gates the long-press on the logo in initViews that copies the app database to a debug
     * directory.
     */
    private final static boolean EDITABLE = true;
    /**
     * Set in onAttach and never cleared; used to register and unregister the receiver, build
     * dialogs and start activities.
     */
    private Context context;
    /**
     * The host cast in onAttach and cleared in onDetach, which is why every use checks it for
     * null.
     */
    private ActionCallback operateListener;
    private SoftwareListContract.SoftwareListPresenter presenter;
    /**software list relative**/
    private TextView diagnoseCountView;
    private SoftwareListAdapter adapter;
    /**
     * Last list handed over by the presenter; the delayed runnable in showFilteredList reads this
     * field, not its argument.
     */
    ArrayList<SoftwareListItemBean> softwareList;
    /**
     * Shared by showDetail, showDeleteDialog and showUpgradeChoices; each cancels a showing dialog
     * before replacing it, so at most one of them is open.
     */
    private MessageDialog confirmDialog;

    /**
     * Makes checkBluetooth run only once, after the first showFilteredList of this fragment
     * instance.
     */
    private boolean initialChecked = false;
    /**
     * Set by the login/logout broadcasts and consumed in onHiddenChanged when the fragment is
     * shown again.
     */
    private boolean reloadPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy with the same context, so it can fire
     * while the view is destroyed. refreshData needs the presenter and does nothing while the swipe
     * layout is unbound. Login and logout also mark a reload for when the fragment is shown. Payment and
     * binding only refresh now, and the dataset-changed action only redraws the current rows.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if(action != null) {
                    if(action.equals("broadcast_action_log_in_out") || action.equals("action_log_out")) {
                        reloadPending = true;
                        refreshData();
                    } else if(action.equals("broadcast_action_order_pay_success")) {
                        refreshData();
                    } else if(action.equals("action_notify_dataset_changed")) {
                        // The receiver is registered in onCreate but the adapter is made in
                        // onCreateView, so it can be null here.
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if(action.equals("broadcast_action_binded")) {
                        refreshData();
                    }
                }
            }
        }
    };
    /**
     * ******************************************************************************
     * ******************************************************************************
     * ******************************* UI elements **********************************
     * ******************************************************************************
     * ******************************************************************************
     */
    private int statusBarHeight;
    /**
     * Sticky copy of the header's button row inside the fragment layout; it is visible only in
     * title states 2 and 3.
     */
    @BindView(R.id.ll_items1)
    LinearLayout lLStick;
    @BindView(R.id.swipe_target)
    ListView mMainListView;
    /**
     * Last state reported by the list's scroll listener; onScroll ignores events while this is
     * idle.
     */
    private int scrollState;
    private View listHeaderView;


    @BindView(R.id.swipe_refresh_header)
    RefreshHeaderView refreshHeaderView;
    private TextView noSoftwareView;
    private ConvenientBanner convenientBanner;

    @BindView(R.id.ib_home_search1)
    ImageButton searchBtn1;
    private ImageButton searchButton;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    private ImageButton addButton;

    /**
     * One of six values, 0..5, chosen in updateTitleByScroll. Values 3..5 mirror 2..0 but are used
     * while swipeToLoadLayout.isRefreshing() is true. onPrepare sets it back to 0.
     */
    private int titleState = 0;

    /**
     * Uses titleLayout and ivLogo, which ButterKnife binds, so these calls are only valid between
     * onCreateView and onDestroyView.
     */
    private TitleAlphaListener titleAlphaListener = new TitleAlphaListener() {
        @Override
        public void setTitleAlpha(int alpha) {
            // The alpha (0..255) is applied over a fixed blue; 0 is fully clear and 255 fully
            // opaque, so 128 gives a half-transparent bar.
            int alphaColor = Color.argb(alpha, 0x54, 0xa0, 0xf9);
            titleLayout.setBackgroundColor(alphaColor);
        }

        @Override
        public void resetTitle() {
            ivLogo.setBackgroundResource(R.mipmap.logo_title);
            // Alpha 0 makes the bar fully transparent so the banner shows through it, and the logo
            // goes back to its default image.
            int defaultColor = Color.argb(0, 0x54, 0xa0, 0xf9);
            titleLayout.setBackgroundColor(defaultColor);
        }

        @Override
        public void showWhiteTitle() {
            // onPrepare and onBottomReached can leave the title invisible, so the solid title
            // makes it visible first.
            if (titleLayout.getVisibility() != View.VISIBLE) titleLayout.setVisibility(View.VISIBLE);
            ivLogo.setBackgroundResource(R.mipmap.logo_title_white);
            titleLayout.setBackgroundColor(AppUtils.getColorById(R.color.basewidget_colorPrimary));
        }
    };

    /**
     * The annotation binds the "1" ids from the fragment layout (the sticky row and top search
     * button); the plain ids live in the list header and are wired by hand in initViews, so both
     * sets meet in this switch.
     */
    @OnClick({
            R.id.ib_item_obd1,
            R.id.ib_item_service1,
            R.id.ib_item_history1,
            R.id.ib_home_search1,
    })
    @Override
    public void onClick(View v) {
        // While MinSaleUnitManager is loading, every shortcut click is ignored.
        if (MinSaleUnitManager.getInstance().isLoading()) return;
        switch (v.getId()) {
            case R.id.ib_item_obd:
            case R.id.ib_item_obd1:
                if (!clickLocked) {   // guard against repeated taps
                    // The diagnose shortcut looks up one fixed unit by soft code; if it is
                    // missing, a toast is shown and the lock stays off so a later tap can retry.
                    MinSaleUnitEntity msu =  MinSaleUnitManager.getInstance().findBySoftCode("and201711100711000028b41118");
                    if (msu == null) {
                        ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.nodata));
                        return;
                    }
                    // The lock is taken only after the unit is found and before entering, so quick
                    // repeat taps within the next second do nothing.
                    clickLocked = true;

                    // The presenter is cast to DiagnoseLauncher.PrepareEnterListener, so the bound
                    // presenter must implement that interface or this throws ClassCastException.
                    DiagnoseLauncher.getInstance().enter(
                            new ToDiagnoseParameterBean(getActivity(), msu, "", 0, LanguageManager.getCurrentLanguage(), (DiagnoseLauncher.PrepareEnterListener) presenter)
                    );

                    //unlock the button after a second
                    AppUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLocked = false;
                        }
                    }, 1000);
                }
                break;
            case R.id.ib_item_service:
            case R.id.ib_item_service1:
                openService();
                break;
            case R.id.ib_item_history:
            case R.id.ib_item_history1:
                openHistory();
                break;
            case R.id.ib_home_search:
            case R.id.ib_home_search1:
                startActivity(new Intent(getActivity(), MinSaleSearchActivity.class));
                break;

        }
    }
    /**
     * Built in checkBluetooth; both of its buttons dismiss it through this field.
     */
    private MessageDialog tipDialog = null;

    /**
     * ******************************************************************************
     * ******************************************************************************
     * ************************** Fragment life cycle *******************************
     * ******************************************************************************
     * ******************************************************************************
     */
    /*
    fragment call life cycle:
    attach -> create -> createView -> activityCreate -> start -> resume -> pause -> stop -> destroyView -> destroy -> detach
     */
    @Override
    public void setPresenter(SoftwareListContract.SoftwareListPresenter presenter) {
        // Only stores the presenter; no data is requested until refreshData or onBottomReached.
        this.bindPresenter(presenter);
    }

    /**
     * Stores the presenter without a null check and logs a method name taken from the current
     * stack trace.
     */
    public void bindPresenter(SoftwareListContract.SoftwareListPresenter p) {
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName() + " presenter=" + p);
        }
        this.presenter = p;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        if (context instanceof ActionCallback) {
            this.operateListener = (ActionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onHomeFragmentOperateListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }

        // The five actions match the branches of statusReceiver; registration uses the attached
        // context, and onDestroy unregisters with the same one.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("broadcast_action_log_in_out");
        iFilter.addAction("action_log_out");
        iFilter.addAction("broadcast_action_order_pay_success");
        iFilter.addAction("action_notify_dataset_changed");
        iFilter.addAction("broadcast_action_binded");
        context.registerReceiver(statusReceiver, iFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews(rootView);
        return rootView;
    }
    Unbinder unbinder;

    @BindView(R.id.title_layout)
    ConstraintLayout titleLayout;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.iv_vci_status)
    VciConnectStateImageView ivVciStatus;
    @BindView(R.id.tv_notice_nosoftware1)
    TextView tv_notice_nosoftware1;
    @BindView(R.id.tv_diagnose_count1)
    TextView tv_diagnose_count1;

    /**
     * Order matters: the refresh layout is set up first, then the header is inflated, its banner
     * built, and the header added before the footer and adapter are set. The header is inflated
     * with no parent so the list can own it.
     */
    private void initViews(View rootView) {
        initRefreshLayout();
        listHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_list_header,null);
        searchButton = (ImageButton) listHeaderView.findViewById(R.id.ib_home_search);
        searchButton.setOnClickListener(this);
        searchBtn1.setOnClickListener(this);
        initBanner(listHeaderView); //banner
        mMainListView.addHeaderView(listHeaderView);

        // The footer is a plain full-width, wrap-height button whose click goes to the host's
        // onCancel.
        addButton = new ImageButton(context);
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addButton.setLayoutParams(footerParams);
        addButton.setBackgroundResource(R.color.common_white_color);
        addButton.setImageDrawable(AppUtils.getDrawableById(R.drawable.selector_ib_add_software));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) operateListener.onCancel();
            }
        });
        mMainListView.addFooterView(addButton);
        mMainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                HomeFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Title updates are skipped while idle and while the pull-to-refresh swipe or its
                // return animation runs, so pulling down does not recolor the title.
                if (scrollState == SCROLL_STATE_IDLE
                        || swipeToLoadLayout.isSwipingToRefresh() || swipeToLoadLayout.isRefreshReturning()) return;
                updateTitleByScroll();
            }
        });

        // Fragment fields outlive the view, so the adapter is made once and attached again to each
        // new ListView.
        if (adapter == null) {
            adapter = new SoftwareListAdapter(context);
            adapter.setListener(this);
        }
        mMainListView.setAdapter(adapter);
        mMainListView.setOnItemClickListener(this);

        // Each view creation inflates a new titleLayout, so the status bar height is added to its
        // top padding once per layout.
        statusBarHeight = AppUtils.getStatusBarHeight();
        //statusBar height
        titleLayout.setPadding(titleLayout.getPaddingLeft(),
                titleLayout.getPaddingTop() + statusBarHeight,
                titleLayout.getPaddingRight(),
                titleLayout.getPaddingBottom());
        //Diag
        ImageButton diagnoseButton = (ImageButton) listHeaderView.findViewById(R.id.ib_item_obd);
        ImageButton serviceButton = (ImageButton) listHeaderView.findViewById(R.id.ib_item_service);
        ImageButton historyButton = (ImageButton) listHeaderView.findViewById(R.id.ib_item_history);
        diagnoseCountView = (TextView) listHeaderView.findViewById(R.id.tv_diagnose_count);
        noSoftwareView = (TextView) listHeaderView.findViewById(R.id.tv_notice_nosoftware);
        diagnoseButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        if (EDITABLE) {
            // long press on the logo copies the database into the debug directory
            ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The copy target is dbDebugDir joined directly to the file name, so
                    // dbDebugDir has to end with a path separator.
                    String src = context.getDatabasePath(MobVdtApplication.DB_NAME).getPath();
                    String dest = ScanDataChecker.dbDebugDir + MobVdtApplication.DB_NAME;
                    if (FileUtils.copyFile(src, dest)) {
                        ToastManager.getInstance().showShortToast("copy " + src + " into " + dest + " success");
                    } else {
                        ToastManager.getInstance().showShortToast("copy failed !");
                    }
                    // Returning true consumes the long press so no click follows it.
                    return true;

                }
            });
        }
    }

    /**
     * Picks a title state from how far the header has scrolled up. With banner 600 px and title
     * 150 px, alphaDistance is 450: a header top above -300 gives state 0 (clear), a top from -450
     * to -300 gives state 1 (fading), and a top below -450 gives state 2 (solid, sticky row
     * shown). States 3..5 are used instead while refreshing.
     */
    private void updateTitleByScroll() {
        int headerViewTop = listHeaderView.getTop();
        if (convenientBanner == null || titleLayout == null) return;
        int bannerHeight = convenientBanner.getMeasuredHeight();
        int titleHeight = titleLayout.getMeasuredHeight();
        int alphaDistance = bannerHeight - titleHeight;

        int state;
        // titleHeight - bannerHeight equals -alphaDistance, so this tests whether the header has
        // scrolled past the whole fade distance.
        if (titleHeight - bannerHeight > headerViewTop) {
            state = swipeToLoadLayout.isRefreshing() ? 3 : 2;
        } else if (headerViewTop > titleHeight - alphaDistance) {
            state = swipeToLoadLayout.isRefreshing() ? 5 : 0;
        } else {
            state = swipeToLoadLayout.isRefreshing() ? 4 : 1;
        }

        // States 1 and 4 are applied on every call because their alpha changes as the list moves;
        // other states are applied only when they change.
        if (titleState != state || state == 1 || state == 4) {
            if (titleState != state) {
                // Entering a refreshing state moves the title down by a top margin equal to the
                // list's top; leaving it animates the margin back to 0.
                if (titleState < 3 && state > 2) {
                    int marginTopDest = mMainListView.getTop();
                    LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) titleLayout.getLayoutParams());
                    lp.setMargins(0, marginTopDest, 0, 0);
                    titleLayout.requestLayout();
                } else if (state < 3 && titleState > 2) {
                    resetTitleMargin();
                }
            }
            switch (state) {
                case 0:
                    titleAlphaListener.resetTitle();
                    break;
                case 1:
                    // The fade covers the last titleHeight pixels: with title 150 and
                    // alphaDistance 450, a top of -300 gives 0, -375 gives 127 and -450 gives 255.
                    int alpha = ((titleHeight - alphaDistance - headerViewTop) * 255) / titleHeight;
                    titleAlphaListener.setTitleAlpha(alpha);
                    break;
                case 2:
                    titleAlphaListener.showWhiteTitle();
                    break;
                case 3:
                    titleAlphaListener.showWhiteTitle();
                    break;
                case 4:
                    alpha = ((titleHeight - alphaDistance - headerViewTop) * 255) / titleHeight;
                    titleAlphaListener.setTitleAlpha(alpha);
                    break;
                case 5:
                    titleAlphaListener.resetTitle();
                    break;
            }
            titleState = state;
        }
        // Runs on every call, even when the state did not change, so the sticky row always follows
        // the current state.
        lLStick.setVisibility(state != 2 && state != 3 ? View.GONE : View.VISIBLE);
    }

    /**
     * Animates the title's top margin from its current value to 0 over 150 ms, asking for layout
     * on each frame; it is used when a refreshing state ends and when a refresh completes.
     */
    private void resetTitleMargin() {
        int current = ((LinearLayout.LayoutParams) titleLayout.getLayoutParams()).topMargin;
        ValueAnimator marginAnim = ValueAnimator.ofInt(current, 0);
        marginAnim.setDuration(150);
        marginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt produces Integer values, so the cast unboxes each animated margin.
                int dest = (int) valueAnimator.getAnimatedValue();
                ((LinearLayout.LayoutParams) titleLayout.getLayoutParams()).setMargins(0, dest, 0, 0);
                titleLayout.requestLayout();
            }
        });
        marginAnim.start();
    }

    private void initRefreshLayout() {
        // Passes this fragment as the layout's refresh listener.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setSwipeStyle(3);
        // The furthest drag is the refresh header height plus 50 pixels.
        swipeToLoadLayout.setRefreshFinalDragOffset(AppUtils.getDimensionPixelSizeById(R.dimen.refresh_header_height_twitter) + 50);

        refreshHeaderView.setOnSwipeTriggerListener(new SwipeStateListener() {
            @Override
            public void onPrepare() {
                titleLayout.setVisibility(View.INVISIBLE);
                lLStick.setVisibility(View.GONE);

                titleState = 0;
            }

            @Override
            public void onMove(int progress, boolean isComplete, boolean automatic) {
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onComplete() {
                // When a refresh completes, any margin added while refreshing is animated back to
                // 0.
                resetTitleMargin();
            }

            @Override
            public void onReset() {
                // After the refresh header resets, the title hidden in onPrepare is shown again.
                titleLayout.setVisibility(View.VISIBLE);
            }
        });
        swipeToLoadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below leaves every touch to the layout; only ACTION_UP does any
                // work.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        int toTop = listHeaderView.getTop();
                        // On release, the title hidden by onPrepare is shown again if no swipe is
                        // running and the header sits at the very top.
                        if (swipeToLoadLayout.isIdle() && toTop == 0) {
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private BannerHelper bannerHelper;
    private BannerController bannerController;
    /**
     * The banner helper is given mode 2 with auto-play off, and the controller loads a
     * BannerFragment through TaskManager; onResume resumes this helper.
     */
    private void initBanner(View rootView) {
        convenientBanner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
        bannerHelper = new BannerHelper(getActivity(), rootView, convenientBanner);
        bannerHelper.setMode(2);
        bannerHelper.setAutoPlay(false);
        bannerController = new BannerController(TaskManager.getInstance(), bannerHelper);
        bannerController.load(new BannerFragment(getActivity()), "");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // bannerHelper stays null until the first onCreateView, so a resume before that skips it.
        if (bannerHelper != null) {
            bannerHelper.resume();
        }
    }

    /**
     * Requires a bound presenter. Does nothing while the view is unbound. The spinner stays on
     * until showFilteredList or stopRefreshing turns it off.
     */
    public void refreshData() {
        if (swipeToLoadLayout == null) return;
        // The presenter is asked to refresh before the spinner starts; a null presenter throws
        // here.
        presenter.refresh();
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // Pausing is forwarded to the presenter only when one is bound.
        if (presenter != null) presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        if (!hidden) {
            if (reloadPending) {
                if (DEBUG) {
                    Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName() + "  startLoadRefresh ");
                }
                refreshData();
                // The flag is cleared whether or not refreshData reached the presenter.
                reloadPending = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife's unbind nulls the bound views, which is what the null checks in refreshData
        // and in showFilteredList's runnable rely on.
        if (unbinder != null) unbinder.unbind();
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // Requires a bound presenter; its observers are released, then the receiver registered in
        // onCreate is removed with the same context.
        presenter.releaseObservers();
        context.unregisterReceiver(statusReceiver);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Only the host listener is cleared; context keeps its value.
        operateListener = null;

        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
    }

    @Override
    public void showFilteredList(final ArrayList<SoftwareListItemBean> list) {
        softwareList = list;
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed during the 300 ms delay; titleLayout is then null and
                // the update is skipped.
                if (titleLayout == null) return;
                titleLayout.setVisibility(View.VISIBLE);
                if (softwareList != null && !softwareList.isEmpty()) {
                    diagnoseCountView.setVisibility(View.VISIBLE);
                    // A list of 3 items shows "(3)" in both the header and the sticky row.
                    diagnoseCountView.setText("(" + softwareList.size() + ")");
                    noSoftwareView.setVisibility(View.GONE);
                    tv_diagnose_count1.setVisibility(View.VISIBLE);
                    tv_diagnose_count1.setText("(" + softwareList.size() + ")");
                    tv_notice_nosoftware1.setVisibility(View.GONE);
                } else {
                    diagnoseCountView.setText("(0)");
                    diagnoseCountView.setVisibility(View.GONE);
                    noSoftwareView.setVisibility(View.VISIBLE);
                    tv_diagnose_count1.setText("(0)");
                    tv_diagnose_count1.setVisibility(View.GONE);
                    tv_notice_nosoftware1.setVisibility(View.VISIBLE);
                }
                // A null list takes the empty branch above and leaves the adapter's rows as they
                // were.
                if (adapter != null && softwareList != null) {
                    adapter.setData(softwareList);
                    adapter.notifyDataSetChanged();
                }
                if (!initialChecked) {
                    initialChecked = true;
                    checkBluetooth();
                }
                // Runs after every load, not just the first, whenever the VCI is not connected.
                if (!VciForJni.isVciConnected()) {
                    if (operateListener != null) operateListener.onConfirm();
                }
            }
        }, 300);

    }

    @Override
    public void showSoftwareList(ArrayList<SoftwareListItemBean> list) {
        softwareList = list;
        if (adapter != null && softwareList != null) {
            adapter.setData(softwareList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void stopRefreshing() {
        // Turns the spinner off when a refresh ends without a new filtered list.
        swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * Returns true when Bluetooth is on; otherwise it builds and shows a tip dialog (when context
     * is set) and returns false.
     */
    public boolean checkBluetooth (){
        boolean ret = true;
        if (!BluetoothUtil.getInstance().isBluetoothEnable()) {
            tipDialog = DialogFactory.createButtonDialog(context, AppUtils.getStringById(R.string.basewidget_dialog_title_tip),
                    AppUtils.getStringById(R.string.bluetooth_not_open_tip),
                    true,
                    AppUtils.getStringById(R.string.cancel),
                    AppUtils.getStringById(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {//confirm
                        @Override
                        public void onClick(View v) {
                            // Below API 21 the confirm button goes straight to VciConnectActivity;
                            // from API 21 it asks the system to enable Bluetooth under request
                            // code 4096, unless Bluetooth was turned on meanwhile.
                            if (Build.VERSION.SDK_INT < 21) {
                                openVciConnect();
                            } else {
                                if (!BluetoothUtil.getInstance().isBluetoothEnable()) {
                                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    // Started from the fragment so the result returns to this
                                    // fragment's onActivityResult.
                                    startActivityForResult(enableIntent, 4096);
                                } else {
                                    openVciConnect();
                                }
                            }
                            tipDialog.dismiss();
                        }
                    });
            if(context !=null) {
                tipDialog.displayDialog(context);
            }
            ret = false;
        }
        return ret;
    }

    public void openVciConnect() {

        if (context != null) {
            Intent intent = new Intent(context, VciConnectActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted enable request with code 4096 opens the VCI connect screen.
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK) {
            openVciConnect();
        }
    }

    @Override
    public void onBottomReached() {
        if (DEBUG) {
            Log.i(TAG, "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // The title is hidden when the bottom is reached, and the presenter is started if one is
        // bound.
        titleLayout.setVisibility(View.INVISIBLE);
        if (presenter != null) {
            presenter.start();
        } else {
            Log.e(TAG, "ERROR: Home mPresenter == null");
        }
    }

    @Override
    public void onItemAction(int action, int position) {
        if (MinSaleUnitManager.getInstance().isLoading()) return;
        if (presenter != null) {
            presenter.onItemClick(action, position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (MinSaleUnitManager.getInstance().isLoading()) return;
        // The parent's adapter wraps SoftwareListAdapter with the header and footer, whose
        // positions give an id of -1 and are dropped below; other rows pass their item id, not the
        // raw position, with action 0.
        int index = (int)parent.getAdapter().getItemId(position);
        if (index < 0) return;
        if (presenter != null) {
            presenter.onItemClick(0, index);
        }
    }

    @Override
    public void showDetail(final MinSaleUnitEntity msu) {
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.cancel();
        confirmDialog = DialogFactory.createButtonDialog(getContext(),
                AppUtils.getStringById(R.string.message),
                AppUtils.getStringById(R.string.remind_soft_not_installed),
                false,
                AppUtils.getStringById(R.string.no),
                AppUtils.getStringById(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                },
                new View.OnClickListener() {//confirm
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.onInstallClick(msu);
                        }
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    public void showUpdateTask(MinSaleUnitEntity msu) {
        // A short toast replaces any dialog while an update is unfinished.
        ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.soft_updateUnfinishedCanntRun));
    }

    @Override
    public void showUninstallDialog(MinSaleUnitEntity msu) {
        // Despite the name, only a toast that a download is running is shown.
        ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.remind_is_downloading));
    }

    @Override
    public void showDownloadDialog(MinSaleUnitEntity msu) {
        // Only logs; msu must be non-null because its name is read.
        Log.e(TAG, "msu=" + msu.getName() + "  本地信息错误，安装包可能有问题");
    }

    @Override
    public void showPauseDialog(MinSaleUnitEntity msu) {
        // A toast is shown while updating; nothing is paused here.
        ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.soft_updatingCanntRun));
    }

    @Override
    public void showDeleteDialog(MinSaleUnitEntity msu) {
        // Builds the message from the other units of the same group that are installing, names
        // joined with a space, e.g. "A B ", excluding msu itself by code.
        List<MinSaleUnitEntity> linklist = MinSaleUnitManager.getInstance().getSameGroup(msu);
        StringBuilder linkSoft= new StringBuilder();
        if (linklist != null && !linklist.isEmpty()) {
            for (MinSaleUnitEntity linkMsu : linklist) {
                if (!linkMsu.getCode().equals(msu.getCode()) && linkMsu.isInstalling()) {
                    SoftInfoEntity softInfoEntity = linkMsu.getSoftEntity();
                    if (softInfoEntity != null) {
                        SoftLanguageInfoEntity softLgInfo = softInfoEntity.getSoftLgInfo();
                        if (softLgInfo != null) {
                            linkSoft.append(softLgInfo.getName()).append(" ");
                        }
                    }
                }
            }
        }
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.cancel();
        // The dialog has only an OK button; the cancel slot gets no text and no listener.
        confirmDialog = DialogFactory.createButtonDialog(getContext(),
                AppUtils.getStringById(R.string.message),
                AppUtils.getStringWithArgs(R.string.soft_updateLinkedInstallingCanntRun, linkSoft.toString()),
                true,
                null,
                AppUtils.getStringById(R.string.ok), null,
                new View.OnClickListener() {//confirm
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    public void showUpgradeChoices(final MinSaleUnitEntity entity,
                                   final List<MinSaleUnitEntity> linkedUnits,
                                   String linkedNames) {
        // On yes, the chosen unit is updated first and then each linked unit in list order; with
        // no presenter bound nothing is started.
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.cancel();
        confirmDialog = DialogFactory.createButtonDialog(getContext(),
                AppUtils.getStringById(R.string.message),
                linkedNames + " " + AppUtils.getStringById(R.string.remind_soft_linked_soft_update_together),
                false,
                AppUtils.getStringById(R.string.no),
                AppUtils.getStringById(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                },
                new View.OnClickListener() {//confirm
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.startUpdate(entity);
                            // also update the linked units
                            if (linkedUnits != null && !linkedUnits.isEmpty()) {
                                for (MinSaleUnitEntity linkedUnit : linkedUnits) {
                                    presenter.startUpdate(linkedUnit);
                                }
                            }
                        }
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    public void showLoadingError() {
        if (spaceDialog != null && spaceDialog.isShowing()) spaceDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.message);
        builder.setMessage(R.string.no_sdcard_space);
        builder.setPositiveButton(R.string.ok, null);
        builder.setCancelable(false);
        spaceDialog = builder.create();
        spaceDialog.show();
    }

    @Override
    public void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private Dialog spaceDialog;

    /**
     * Service and history screens are started from the host context, so nothing opens while
     * context is null.
     */
    private void openService() {
        if (context != null) {
            Intent intent = new Intent(context, ServiceActivity.class);
            context.startActivity(intent);
        }
    }

    private void openHistory() {
        if (context != null) {
            Intent intent = new Intent(context, HistoryRecordActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Set and cleared by the diagnose shortcut in onClick; the delayed reset runs on the main
     * handler.
     */
    private boolean clickLocked = false;
    @SuppressWarnings("all")
    private volatile boolean loading = false;

    /**
     * Both parameters are ignored; the new fragment has no presenter until setPresenter is called.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        return new HomeFragment();
    }
}
