/*
 * Android activity that starts a diagnosis session. It takes the unit, software info and UI
 * manager held by the DiagnoseLauncher singleton, shows an initializing dialog and builds
 * DiagnoseThread parameters from the intent extras. It then starts the thread, passing itself as
 * the DiagnoseStateListener. The enter callback closes the dialog after a delay. The exit callback
 * clears the shared state and finishes the activity.
 */
package com.zalrivo.mobvdt200.diagnose;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.threadcase.DiagnoseThread;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class Entry extends AppCompatActivity implements DiagnoseLauncher.DiagnoseStateListener {
    private MessageDialog mDiagEnterDialog = null;
    private Activity mContext;
    private DiagnoseThread.DiagnoseParams diagnosePara;

    private Unit curUnit;
    private DiagSwInfo currentInfo;
    private UiManager uiManager;
    private DiagnoseLauncher diagnoseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        diagnoseManager = DiagnoseLauncher.getInstance();

        uiManager = diagnoseManager.getUiManager();
        curUnit = diagnoseManager.getUnit();
        currentInfo = diagnoseManager.getDiagSwInfo();
        // With no software info there is nothing to diagnose, so the activity finishes before any
        // dialog or thread is started.
        if (currentInfo == null) {
            finish();
        } else {
            // The dialog appears first. handleIntent must run before start2 because it creates
            // diagnosePara, which start2 receives.
            OnDiagnosePrepare();
            handleIntent();

            boolean isUseMiniMsgBox = isUseMiniMsgBox(currentInfo);

            UiManager.getInstance().modifyMsgBoxUiClass(isUseMiniMsgBox);


            // 在 API 22 上预先加载 stlport_shared
            if (Build.VERSION.SDK_INT == 22) {
                System.loadLibrary("stlport_shared");
            }

            uiManager.reset(mContext, null);
            // Passes this activity, which implements DiagnoseStateListener, together with the
            // parameters built from the intent.
            DiagnoseThread.start2(diagnosePara, this);
        }
    }

    // Benz 软件（自身路径或链接路径含 /benz）不使用迷你消息框
    private boolean isUseMiniMsgBox(DiagSwInfo currentInfo) {
        // The match ignores case, so "/BENZ" also counts. A null link path is skipped, but a null
        // self path would throw.
        return !(currentInfo.getSelfPath().toLowerCase().contains("/benz") ||
                (currentInfo.getLinkPath() != null && currentInfo.getLinkPath().toLowerCase().contains("/benz")));
    }

    private void handleIntent() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();

            // 重构诊断线程参数
            diagnosePara = new DiagnoseThread.DiagnoseParams();
            diagnosePara.setUnit(curUnit);
            diagnosePara.setSwInfo(currentInfo);
            // 设置诊断类型 type
            int diagType = bundle.getInt("DiagType", 0);
            diagnosePara.setDiagnoseType(diagType);

            // 进入类型
            int enter_type = bundle.getInt("DiagEnterType");
            diagnosePara.setEnterType(enter_type);

            // 设置语言
            String realLanguage = bundle.getString("real_language");
            diagnosePara.setLanguage(realLanguage);

            // 通过VIN码进入
            if (1 == enter_type) {
                String vinCode = bundle.getString("VinCode");
                diagnosePara.setVinCode(vinCode);
                //历史记录回放
            } else if (2 == enter_type) {
                // History values are copied exactly as given; a missing string extra arrives as
                // null, and a missing historyID as 0.
                long historyId = bundle.getLong("historyID");

                String historyVinCode = bundle.getString("VinCode");
                String histryYear = bundle.getString("vehicleYear");
                String histryName = bundle.getString("vehicleMake");
                String histryModel = bundle.getString("vehicleModel");
                String histrySubModel = bundle.getString("vehicleSubModel");
                String histryEngine = bundle.getString("vehicleEngineType");

                String reuseValue = bundle.getString("reuseValue");
                String reuseValueSep = bundle.getString("reuseValueSep");

                //历史故障码的相关参数
                String dtcCode = bundle.getString("historyDtcCode");
                String dtcStatus = bundle.getString("historyDtcStatus");
                String dtcContent = bundle.getString("historyDtcContent");
                String dtcSys = bundle.getString("historyDtcSys");
                String dtcActive = bundle.getString("historyDtcActive");
                String dtcSep = bundle.getString("historyDtcSep");
                diagnosePara.setHistoryId(historyId);
                diagnosePara.setVinCode(historyVinCode);
                diagnosePara.setHistoryVehicleYear(histryYear);
                diagnosePara.setHistoryVehicleName(histryName);
                diagnosePara.setHistoryVehicleModel(histryModel);
                diagnosePara.setHistoryVehicleSubModel(histrySubModel);
                diagnosePara.setHistoryVehicleEngine(histryEngine);

                diagnosePara.setReuseValue1(reuseValue);
                diagnosePara.setReuseValue2(reuseValueSep);

                diagnosePara.setHistoryDtcCode(dtcCode);
                diagnosePara.setHistoryDtcStatus(dtcStatus);
                diagnosePara.setHistoryDtcDescription(dtcContent);
                diagnosePara.setHistoryDtcSystem(dtcSys);
                diagnosePara.setHistoryDtcActive(dtcActive);
                diagnosePara.setHistoryDtcSep(dtcSep);
            }

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the initializing dialog if it is still showing when the activity is destroyed.
        closeDialog();
        super.onDestroy();
    }

    public void OnDiagnosePrepare() {
        // Relies on mContext having been set in onCreate before this call.
        mDiagEnterDialog = DialogFactory.createMessageDialog(mContext, null, AppUtils.getStringById(R.string.initDiagnose), false);
        if (mContext != null) {
            mDiagEnterDialog.displayDialog(mContext);
        }
    }

    @Override
    public void OnDiagnoseEnter() {
        // Waits 20000 ms (20 s) on the main handler before closing the initializing dialog. If
        // exit has already closed it, closeDialog finds nothing showing and does nothing.
        AppUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        }, 20000);
    }

    @Override
    public void OnDiagnoseExit() {
        uiManager.resetUiManager();
        // This clears the software info that onCreate reads from the launcher and checks before
        // starting.
        diagnoseManager.clearDiagSwInfo();

        closeDialog();
        finish();
    }

    private void closeDialog() {
        // The field is set to null only after a showing dialog is cancelled. A dialog that is not
        // showing stays referenced, and repeated calls do nothing.
        if (mDiagEnterDialog != null && mDiagEnterDialog.isShowing()) {
            mDiagEnterDialog.cancel();
            mDiagEnterDialog = null;
        }
    }
}
