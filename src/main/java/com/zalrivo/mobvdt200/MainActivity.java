/*
 * Hosts three tabs behind a bottom navigation bar, building each tab's fragment and presenter on
 * first selection and then hiding and showing them by tag. On create it asks for storage
 * permission. Once permission is held it starts a one-time scan-data check, whose start and end
 * callbacks pass through mainHandler to show a touch-blocking overlay, lock the navigation and
 * refresh the home tab afterwards. It also binds VCIConnectCheckService to start its monitoring.
 * One receiver updates the me-tab icon on login changes and can answer Bluetooth pairing requests
 * with a PIN. Back must be pressed twice within two seconds to close the database and finish.
 */
package com.zalrivo.mobvdt200;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zalrivo.common.task.TaskManager;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.base.BaseActivityImmersive;
import com.zalrivo.mobvdt200.callback.ActionCallback;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.fragment.controller.EmptyPresenterImpl;
import com.zalrivo.mobvdt200.fragment.controller.SoftwareListPresenterImpl;
import com.zalrivo.mobvdt200.fragment.controller.SoftwareSearchPresenterImpl;
import com.zalrivo.mobvdt200.fragment.presenter.EmptyContract;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareListContract;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareSearchContract;
import com.zalrivo.mobvdt200.fragment.view.HomeFragment;
import com.zalrivo.mobvdt200.fragment.view.ShoppingFragment;
import com.zalrivo.mobvdt200.fragment.view.UserCenterFragment;
import com.zalrivo.mobvdt200.jnilibs.bluetooth.BluetoothUtil;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.CheckScanDataUseCase;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main entry Activity, responsible for the bottom navigation bar and Fragment switching
 */
