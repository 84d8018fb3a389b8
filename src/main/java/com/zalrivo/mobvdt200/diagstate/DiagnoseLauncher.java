/*
 * Decides whether and how to start the Entry diagnosis activity for a sale unit, and reads VCI
 * details from the native layer. enter and enterByPath build a Bundle through buildBundle and pass
 * it to runDiagnose. runDiagnose records the unit and its software info, then checks the install
 * and update state. From there it reports a result code to a PrepareEnterListener, shows a toast,
 * starts Entry, or, when no VCI is connected, hands off through the main-thread handler to
 * waitForVciAndRun. That method shows a prompt and polls once per second on a static timer until a
 * VCI appears, then starts Entry.
 */
package com.zalrivo.mobvdt200.diagstate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.ToDiagnoseByPathParameterBean;
import com.zalrivo.mobvdt200.bean.ToDiagnoseParameterBean;
import com.zalrivo.mobvdt200.diagnose.Entry;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.jnilibs.diagnose.DiagnoseForJni;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.vcimanage.VciConnectActivity;
import com.zalrivo.mobvdt200.widgets.dialogs.DisclaimerDialog;

import java.util.Timer;
import java.util.TimerTask;

public class DiagnoseLauncher {
    private final static String TAG = DiagnoseLauncher.class.getSimpleName();
    /**
     * Lazily created by getInstance; the one launcher's fields hold the selection made by the last
     * runDiagnose call.
     */
    private static DiagnoseLauncher instance = null;
    /**
     * Set by runDiagnose to the unit being launched; diagSwInfo then holds that unit's normal or
     * service software info, depending on diagType.
     */
    private MinSaleUnitEntity minSaleUnit;
    private DiagSwInfo diagSwInfo;
    /**
     * Static, so the polling timer is shared and cancelTimer can stop it from any caller; it is
     * null when no wait is in progress.
     */
    private static Timer vciWaitTimer;

    /**
     * Set by enter and enterByPath and cleared by a task posted 1000 ms later, so repeat calls in
     * that window return at once.
     */
    private boolean entering = false;
    /**
     * Only stopScan sets this in this class; it is read through isStopped.
     */
    private boolean stopped = false;
    private MessageDialog vciNotConnectedDialog;
    private MessageDialog libNotFoundDialog;

    private UiManager uiManager;

    public Unit getUnit() {
        return AppConfig.getUnit();
    }

