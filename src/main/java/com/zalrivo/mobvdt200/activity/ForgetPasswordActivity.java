/*
 * Lets a user reset the account password with a verification code requested by email. A single
 * TextWatcher on all three inputs copies the trimmed texts into username, verifyCode and password
 * and refreshes the buttons through updateButtonState. Tapping the countdown view requests a code;
 * on success a Timer counts down from 200 seconds on its own thread and posts ticks to uiHandler,
 * which updates the text and, at the end, clears codeSent and re-enables resending. The submit
 * button validates the fields locally, checks the network and calls Api.resetPassword, closing the
 * screen when the server reports success.
 */
package com.zalrivo.mobvdt200.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.net.netstate.NetStateUtils;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.InputUtils;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.widgets.dialogs.SendSucessDailog;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    EditText userEmailEdit;
    EditText verifyCodeEdit;
    EditText passwordEdit;
    Button identifyButton;
    TextView timeCountView;
    ImageView clearUsernameIcon;
    ImageView clearPasswordIcon;
    ImageView showPasswordIcon;
    Timer countDownTimer;

    /**
     * Mirrors of the trimmed edit texts, refreshed by afterTextChanged; the request and validation
     * code reads these, not the views.
     */
    String username = "";
    String verifyCode = "";
    String password = "";
    /**
     * Set true on each successful send and cleared when the countdown ends. While it is true,
     * updateButtonState keeps the resend view disabled on every edit.
     */
    private boolean codeSent = false;
    SendSucessDailog successDialog;
    MessageDialog loadingDialog;
    /**
     * Seconds left, decremented on the Timer's thread; the UI receives copies through the
     * message's arg1.
     */
    int countdownSeconds;
    /**
     * Time of the last accepted submit tap, used for the 900 ms debounce.
     */
    long lastIdentifyClickTime;

    /**
     * Message codes for uiHandler: countdown finished and one-second tick.
     */
    private final int MSG_COUNT_FINISH = 1;
    private final int MSG_COUNT_TICK = 100;
    private final String USERNAME_KEY = "username";

    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initViewAndEvents() {
        this.setToolTitleTvText(getResources().getString(R.string.find_password));
        this.setToolLeftImageResource(R.mipmap.tool_return);

        userEmailEdit = (EditText) findViewById(R.id.user_email);
        verifyCodeEdit = (EditText) findViewById(R.id.forget_password_code);
        identifyButton =findViewById(R.id.identify);
        // Both controls start disabled; afterTextChanged enables them once the input qualifies.
        identifyButton.setEnabled(false);
        timeCountView = (TextView) findViewById(R.id.time_count);
        timeCountView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
        timeCountView.setEnabled(false);
        clearUsernameIcon = (ImageView) findViewById(R.id.reset_username_delete);
        clearPasswordIcon = (ImageView) findViewById(R.id.reset_password_delete);
        showPasswordIcon = (ImageView) findViewById(R.id.reset_password_show);
        passwordEdit = (EditText) findViewById(R.id.password_reset);
        clearUsernameIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        userEmailEdit.addTextChangedListener(this);
        verifyCodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        loadingDialog = DialogFactory.createNoButtonDialog(this,false);
        successDialog = new SendSucessDailog(this);

        // An explicit username extra wins; otherwise the account's saved username is used.
        username = getIntent().getStringExtra(USERNAME_KEY);
        if (TextUtils.isEmpty(username)){
            username = AccountManager.getSavedUsername();
        }
        //设置默认用户名
        userEmailEdit.setText(username);
        // The cursor goes to the end only when a non-empty username was found.
        if (!"".equals(username)&& username != null){
            userEmailEdit.setSelection(username.length());
        }
        timeCountView.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
    }



    /**
     * Requests a code only for a username that InputUtils accepts; otherwise it shows a toast and
     * sends nothing.
     */
    private void sendVerifyCode() {
        if (InputUtils.isValidUsername(username)) {
            requestVerifyCode(this);
        }else{
            Toast.makeText(this, getResources().getString(R.string.username_error),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the blocking dialog and asks the server for a code for username with the fixed
     * argument 1. A successful reply shows the sent dialog, locks the resend view and starts the
     * countdown; an unsuccessful reply only hides the dialog; a failure goes to ApiErrorHandler.
     */
    public void requestVerifyCode(Context context) {
        showLoading();
        Api.requestEmailCode(username, 1, new CommonHttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // The callback data is a JSON string, parsed with Gson into a ServerCallbackModel
                // of String.
                handleResponse(new Gson().fromJson((String) data, new TypeToken<ServerCallbackModel<String>>() {}.getType()));
            }
            public void handleResponse(ServerCallbackModel<String> data){
                hideLoading();
                Logger.error("HttpCallback","onSuccess:data="+data);
                if(data!=null &&data.isSuccess()){
                    showSentDialog();
                    countDownTimer = new Timer();
                    timeCountView.setEnabled(false);
                    countdownSeconds = 200;

                    // Set before any tick so that edits during the countdown keep resend disabled
                    // in updateButtonState.
                    codeSent=true;
                    timeCountView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
                    // Fixed schedule: the first run is immediate, then one every 1000 ms. Example:
                    // ticks show 200s, 199s down to 1s, and the run about 200 s later sees 0,
                    // stops the Timer and posts MSG_COUNT_FINISH.
                    countDownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (countdownSeconds <= 0) {
                                // Cancelling from inside its own task stops further runs and drops
                                // the reference, so onDestroy later finds nothing to cancel.
                                cancelCountdown();
                                uiHandler.obtainMessage(MSG_COUNT_FINISH).sendToTarget();
                            } else {
                                Message message = Message.obtain();
                                message.what = MSG_COUNT_TICK;
                                // Post-decrement sends the current value and then lowers it, so
                                // the first tick displays 200.
                                message.arg1 = countdownSeconds--;
                                uiHandler.sendMessage(message);
                            }
                        }
                    }, 0, 1000);

                }
            }

            @Override
            public void onFail(String failDesc) {
                hideLoading();
                ApiErrorHandler.handleErrorCode(failDesc);
            }
        });
    }

    /**
     * Runs on the main thread, so every view change driven by the Timer goes through here.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = (String) msg.getData().get("message");
            switch (msg.what) {
                case MSG_COUNT_FINISH:
                    codeSent=false;
                    // Resend comes back only if the current username is still valid; otherwise
                    // updateButtonState enables it once a valid name is typed, now that codeSent
                    // is false.
                    if(InputUtils.isValidUsername(username)){
                        timeCountView.setText(getResources().getString(R.string.reobtain));
                        timeCountView.setEnabled(true);
                        timeCountView.setBackgroundColor(getResources().getColor(R.color.datastream_status_bar_color));
                    }

                    break;
                case MSG_COUNT_TICK:
                    // arg1 carries the seconds left at the moment of posting.
                    timeCountView.setText(msg.arg1 + "s");
                    break;
            }
        }

    };



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three edits share this watcher, so any change re-reads every field and refreshes
        // both clear icons and the buttons; the verification code has no clear icon.
        username = userEmailEdit.getText().toString().trim();
        verifyCode = verifyCodeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        updateClearIcon(clearUsernameIcon,username);
        updateClearIcon(clearPasswordIcon,password);
        updateButtonState();
    }


    @Override
    public void onClick(View v) {
        // R.id.iknow is the sent dialog's confirm button, routed here by showSentDialog.
        switch (v.getId()){
            case R.id.reset_username_delete:
                // Clearing the text fires afterTextChanged, which re-reads the fields and
                // refreshes the icons and buttons.
                userEmailEdit.setText("");
                break;
            case R.id.time_count:
                sendVerifyCode();
                break;
            case R.id.reset_password_show:
                togglePasswordVisible(passwordEdit,showPasswordIcon,password);
                break;
            case R.id.reset_password_delete:
                passwordEdit.setText("");
                break;
            case R.id.identify:
                submitResetPassword();
                break;
            case R.id.iknow:
                successDialog.dismiss();
                break;
        }

    }

    /**
     * Ignores taps within 900 ms of the last accepted one. Example: of taps at 0, 400 and 1000 ms,
     * the one at 400 is dropped and the one at 1000 is accepted, because only accepted taps update
     * the time.
     */
    private void submitResetPassword() {
//防止点击过快
        if ((System.currentTimeMillis() - lastIdentifyClickTime) <900) {
            return;
        }
        lastIdentifyClickTime = System.currentTimeMillis();

        // Checks run in order and stop at the first problem, each with its own toast.
        if(TextUtils.isEmpty(username)){
            Toast.makeText(this, getResources().getString(R.string.user_name_not_empty),Toast.LENGTH_SHORT).show();
        }else if(!InputUtils.isValidUsername(username)){
            Toast.makeText(this, getResources().getString(R.string.username_error),Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(verifyCode)){
            Toast.makeText(this, getResources().getString(R.string.please_input_varify_code),Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(password)){
            Toast.makeText(this, getResources().getString(R.string.please_input_password),Toast.LENGTH_SHORT).show();
        }else if(password.length()<6||password.length()>16){
            Toast.makeText(this, getResources().getString(R.string.invalid_password),Toast.LENGTH_SHORT).show();
        }else{
            // Without a network nothing is sent and no loading dialog is shown.
            if (!NetStateUtils.isNetworkConnected(this)){
                Logger2.info("BaseActivity", "------isNetworkAvailable =false");
                Toast.makeText(this, AppUtils.getStringById(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
            }else{
                showLoading();
                Api.resetPassword(username, password, verifyCode, new CommonHttpCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse(new Gson().fromJson((String) data, new TypeToken<ServerCallbackModel<String>>() {}.getType()));
                    }

                    public void handleResponse(ServerCallbackModel<String> data){
                        hideLoading();
                        Logger.error("HttpCallback","onSuccess:data="+data);
                        // Only a successful reply closes the screen; an unsuccessful one just
                        // hides the dialog.
                        if(data!=null &&data.isSuccess()){
                            Toast.makeText(ForgetPasswordActivity.this, AppUtils.getStringById(R.string.reset_password_success),Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFail(String failDesc) {
                        hideLoading();
                        ApiErrorHandler.handleErrorCode(failDesc);
                    }
                });


                // Runs right after the reset call returns, without waiting for the reply.
                InputUtils.hideKeyboard(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the Timer first so no new ticks run, then drops queued messages so uiHandler does
        // not touch views after destruction.
        cancelCountdown();
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void cancelCountdown() {
        // Cancels, purges and drops the Timer; the null check makes repeated calls do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }
    }

    /**
     * The resend view is enabled only for a valid username while no countdown is running. The
     * second block then decides the submit button: it is enabled only when all three fields are
     * non-empty and the username is valid.
     */
    public void updateButtonState(){ ;
        // Example: a valid username with codeSent false enables resend, while during a countdown
        // codeSent keeps it disabled even for a valid name.
        if(InputUtils.isValidUsername(username)&&codeSent==false){
            timeCountView.setBackgroundColor(getResources().getColor(R.color.datastream_status_bar_color));
            timeCountView.setEnabled(true);
        }else{
            timeCountView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
            timeCountView.setEnabled(false);
            identifyButton.setEnabled(false);
            identifyButton.setBackgroundResource(R.drawable.signin_not_input);
        }


        // This block runs after the first and sets the submit button's final state, so a valid,
        // fully filled form enables submit even while the countdown runs.
        if(TextUtils.isEmpty(username)||TextUtils.isEmpty(verifyCode)||TextUtils.isEmpty(password)){
            identifyButton.setEnabled(false);
            identifyButton.setBackgroundResource(R.drawable.signin_not_input);
        }else if(InputUtils.isValidUsername(username)){
            identifyButton.setBackgroundResource(R.drawable.signin_input);
            identifyButton.setEnabled(true);
        }else {
            identifyButton.setEnabled(false);
            identifyButton.setBackgroundResource(R.drawable.signin_not_input);
        }
    }

    public void hideLoading(){
        // Both methods rely on loadingDialog having been created in initViewAndEvents.
        loadingDialog.dismiss();
    }
    public void showLoading(){
        loadingDialog.show();
    }

    public void showSentDialog(){
        // Shows the sent dialog with the username and routes its confirm button to onClick.
        successDialog.setEmailshow(username);
        successDialog.show(this);
        successDialog.setEnsureClickListen(this);
    }


    public void togglePasswordVisible(EditText passwordEdit, ImageView showIcon,String password){
        // The icon's selected state tracks masking: selected means the text is masked, so a tap
        // shows plain text and clears the selection, and the other branch does the reverse. The
        // cursor is moved to the length of the password string passed in.
        if(showIcon.isSelected()){
            showIcon.setImageResource(R.mipmap.eye_green);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEdit.setSelection(password.length());
            showIcon.setSelected(false);
        }else{
            showIcon.setImageResource(R.mipmap.eye_bray);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(password.length());
            showIcon.setSelected(true);
        }
    }
    public void updateClearIcon(ImageView delete,String source){
        // An empty string hides the icon with GONE, so it takes no space; any other text shows it.
        if("".equals(source)){
            delete.setVisibility(View.GONE);
        }else{
            delete.setVisibility(View.VISIBLE);
        }
    }
}