public class MainActivity extends BaseActivityImmersive implements ActionCallback, ScanDataChecker.CheckListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = MainActivity.class.getSimpleName();

    private BottomNavigationView mBottomNavigation;

    private View initDataView;

    private ServiceConnection serviceConnection;

    /**
     * Built when the activity object is constructed, so its messages are handled on the main
     * thread; onCheckStart and onCheckEnd post here so the view changes below run on that thread.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 marks the check's start, 1 its end, and 2 arrives 500 ms after 1 to take
            // the overlay down.
            switch (msg.what) {
                case 0:
                    Logger.info(TAG, "check scan data -- Start");
                    initDataView.setVisibility(View.VISIBLE);
                    setNavigationEnabled(false);
                    break;
                case 1:
                    Logger.info(TAG, "check scan data -- Done");
                    // The overlay stays up for half a second after the check ends before message 2
                    // clears it, e.g. end at t and removal at t + 500 ms.
                    sendEmptyMessageDelayed(2, 500);
                    break;
                case 2:
                    setNavigationEnabled(true);
                    initDataView.setVisibility(View.GONE);
                    // The home tab reloads only after the scan-data check has ended.
                    refreshHomeFragment();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver broadcastReceiver;

    private VCIConnectCheckService vciConnectService;
    private boolean isServiceBound;

    private View contentContainer;

    /**
     * -1 means no tab has been shown yet; otherwise this holds the menu id of the visible tab,
     * whose decimal string is also that fragment's tag.
     */
    private int mLastBottomNavSelectId = -1;

    private FragmentManager mSupportFragmentManager;
    /**
     * Each view and presenter pair is created together on first selection of its tab and kept for
     * the activity's life, so later switches reuse the same fragment instance.
     */
    private SoftwareListContract.SoftwareListView homeView;
    private SoftwareListContract.SoftwareListPresenter homePresenter;
    private SoftwareSearchContract.SoftwareSearchView shoppingView;
    private SoftwareSearchContract.SoftwareSearchPresenter shoppingPresenter;
    private EmptyContract.EmptyView userCenterView;
    private EmptyContract.EmptyPresenter userCenterPresenter;

    private boolean isPermissionGranted = true;
    /**
     * Keeps the check from being queued twice, since both requestStoragePermission and
     * onPermissionsGranted call startDataInit.
     */
    private boolean isDataInitStarted = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        initDataView = findViewById(R.id.ll_init_data);
        contentContainer = findViewById(R.id.subcontent_container);
        mSupportFragmentManager = getSupportFragmentManager();
        mBottomNavigation = findViewById(R.id.navigation);
        mBottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // A null tint list keeps the icons' own colors.
        mBottomNavigation.setItemIconTintList(null);

        // Sets the me-tab icon from the current network mode before any login broadcast arrives.
        refreshLoginState();

        // Swallow touches while the init data view is shown
        initDataView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switchFragment(item.getItemId());
            return true;
        }
    };

    /**
     * Switch Fragment
     */
    private void switchFragment(int selectId) {
        // Reselecting the visible tab is a no-op, so no transaction is built for it.
        if (mLastBottomNavSelectId == selectId) {
            return;
        }
        if (mSupportFragmentManager == null) {
            Logger.error(TAG, "mSupportFragmentManager is NULL");
            return;
        }
        Fragment newFragment = null;
        boolean isNewInstance = false;
        switch (selectId) {
            case R.id.navigation_home:
                // A tab is rebuilt if either half of its pair is missing; isNewInstance then makes
                // the transaction add the fragment instead of showing it.
                if (homeView == null || homePresenter == null) {
                    homeView = HomeFragment.newInstance("1", "2");
                    isNewInstance = true;
                    homePresenter = new SoftwareListPresenterImpl(homeView, this);
                }
                newFragment = (Fragment) homeView;
                break;
            case R.id.navigation_shopping:
                if (shoppingView == null || shoppingPresenter == null) {
                    shoppingView = ShoppingFragment.newInstance("1", "2");
                    isNewInstance = true;
                    shoppingPresenter = new SoftwareSearchPresenterImpl(shoppingView, this);
                }
                newFragment = (Fragment) shoppingView;
                break;
            case R.id.navigation_me:
                if (userCenterView == null || userCenterPresenter == null) {
                    userCenterView = UserCenterFragment.newInstance("1", "2");
                    isNewInstance = true;
                    userCenterPresenter = new EmptyPresenterImpl();
                }
                newFragment = (Fragment) userCenterView;
                break;
            // An unknown menu id leaves newFragment null and reaches the error log below.
            default:
                break;
        }
        if(newFragment != null) {
            FragmentTransaction transaction = mSupportFragmentManager.beginTransaction();
            if(mLastBottomNavSelectId != -1) {
                // The previous fragment is found by the tag it was added with, the string form of
                // its menu id.
                Fragment lastFragment = mSupportFragmentManager.findFragmentByTag(Integer.toString(mLastBottomNavSelectId));
                if (lastFragment != null) {

                    transaction.hide(lastFragment);

                }
            }
            if (isNewInstance) {
                // Tagging with the menu id lets later switches and refreshHomeFragment find this
                // fragment again through findFragmentByTag.
                transaction.add(R.id.subcontent_container, newFragment, Integer.toString(selectId));
            } else {
                transaction.show(newFragment);
            }
            // Commits even after the activity state has been saved, where a plain commit would
            // throw; the change can then be lost on restore.
            transaction.commitAllowingStateLoss();
            // Updated only after a commit, so an unknown id leaves the previous selection
            // recorded.
            mLastBottomNavSelectId = selectId;
        } else {
            Logger.error(TAG, "newFragment is NULL");
        }
    }

    private void refreshLoginState() {
        // Network mode maps to state 2, the normal me icon; otherwise state 1, the unregistered
        // icon.
        if (AppConfig.isNetworkMode()) {
            updateMeIcon(2);
        } else {
            updateMeIcon(1);
        }
    }

    private void updateMeIcon(final int memberState) {
        int drawableId = R.drawable.selector_navigation_me;
        Menu menu = mBottomNavigation.getMenu();
        // The me item is the third menu entry at index 2, so a menu with two or fewer items is
        // left alone.
        if (null == menu || menu.size() <= 2) {
            return;
        }
        MenuItem menuItem = menu.getItem(2);
        // state 1 shows the unregistered icon, 2 and 3 the normal one
        switch (memberState) {
            case 1:
                drawableId = R.drawable.selector_navigation_me_unregister;
                break;
            case 2:
            case 3:
                break;
            default:
                // Any state other than 1, 2 or 3 passes resource id 0 to setIcon.
                drawableId = 0;
        }
        if(null != menuItem) {
            menuItem.setIcon(drawableId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        // Runs before the service and receiver are set up; if the permission is already held, the
        // scan check starts right here.
        requestStoragePermission();
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    vciConnectService = ((VCIConnectCheckService.ConnectBinder) service).getService();
                    // Monitoring begins as soon as the binding delivers the service; a binder of
                    // another type throws ClassCastException, which is caught and printed.
                    vciConnectService.startMonitoring();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropped when the connection is lost; onServiceConnected assigns it again if the
                // service reconnects.
                vciConnectService = null;
            }

        };

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {
                if(intent == null) {
                    return;
                }
                final String action = intent.getAction();

                if (action != null && action.equals("ACTION_REGISTER_OBSERVER")) {

                } else if (action != null && action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!AppConfig.isNetworkMode()) {

                            }
                        }
                    }).start();
                } else if ((action != null && action.equals("broadcast_action_log_in_out")) || (action != null && action.equals("action_log_out"))) {
                    // Both login and logout broadcasts recompute the icon from network mode, not
                    // from anything in the intent.
                    refreshLoginState();
                } else if (action != null && action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    Logger.debug(TAG, "----BlueToothStateReceiver---onReceive---------" + intent.getAction());

                    try {
                        // The broadcast is aborted only when a PIN is configured, which keeps
                        // lower-priority receivers from getting it; abortBroadcast has effect only
                        // on an ordered broadcast.
                        if (AppConfig.isPinSet()) {
                            abortBroadcast();

                            // Exceptions from here are caught below and only printed, so a failed
                            // PIN set does not end the receiver with an error.
                            boolean isPinSet = BluetoothUtil.getInstance().setPin(device, "1234");
                            Logger.debug(TAG, "----BlueToothStateReceiver---setPin=" + isPinSet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        // The return value is kept so onDestroy unbinds only a binding that was made;
        // BIND_AUTO_CREATE creates the service if it is not running.
        isServiceBound = bindService(new Intent(this, VCIConnectCheckService.class), serviceConnection, BIND_AUTO_CREATE);

        // Register for app and system broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REGISTER_OBSERVER");
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction("broadcast_action_log_in_out");
        intentFilter.addAction("action_log_out");
        // Priority 1000 places this receiver early among receivers of an ordered broadcast, so the
        // pairing branch can abort before others see it.
        intentFilter.setPriority(1000);
        registerReceiver(broadcastReceiver, intentFilter);

        // Relies on mBottomNavigation having been assigned by initViews before this point;
        // selecting home fires the listener, which adds the home fragment as the first tab.
        mBottomNavigation.setSelectedItemId(R.id.navigation_home); // switchFragment
    }



    private void setNavigationEnabled(boolean enabled) {
        if(mBottomNavigation != null) {
            Menu menu = mBottomNavigation.getMenu();
            if (menu != null) {
                for(int i = 0; i < menu.size(); i++) {
                    // Every item is toggled, not only the current one, so no tab switch can start
                    // while the overlay is up.
                    menu.getItem(i).setEnabled(enabled);
                }
            }
        }
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        // Goes to the shopping tab through the same listener path as a user tap.
        mBottomNavigation.setSelectedItemId(R.id.navigation_shopping);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug(TAG, "onRestart");
    }

    public void requestStoragePermission() {
        String perms = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (EasyPermissions.hasPermissions(this, perms)) {
            startDataInit();
        } else {
            // Request code 2000 with an empty rationale; the result arrives in
            // onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "", 2000, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Reloads test properties and clears the server URL before reading it again, as the
        // application does at startup, and only then starts the data check.
        AppConfig.loadTestProperties();

        // 设置BaseUrl
        AppConfig.clearServerUrl();
        com.jady.retrofitclient.a_2.a(AppUtils.getAppContext(), AppConfig.getServerUrl());
        startDataInit();
    }


    private void startDataInit() {
        if(!isDataInitStarted) {
            CheckScanDataUseCase task = new CheckScanDataUseCase();
            TaskManager.getInstance().execute(task, new CheckScanDataUseCase.CheckScanParams(this, this), null);
            // Set right after queuing, so a later call from either permission path does not queue
            // a second check.
            isDataInitStarted = true;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A denial asks again after one second, and this repeats for as long as the permission is
        // denied.
        AppUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.requestStoragePermission();
            }
        }, 1000);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when bindService reported success, because unbinding a connection that was
        // never bound throws.
        if (isServiceBound) {
            unbindService(serviceConnection);
        }
        Logger.debug(TAG, "onDestroy");
        unregisterReceiver(broadcastReceiver);
        // Terminates the process right after cleanup, so nothing in it keeps running once this
        // activity is destroyed.
        System.exit(0);
    }

    @Override
    public void onCheckStart() {
        // May be called off the main thread; the message moves the overlay work onto mainHandler.
        mainHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCheckEnd() {
        mainHandler.sendEmptyMessage(1);
    }

    private void refreshHomeFragment() {
        if(mSupportFragmentManager != null) {
            // Found by the menu-id tag set in switchFragment; it stays null until the home tab has
            // been added, and then nothing is refreshed.
            HomeFragment homeFragment = (HomeFragment) mSupportFragmentManager.findFragmentByTag(Integer.toString(R.id.navigation_home));
            if(homeFragment != null) {
                homeFragment.refreshData();
            }
        }
    }

    /**
     * True for two seconds after the first back press; a second press within that window exits.
     */
    private boolean mExitDone = false;

    @Override
    public void onBackPressed() {
        if(!mExitDone) {
            Toast.makeText(this, AppUtils.getStringById(R.string.exit_after_keydown),Toast.LENGTH_SHORT).show();
            mExitDone = true;
            // A background thread resets the flag after 2000 ms, and the finally block resets it
            // even if the sleep is interrupted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mExitDone = false;
                    }
                }
            }).start();
        } else {
            // Closes the database before finish; onDestroy then unbinds, unregisters and ends the
            // process.
            DatabaseManager.getInstance().close();
            finish();
        }
    }
}