    private DiagnoseLauncher() {
        uiManager = UiManager.getInstance();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * The flag is set before the native call, so it stays set even if stopping the scan thread
     * throws.
     */
    public void stopScan() {
        try {
            stopped = true;
            DiagnoseForJni.JniStopScanThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DiagSwInfo getDiagSwInfo() {
        return diagSwInfo;
    }


    public MinSaleUnitEntity getMinSaleUnit() {
        return minSaleUnit;
    }

    public static DiagnoseLauncher getInstance() {
        if (null == instance) {
            instance = new DiagnoseLauncher();
        }
        return instance;
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    /**
     * Shows the disclaimer only when the bean has car info and the "showonce" preference is false.
     * Accepting starts diagnosis and denying just closes the dialog. In every other case diagnosis
     * starts at once.
     */
    public void enter(ToDiagnoseParameterBean bean) {
        if (entering) {
            return;
        }
        entering = true;

        boolean showOnce = PreferencesHelper.getInstance().getBoolean("showonce");
        if (null != bean.carInfo && !showOnce) {
            DisclaimerDialog disclaimerDialog = new DisclaimerDialog(bean.activity);
            disclaimerDialog.setOnDisclaimerResultListener(new DisclaimerDialog.IOnDisclaimerResultListener() {
                @Override
                public void OnDisclaimerAccepted(Dialog dialog) {
                    dialog.cancel();
                    startDiagnose(bean);
                }

                @Override
                public void OnDisclaimerDenied(Dialog dialog) {
                    dialog.cancel();
                }
            });
            disclaimerDialog.show();
        } else {
            startDiagnose(bean);
        }

        // This reset runs 1000 ms after the call whatever happened above, including while the
        // disclaimer is still open.
        AppUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                entering = false;
            }
        }, 1000);
    }

    /**
     * bean.vinCode must be non-null because isEmpty is called on it. An empty VIN gives
     * DiagEnterType 0 and any other VIN gives 1.
     */
    private void startDiagnose(ToDiagnoseParameterBean bean) {
        Bundle bundle = buildBundle(bean.activity, bean.msu);
        if (bundle != null) {
            bundle.putInt("DiagType", bean.diagType);
            bundle.putString("VinCode", bean.vinCode);
            bundle.putInt("DiagEnterType", bean.vinCode.isEmpty() ? 0 : 1);
            bundle.putString("real_language", bean.realRunLanguage);

            runDiagnose(bean.activity, bean.diagType, bean.msu, bundle, bean.prepareEnterListener);
        }
    }

    /**
     * Looks up the unit by its entity code. If found, it launches with DiagEnterType 2 plus the
     * history ID, vehicle fields, DTC strings and reuse values from the bean. No listener is
     * passed, so runDiagnose reports through toasts. An unknown code shows a one-button dialog
     * instead.
     */
    public void enterByPath(ToDiagnoseByPathParameterBean bean) {
        if (entering) {
            return;
        }
        entering = true;

        String path = bean.path;
        String msuEntityCode = bean.msuEntityCode;
        MinSaleUnitEntity minSaleUnit = MinSaleUnitManager.getInstance().findByCode(msuEntityCode);
        if (minSaleUnit != null) {
            Bundle bundle = buildBundle(bean.activity, minSaleUnit);
            if (bundle != null) {
                bundle.putInt("DiagType", bean.diagType);
                bundle.putInt("DiagEnterType", 2);
                bundle.putLong("historyID", bean.id);
                bundle.putString("VinCode", bean.vinCode);
                bundle.putString("vehicleMake", bean.strVehicleMake);
                bundle.putString("vehicleYear", bean.strVehicleYear);
                bundle.putString("vehicleModel", bean.strVehicleModel);
                bundle.putString("vehicleSubModel", bean.strVehicleSubModel);
                bundle.putString("vehicleEngineType", bean.strEngineType);
                bundle.putString("historyDtcCode", bean.strDtcCodes);
                bundle.putString("historyDtcStatus", bean.strDtcStatus);
                bundle.putString("historyDtcContent", bean.strDtcDescriptions);
                bundle.putString("historyDtcSys", bean.strDtcSys);
                bundle.putString("historyDtcActive", bean.strDtcActive);
                bundle.putString("historyDtcSep", bean.strDtcSep);
                bundle.putString("reuseValue", bean.strReuseValues);
                bundle.putString("reuseValueSep", bean.strReuseValueSep);

                runDiagnose(bean.activity, bean.diagType, minSaleUnit, bundle, null);
            }
        } else {
            //弹提示框显未找到诊断程序
            String title = bean.activity.getString(R.string.message);
            String content = bean.activity.getString(R.string.NOT_FIND_LIBDIA_LIB);
            String posBtn = AppUtils.getStringById(R.string.ok_button);
            // The dialog is kept in a field so the OK handler can cancel it and drop the
            // reference.
            libNotFoundDialog = DialogFactory.createButtonDialog(bean.activity, title, content, false, null, posBtn, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != libNotFoundDialog) {
                        libNotFoundDialog.cancel();
                        libNotFoundDialog = null;
                    }
                }
            });
            libNotFoundDialog.displayDialog(bean.activity);
        }
        AppUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                entering = false;
            }
        }, 1000);
    }

    /**
     * Returns null for a missing unit, which makes both callers skip launching. Otherwise it
     * returns a new bundle with empty reuse entries, which enterByPath then overwrites.
     */
    private Bundle buildBundle(Activity activity, MinSaleUnitEntity carInfo) {
        if (carInfo == null) {
            Log.e(TAG, "buildRunDiagnoseBundle carInfo is null");
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putString("reuseValue", "");
        bundle.putString("reuseValueSep", "");

        return bundle;
    }

    /**
     * Receives the outcome of runDiagnose's checks as a result code; this class always passes -1
     * as progress.
     */
    public interface PrepareEnterListener {
        void onCheckResult(MinSaleUnitEntity carInfo, int result, int progress);
    }

    public interface DiagnoseStateListener {
        void OnDiagnoseEnter();

        void OnDiagnoseExit();
    }

    /**
     * Bound to the main looper, so message 0 runs waitForVciAndRun on the UI thread. The message
     * carries the activity in obj and the launch bundle as its data.
     */
    private Handler handler = new Handler(AppUtils.getAppContext().getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        Activity activity = (Activity) msg.obj;
                        waitForVciAndRun(activity, msg.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the unit and chooses diagSwInfo: diagType 0 uses the normal software info and any
     * other value uses the service info. With a listener, outcomes are reported as codes; without
     * one, they are shown as toasts.
     */
    public void runDiagnose(final Activity activity, int diagType, MinSaleUnitEntity minSaleUnit, Bundle bundle, PrepareEnterListener prepareEnterListener) {
        DiagnoseLauncher.this.minSaleUnit = minSaleUnit;
        if (diagType == 0) {
            diagSwInfo = DiagnoseLauncher.this.minSaleUnit.getDiagSwInfo();
        } else {
            diagSwInfo = DiagnoseLauncher.this.minSaleUnit.getServiceDiagSwInfo();
        }

        // Installed but with no software info: without a listener it shows a toast and calls
        // setInstallState(0, true); with a listener it reports code 6.
        if (DiagnoseLauncher.this.minSaleUnit.isInstalled() && diagSwInfo == null) {
            if (prepareEnterListener == null) {
                ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.error_nosoftware));
                DiagnoseLauncher.this.minSaleUnit.setInstallState(0, true);
            } else {
                prepareEnterListener.onCheckResult(DiagnoseLauncher.this.minSaleUnit, 6, -1);
            }
        } else {
            int installState = DiagnoseLauncher.this.minSaleUnit.getInstallState();
            // Entered only for a nonzero install state with software info. For example, state 3
            // falls to default and moves toward launch, while state 0 goes to the branches below.
            if (installState != 0 && diagSwInfo != null) {
                switch (installState) {
                    case 1:
                        if (prepareEnterListener != null) {
                            prepareEnterListener.onCheckResult(DiagnoseLauncher.this.minSaleUnit, 4, -1);
                        } else {
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.soft_updatingCanntRun));
                        }
                        break;
                    case 2:
                        if (prepareEnterListener != null) {
                            prepareEnterListener.onCheckResult(DiagnoseLauncher.this.minSaleUnit, 2, -1);
                        } else {
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.soft_updateUnfinishedCanntRun));
                        }
                        break;
                    default:
                        // One specific soft code launches with no VCI check. Every other unit
                        // needs a connected VCI whose serial matches the stored one, unless an
                        // init XML is present.
                        MinSaleUnitManager.getInstance().getSameGroup(DiagnoseLauncher.this.minSaleUnit);
                        if (DiagnoseLauncher.this.minSaleUnit.getSoftCode().equals("and201803280537510663794b95")) {
                            startEntry(activity, bundle);
                        } else {
                            if (VciForJni.isVciConnected()) {
                                if (AppConfig.hasInitXml() ||
                                        TextUtils.equals(VciForJni.JnigetSerial(), AppPreferences.getSerialNum())    //序列号匹配
                                ) {
                                    startEntry(activity, bundle);
                                } else {
                                    ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.vci_serial_not_match));
                                }
                            } else {
                                // With no VCI connected, the wait is queued on the main-thread
                                // handler instead of being called directly.
                                Message msg = new Message();
                                msg.obj = activity;
                                msg.what = 0;
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                //弹连接VCI提示框
                            }
                        }
                        break;
                }
            } else if (prepareEnterListener == null) {
                ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.error_nosoftware));
            } else {
                // Update states -1, 4 and 5 report code 1, states 1 to 3 report code 3, and any
                // other value triggers no callback.
                int updateState = DiagnoseLauncher.this.minSaleUnit.getUpdateState();
                switch (updateState) {
                    case -1:
                    case 4:
                    case 5:
                        prepareEnterListener.onCheckResult(DiagnoseLauncher.this.minSaleUnit, 1, -1);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        prepareEnterListener.onCheckResult(DiagnoseLauncher.this.minSaleUnit, 3, -1);
                        break;
                }
            }
        }
    }

    /**
     * Copies the bundle into the intent extras and starts Entry with request code 1, so the result
     * returns to the calling activity.
     */
    private void startEntry(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, Entry.class);
        intent.setClass(activity, Entry.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Replaces any prompt already showing, then starts a fresh timer. Cancel stops polling. OK
     * opens the VCI connect screen but leaves polling running, so a connection made there still
     * launches Entry with the same bundle.
     */
    public void waitForVciAndRun(final Activity activity, final Bundle bundle) {
        if (vciNotConnectedDialog != null && vciNotConnectedDialog.isShowing()) {
            vciNotConnectedDialog.cancel();
        }

        vciNotConnectedDialog = DialogFactory.createButtonDialog(activity, AppUtils.getStringById(R.string.message), AppUtils.getStringById(R.string.vci_not_connected), false,
                AppUtils.getStringById(R.string.cancel), AppUtils.getStringById(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelTimer();
                        vciNotConnectedDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity != null) {
                            Intent intent = new Intent(activity, VciConnectActivity.class);
                            activity.startActivity(intent);
                        }
                        vciNotConnectedDialog.dismiss();
                    }
                });

        vciNotConnectedDialog.displayDialog(activity);

        // The field is overwritten next, so cancelling first keeps at most one polling timer
        // alive.
        cancelTimer();
        vciWaitTimer = new Timer(Entry.class.getName());
        // Checks the connection every 1000 ms, starting 1000 ms after scheduling. Polling continues
        // until a VCI connects, the user presses cancel, or a new wait replaces the timer.
        vciWaitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (VciForJni.isVciConnected()) {
                    cancelTimer();
                    // Runs on the timer thread: once the timer is stopped it waits 700 ms, then
                    // starts Entry and closes the prompt.
                    SystemClock.sleep(700);
                    startEntry(activity, bundle);
                    vciNotConnectedDialog.dismiss();
                }
            }
        }, 1000, 1000);
    }

    /**
     * cancel stops future runs, purge drops cancelled tasks from the queue, and nulling the field
     * marks that no wait is active.
     */
    private static void cancelTimer() {
        if (vciWaitTimer != null) {
            vciWaitTimer.cancel();
            vciWaitTimer.purge();
            vciWaitTimer = null;
        }
    }

    public boolean hasDiagSwInfo() {
        return diagSwInfo != null;
    }

    public void clearDiagSwInfo() {
        diagSwInfo = null;
    }

    /**
     * These static helpers read directly from the native layer and use no launcher state.
     */
    public static String getVinCode() {
        return DiagnoseForJni.JniGetVinCode();
    }

    public static String getVciName() {
        return VciForJni.JniGetVCIInfoName();
    }

    /**
     * Keeps the text after the first 'V': "V1.2.3" splits into ["", "1.2.3"] and returns "1.2.3",
     * while text with no 'V' is returned whole. With several 'V's only the second piece is
     * returned, so "AV2V3" gives "2".
     */
    public static String getVciFirmwareVersion() {
        String[] versions = VciForJni.JniGetVCIInfoFirmwareVersion().split("V");
        if (versions != null && versions.length > 1) {
            return versions[1];
        } else if (versions != null) {
            return versions[0];
        } else {
            return "";
        }
    }

    /**
     * Uses the same 'V' splitting as the firmware version.
     */
    public static String getVciPassthruVersion() {
        String[] versions = VciForJni.JniGetVCIInfoPassthruVersion().split("V");
        if (versions != null && versions.length > 1) {
            return versions[1];
        } else if (versions != null) {
            return versions[0];
        } else {
            return "";
        }
    }

    /**
     * Uses the same 'V' splitting as the firmware version.
     */
    public static String getVciCommVersion() {
        String[] versions = VciForJni.JniGetVCIInfoCommVersion().split("V");
        if (versions != null && versions.length > 1) {
            return versions[1];
        } else if (versions != null) {
            return versions[0];
        } else {
            return "";
        }
    }

    /**
     * Maps native codes 0 to 3 to None, USB, BlueTooth and Network; any other code keeps the
     * default "USB".
     */
    public static String getVciCommModel() {
        String commMode = "USB";
        switch (VciForJni.JniGetVCIInfoCommModel()) {
            case 0:
                commMode = "None";
                break;
            case 1:
                commMode = "USB";
                break;
            case 2:
                commMode = "BlueTooth";
                break;
            case 3:
                commMode = "Network";
                break;
        }
        return commMode;
    }
}
