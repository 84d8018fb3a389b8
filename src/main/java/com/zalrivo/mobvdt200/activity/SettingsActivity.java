/*
 * Settings screen that lets the user choose English or metric units, reset the guideline prompts,
 * open the about screen and log out. The unit rows update both check marks and store the unit
 * through AppConfig, while the initial marks come from DiagnoseLauncher's current unit. Logging
 * out asks for confirmation first. It then clears the stored account, preferences, device id and
 * sale-unit cache, broadcasts "action_log_out" and finishes with RESULT_OK.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private View exitLayout;
    private View exitButton;
    private ImageView enUnitCheck;
    private ImageView meUnitCheck;

    /**
     * Kept in a field so that both button listeners can dismiss the dialog they belong to.
     */
    private MessageDialog exitDialog;

    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViewAndEvents() {
        setToolRightVisible(View.INVISIBLE);
        setToolRight2Visible(View.INVISIBLE);
        setToolLeftImageResource(R.drawable.diag_selector_back);
        setToolTitleTvText(getResources().getString(R.string.set_up));

        findViewById(R.id.rlyt_soft_update).setOnClickListener(this);
        findViewById(R.id.rlyt_about).setOnClickListener(this);
        findViewById(R.id.rlyt_en_unit).setOnClickListener(this);
        findViewById(R.id.rlyt_me_unit).setOnClickListener(this);
        findViewById(R.id.rlyt_guidelines).setOnClickListener(this);
        exitButton = findViewById(R.id.iv_exit);

        enUnitCheck = findViewById(R.id.iv_en_unit_checked);
        meUnitCheck = findViewById(R.id.iv_me_unit_checked);

        exitLayout = findViewById(R.id.llyt_exit);

        exitButton.setOnClickListener(this);

        // Both marks use the same drawable: a vector icon on API 21 and later, a bitmap on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enUnitCheck.setBackgroundResource(R.drawable.ic_check_black_24dp);
            meUnitCheck.setBackgroundResource(R.drawable.ic_check_black_24dp);
        }else{
            enUnitCheck.setBackgroundResource(R.mipmap.unit_check);
            meUnitCheck.setBackgroundResource(R.mipmap.unit_check);
        }
        // Exactly one mark is visible; any unit other than English shows the metric mark.
        if (DiagnoseLauncher.getInstance().getUnit() == Unit.English) {
            enUnitCheck.setVisibility(View.VISIBLE);
            meUnitCheck.setVisibility(View.GONE);
        } else {
            enUnitCheck.setVisibility(View.GONE);
            meUnitCheck.setVisibility(View.VISIBLE);
        }
        // The logout row is shown only when the stored login status is 1.
        if (1 == AppPreferences.getLoginStatus()) {
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            exitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void clickToolLeftBt() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action; any other id does nothing.
        switch (v.getId()) {
            case R.id.rlyt_en_unit: {
                // The visible mark changes at once, and the chosen unit is saved through
                // AppConfig.
                enUnitCheck.setVisibility(View.VISIBLE);
                meUnitCheck.setVisibility(View.GONE);
                AppConfig.setUnit(Unit.English);
                break;
            }

            case R.id.rlyt_me_unit: {
                enUnitCheck.setVisibility(View.GONE);
                meUnitCheck.setVisibility(View.VISIBLE);
                AppConfig.setUnit(Unit.Metric);
                break;
            }

            case R.id.rlyt_guidelines: {
                // All four prompt flags are set to false together, then a toast confirms the
                // reset.
                AppPreferences.setPromptDiagnoseHistory(false);
                AppPreferences.setPromptDiagnoseLiveData(false);
                AppPreferences.setPromptVciConnection(false);
                AppPreferences.setPromptDiagnoseTroubleCode(false);

                ToastManager.getInstance().showShortToast(getString(R.string.reset_new_guidelines));
                break;
            }

            // The app's own update is checked on the about screen.
            case R.id.rlyt_soft_update:
            case R.id.rlyt_about: {
                startActivity(new Intent(SettingsActivity.this, AboutAppInfoActivity.class));
                break;
            }

            case R.id.iv_exit:
                showExitDialog();
                break;
        }
    }

    /**
     * Builds a two-button dialog: the first listener (cancel) only dismisses it, and the second
     * (done) logs out.
     */
    private void showExitDialog() {
        final SettingsActivity activity = SettingsActivity.this;
        exitDialog = DialogFactory.createButtonDialog(SettingsActivity.this, AppUtils.getStringById(R.string.remind),
                AppUtils.getStringById(R.string.ensure_exit), false,
                AppUtils.getStringById(R.string.cancel), AppUtils.getStringById(R.string.done_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logging out clears every stored account field: account info, login
                        // status set to 0, serial, binding, password fields, token, names, phone
                        // and code, then the device id and the sale-unit cache.
                        showToast(activity, getResources().getString(R.string.have_exited));
                        AccountManager.setAccountInfo("", "", "");    //清空账号工具类中相关信息
                        AppPreferences.setLoginStatus(0);
                        AppPreferences.setSerialNum("");
                        AppPreferences.setBindDate("");
                        AppPreferences.setRegPwd("");
                        AppPreferences.setBindState(false);
                        AppPreferences.setZalrivoUsername("");
                        AppPreferences.setPassword("");
                        AppPreferences.setToken("");
                        AppPreferences.setFirstname("");
                        AppPreferences.setMiddlename("");
                        AppPreferences.setLastname("");
                        AppPreferences.setPhonenum("");
                        AppPreferences.setZalrivoCode("");
                        AppConfig.clearDeviceId();
                        MinSaleUnitManager.getInstance().clear();
                        exitDialog.dismiss();
                        // The broadcast lets other registered components react to the logout, and
                        // setResult tells the caller it happened before the screen finishes.
                        AppUtils.sendBroadcast(new Intent("action_log_out"));
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        exitDialog.show();
    }
}
