/*
 * An Android screen with two modes, chosen by the int extra "from": 9 registers a new account with
 * email, email code and a repeated password, and any other value (8 by default) changes the
 * password of the stored user. Each text watcher calls readInputs and then updateButtonStates, so
 * the trimmed string fields match the inputs before the buttons are recomputed. Requesting a code
 * starts a Timer whose ticks go through the main-thread handler to update the label and clear
 * countingDown. Submitting passes a 900 ms debounce and validateInput, then calls Api.register or
 * Api.changePassword, whose callbacks parse a Gson ServerCallbackModel.
 */
package com.zalrivo.mobvdt200.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.AbBaseActivity;
import com.zalrivo.mobvdt200.net.netstate.NetStateUtils;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.InputUtils;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.widgets.MyClkSpan;
import com.zalrivo.mobvdt200.widgets.dialogs.SendSucessDailog;
import com.zalrivo.mobvdt200.widgets.textWacher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面，from 为 9 对应注册页面，其他值对应修改密码页面
 */
public class UserRegisterActivity extends AbBaseActivity implements View.OnClickListener {
    /**
     * Tag passed to Logger for this screen's log lines.
     */
    public static final String className = UserRegisterActivity.class.getSimpleName();
    private EditText emailInput;
    private ImageView passwordShowIcon;
    private ImageView ensurePasswordShowIcon;
    private ImageView usernameDeleteIcon;

    /**
     * Trimmed copies of the four inputs, refreshed only by readInputs; validation, button state
     * and requests all read these rather than the EditTexts.
     */
    private String username = "";
    private String verifyCode = "";
    private String password = "";
    private String ensurePassword = "";
    /**
     * 9 selects registration and any other value selects password change; set in initViewAndEvents
     * from the "from" extra.
     */
    int fromType;

    private MessageDialog requestDialog;
    /**
     * Non-null only while a countdown runs; cancelCountdown cancels it and resets it to null.
     */
    private Timer countdownTimer;
    /**
     * Seconds left, decremented on the Timer thread by the scheduled task.
     */
    private int countdownSeconds = 0;
    private ImageView passwordDeleteIcon;
    private ImageView ensurePasswordDeleteIcon;
    private TextView countdownText;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText ensurePasswordInput;
    private TextView agreementText;
    private MessageDialog progressDialog;
    private RelativeLayout validCodeLayout;
    private Button registerButton;
    private SendSucessDailog successDialog;

    private View backgroundView;

    /**
     * True from a successful code request until handler message 1; while true the code button
     * stays disabled even for a valid username.
     */
    private boolean countingDown = false;

    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_user_center_register;
    }

    /**
     * getStringExtra returns null when the extra is absent, which replaces this empty default.
     */
    private String registerFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate so the field is already set during base-class
        // setup.
        Intent intent = getIntent();
        if (intent != null) {
            registerFrom = intent.getStringExtra("register_from");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndEvents() {
        backgroundView = findViewById(R.id.register_background);
        // A launch without "from" gets 8 and so opens in password-change mode.
        fromType = getIntent().getIntExtra("from", 8);

        countdownText = (TextView) findViewById(R.id.timecoutdown);
        emailInput = (EditText) findViewById(R.id.register_email);
        codeInput = (EditText) findViewById(R.id.register_code);
        passwordInput = (EditText) findViewById(R.id.register_password);
        ensurePasswordInput = (EditText) findViewById(R.id.ensure_password);
        agreementText = (TextView) findViewById(R.id.agreement);
        // Created once and reused by showProgress and hideProgress for both submit requests.
        progressDialog = DialogFactory.createNoButtonDialog(this, false);
        validCodeLayout = (RelativeLayout) findViewById(R.id.get_valid_code);
        registerButton = (Button) findViewById(R.id.register);
        successDialog = new SendSucessDailog(this);
        setToolLeftVisible(View.VISIBLE);
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolLeftVisible(View.VISIBLE);
        initIconViews();
        setupTitleAndHints();
        setupAgreementText();
        // Only these two views are wired here; the delete and eye icons get their listeners in
        // initIconViews.
        countdownText.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // The email field has no length limit. Its delete icon is visible only while the field
        // has text.
        emailInput.addTextChangedListener(new textWacher() {
            @Override
            public void afterTextChanged(Editable s) {

                // All four fields are re-read, not just the email, so the button state reflects
                // every current value.
                readInputs();
                if (!"".equals(username)) {
                    usernameDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    usernameDeleteIcon.setVisibility(View.GONE);
                }
                updateButtonStates();
            }
        });

        // Setting text watchers
        codeInput.addTextChangedListener(createLengthLimitWatcher(codeInput, 6, new Runnable() {
            @Override
            public void run() {
                // 限制“验证码”输入框的长度
                readInputs();
                updateButtonStates();
            }
        }));

        // Password fields are capped at 16 characters, the same upper bound validateInput
        // enforces.
        passwordInput.addTextChangedListener(createLengthLimitWatcher(passwordInput, 16, new Runnable() {
            @Override
            public void run() {
                // 限制“密码”输入框的长度，并控制删除按钮的可见性
                readInputs();
                // Refreshes the delete icon from the value trimmed by readInputs, so a field of
                // only spaces hides it.
                updateDeleteIcon(password, passwordDeleteIcon, passwordShowIcon);
                updateButtonStates();
            }
        }));

        ensurePasswordInput.addTextChangedListener(createLengthLimitWatcher(ensurePasswordInput, 16, new Runnable() {
            @Override
            public void run() {
                // 限制“确认密码”输入框的长度，并控制删除按钮的可见性
                readInputs();
                updateDeleteIcon(ensurePassword, ensurePasswordDeleteIcon, ensurePasswordShowIcon);
                updateButtonStates();
            }
        }));

        // Sets the initial states from the current string fields; while they are empty both
        // buttons start disabled.
        updateButtonStates();

    }

    /**
     * 读取输入框的内容。
     */
    public void readInputs() {
        // Trimming means leading or trailing spaces are ignored for validation and are not sent
        // with requests.
        username = emailInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        ensurePassword = ensurePasswordInput.getText().toString().trim();
    }

    /**
     * 根据输入的合法性更新按钮的可用性。
     */
    public void updateButtonStates() {


        // The register-button changes in the else branch are always replaced by the block below,
        // which alone decides that button's final state.
        if (InputUtils.isValidUsername(username) && !countingDown) {
            countdownText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            countdownText.setEnabled(true);
        } else {
            countdownText.setBackgroundColor(getResources().getColor(R.color.text_password_color));
            countdownText.setEnabled(false);
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.signin_not_input);
        }

        // The code is required only in register mode; with fromType 8, a valid email and both
        // passwords filled, the button is enabled even with an empty code.
        if (TextUtils.isEmpty(username) || (TextUtils.isEmpty(verifyCode) && fromType == 9) ||
                TextUtils.isEmpty(password) || TextUtils.isEmpty(ensurePassword)) {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.signin_not_input);
        } else if (InputUtils.isValidUsername(username)) {
            registerButton.setBackgroundResource(R.drawable.signin_input);
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.signin_not_input);
        }

    }

    /**
     * 创建一个用于限制编辑文本字段中字符数量的文本监视器。
     */
    public static TextWatcher createLengthLimitWatcher(final EditText editText, final int maxLength, final Runnable onChanged) {
        // Static, so the watcher holds only the passed field, limit and callback; onChanged runs
        // on every change, trimmed or not.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                if (s.length() > maxLength) {
                    // Removes the character just before the cursor, i.e. the one just typed: with
                    // limit 6 and the cursor after a 7th character at index 7, delete(6, 7) drops
                    // it.
                    s.delete(selectionStart - 1, selectionEnd);
                    editText.setTextKeepState(s);
                }
                onChanged.run();
            }
        };
    }

    /**
     * Does nothing when no timer exists, so both the timer task and onDestroy can call it.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        cancelCountdown();
        // Drops pending countdown messages so the handler no longer updates views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setupTitleAndHints() {
        // In change mode the first password field holds the original password and the second the
        // new one, which the hints and the changePassword call both follow.
        if (fromType == 9) {
            setToolTitleTvText(getResources().getString(R.string.user_register));
        } else {
            setToolTitleTvText(getResources().getString(R.string.password_edit));
            registerButton.setText(getResources().getString(R.string.ensure_edit));
            passwordInput.setHint(getResources().getString(R.string.please_input_original_password));
            ensurePasswordInput.setHint(getResources().getString(R.string.please_input_new_password));
            validCodeLayout.setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
            // Prefills the email with the stored username, since the account being changed is the
            // logged-in one.
            emailInput.setText(AppPreferences.getZalrivoUsername());
        }
    }

    /**
     * 返回点击监听器。在点击时关闭当前Activity，并将结果设置为取消（RESULT_CANCELED）。
     */
    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        // RESULT_CANCELED lets the caller tell this exit apart from a successful registration,
        // which sets RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 处理UI组件点击事件。
     *
     * @param v 发生点击的视图组件。
     */
    @Override
    public void onClick(View v) {
        // R.id.iknow clicks come from the success dialog, which gets this activity as its listener
        // in showSuccessDialog.
        switch (v.getId()) {
            case R.id.register:
                onRegisterClicked();
                break;
            case R.id.login_username_delete:
                emailInput.setText("");
                break;

            case R.id.timecoutdown:
                requestVerifyCode();
                break;
            case R.id.first_password_show:
                // Passes the trimmed value, used only to place the cursor.
                togglePasswordVisibility(passwordInput, passwordShowIcon, password);
                break;
            case R.id.first_password_delete:
                passwordInput.setText("");
                break;
            case R.id.ensure_password_show:
                togglePasswordVisibility(ensurePasswordInput, ensurePasswordShowIcon, ensurePassword);
                break;
            case R.id.ensure_password_delete:
                ensurePasswordInput.setText("");
                break;
            case R.id.iknow:
                successDialog.dismiss();
        }
    }

    /**
     * 请求验证码。
     */
    private void requestVerifyCode() {
        // Uses the username from the last readInputs, not a fresh read of the field.
        if (InputUtils.isValidUsername(username)) {
            if (!NetStateUtils.isNetworkConnected(this)) {
                Logger.e(className, "------isNetworkAvailable =false");
                Toast.makeText(this, getResources().getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
            } else {
                // A new dialog is made for each request; dismissRequestDialog closes the most
                // recent one.
                requestDialog = DialogFactory.createNoButtonDialog(this, false);
                requestDialog.show();
                sendVerifyCode(UserRegisterActivity.this);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送验证码，成功后开始 200 秒倒计时。
     */
    public void sendVerifyCode(Context context) {
        Api.requestEmailCode(username, 0, new CommonHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw result is cast to String and parsed into ServerCallbackModel<String>; a
                // non-String result would throw ClassCastException.
                handleSuccess(new Gson().fromJson((String) result, new TypeToken<ServerCallbackModel<String>>() {}.getType()));
            }

            public void handleSuccess(ServerCallbackModel<String> data) {
                dismissRequestDialog();
                Logger.e("HttpCallback", "onSuccess:data=" + data);
                // A null or unsuccessful response only closes the dialog and starts no countdown.
                if (data != null) {
                    if (data.isSuccess()) {
                        showSuccessDialog();

                        // Trace: the timer fires at once and then every 1000 ms, sending 200 down
                        // to 1 over 200 ticks; the 201st tick sees 0, stops the timer and sends
                        // message 1.
                        countdownSeconds = 200;
                        countdownTimer = new Timer();
                        countdownText.setEnabled(false);
                        countingDown = true;
                        countdownText.setBackgroundColor(getResources().getColor(R.color.text_password_color));
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread, so every view change is sent to the
                                // main-thread handler instead of made here.
                                if (countdownSeconds <= 0) {
                                    cancelCountdown();
                                    handler.obtainMessage(1).sendToTarget();
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 100;
                                    // Post-decrement: the label shows the current value and the
                                    // next tick sees one less.
                                    message.arg1 = countdownSeconds--;
                                    handler.sendMessage(message);
                                }
                            }
                        }, 0, 1000);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                dismissRequestDialog();
                ApiErrorHandler.handleErrorCode(message);
            }
        });
    }

    /**
     * 隐藏验证码发送进度提示窗口。
     */
    public void dismissRequestDialog() {
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
    }

    /**
     * Starts at 0, so the first click always passes the debounce.
     */
    private long lastSubmitTime;

    /**
     * 注册按钮被点击时的回调方法，根据 fromType 的值执行相应的逻辑；900 毫秒内的重复点击被忽略。
     */
    public void onRegisterClicked() {
        // Clicks at 1000 and 1500 ms give delta 500 and the second is ignored without updating
        // lastSubmitTime, so a click at 1950 (delta 950) goes through.
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastSubmitTime;
        if (delta < 900) {
            return;
        }
        lastSubmitTime = currentTime;
        if (validateInput()) {
            if (fromType == 9) {
                registerWithVerifyCode();
            } else {
                registerWithPassword();
            }
        }
    }

    /**
     * 使用邮箱、密码和验证码注册。
     */
    private void registerWithVerifyCode() {
        showProgress();
        Api.register(username, password, verifyCode, new CommonHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess(new Gson().fromJson((String) result, new TypeToken<ServerCallbackModel<String>>() {}.getType()));
            }

            public void handleSuccess(ServerCallbackModel<String> data) {
                Logger.e("HttpCallback", "onSuccess:data=" + data);
                hideProgress();
                if (data != null) {
                    if (data.isSuccess()) {
                        Toast.makeText(UserRegisterActivity.this, AppUtils.getStringById(R.string.register_success), Toast.LENGTH_SHORT).show();

                        // Stores the new credentials and returns them in "key_user_id" and
                        // "key_passwd" with RESULT_OK before closing.
                        AccountManager.saveAccount(username, password, null);
                        Intent intent = new Intent();
                        intent.putExtra("key_user_id", username);
                        intent.putExtra("key_passwd", password);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A null response only hides the progress dialog; a non-success response
                        // goes to ApiErrorHandler.
                        ApiErrorHandler.handleError(data);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                Logger.e("HttpCallback", "onFailed: message=" + message);
                ApiErrorHandler.handleErrorCode(message);
                hideProgress();

            }
        });
        // Runs right after the request starts, without waiting for its callback.
        hideKeyboard();
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false, so the network
     * check is reached only for otherwise valid input.
     */
    public boolean validateInput() {
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, getResources().getString(R.string.user_name_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!InputUtils.isValidUsername(username)) {
            Toast.makeText(this, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(verifyCode) && fromType == 9) {
            Toast.makeText(this, getResources().getString(R.string.please_input_varify_code), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(ensurePassword)) {
            Toast.makeText(this, getResources().getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The 6–16 length rule checks the first field. In password-change mode that field holds
        // the original password, and the new password in the second field is checked as well.
        if (password.length() < 6 || password.length() > 16
                || (fromType != 9 && (ensurePassword.length() < 6 || ensurePassword.length() > 16))) {
            Toast.makeText(this, getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Equality is required only in register mode, where the second field repeats the password;
        // in change mode the two fields are original and new.
        if (!password.equals(ensurePassword) && fromType == 9) {
            Toast.makeText(this, getResources().getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!NetStateUtils.isNetworkConnected(this)) {
            Logger.e(className, "------isNetworkAvailable =false");
            Toast.makeText(this, getResources().getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 修改密码：使用原密码和新密码提交。
     */
    private void registerWithPassword() {
        showProgress();
        // password is the original and ensurePassword the new one, as set up in
        // setupTitleAndHints.
        Api.changePassword(username, password, ensurePassword, new CommonHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess(new Gson().fromJson((String) result, new TypeToken<ServerCallbackModel<String>>() {}.getType()));
            }

            public void handleSuccess(ServerCallbackModel<String> data) {
                Logger.e("HttpCallback", "onSuccess:data=" + data);
                hideProgress();
                if (data != null) {
                    if (data.isSuccess()) {
                        // On success the login status is set to 0 and the stored account cleared
                        // before finishing; no result is set, so the caller gets the default
                        // RESULT_CANCELED.
                        AppPreferences.setLoginStatus(0);
                        Toast.makeText(UserRegisterActivity.this, AppUtils.getStringById(R.string.register_success), Toast.LENGTH_SHORT).show();

                        AccountManager.saveAccount(null, "", null);
                        finish();
                    } else {
                        ApiErrorHandler.handleError(data);
                    }
                }

            }

            @Override
            public void onFail(String message) {
                ApiErrorHandler.handleErrorCode(message);
                hideProgress();

            }
        });
        hideKeyboard();
    }

    /**
     * Both rely on progressDialog created in initViewAndEvents.
     */
    public void hideProgress() {
        progressDialog.dismiss();
    }

    public void showProgress() {
        progressDialog.show();
    }

    /**
     * The dialog shows the address the code was sent to; onClick dismisses it on R.id.iknow.
     */
    public void showSuccessDialog() {
        successDialog.setEmailshow(username);
        successDialog.show(this);
        successDialog.setEnsureClickListen(this);
    }

    public void hideKeyboard() {
        InputUtils.hideKeyboard(this);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String answers = (String) msg.getData().get("message");
            switch (msg.what) {
                case 100:
                    countdownText.setText(msg.arg1 + "s");
                    break;
                case 1:
                    countdownText.setText(getResources().getString(R.string.reobtain));
                    countingDown = false;
                    // Recomputes from the stored fields, so the code button comes back only if the
                    // username is still valid.
                    updateButtonStates();
                    break;
                default:
                    break;
            }

        }
    };

    public void setupAgreementText() {
        String explain = getResources().getString(R.string.agreement);
        SpannableString spannableString = new SpannableString(explain);
        MyClkSpan clkSpan = new MyClkSpan();
        clkSpan.setClkTextColor(getResources().getColor(R.color.baselibrary_text_blue_color));
        clkSpan.setUnderline(false);
        clkSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRegisterActivity.this, WebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.server_manual));
                // The locale picks the Chinese or English agreement page bundled in assets.
                if (LanguageManager.isChineseLocale()) {
                    intent.putExtra("data_path", "file://android_asset/UserAgreement_zh.html");
                } else {
                    intent.putExtra("data_path", "file://android_asset/UserAgreement_en.html");
                }
                intent.putExtra("has_share", false);
                startActivity(intent);
            }
        });
        // The agreement string must contain the zalrivo_agreement string, since a -1 start makes
        // setSpan throw; the span ends at length - 1, so the final character is not clickable.
        spannableString.setSpan(clkSpan, explain.indexOf(getResources().getString(R.string.zalrivo_agreement)), explain.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Transparent highlight keeps a tap on the link from leaving a colored background.
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementText.setText(spannableString);
        // A link movement method lets taps on the text reach the span's click listener.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * All five icons send clicks to this activity's onClick, which tells them apart by view id.
     */
    public void initIconViews() {
        usernameDeleteIcon = (ImageView) findViewById(R.id.login_username_delete);
        passwordDeleteIcon = (ImageView) findViewById(R.id.first_password_delete);
        ensurePasswordDeleteIcon = (ImageView) findViewById(R.id.ensure_password_delete);
        passwordShowIcon = (ImageView) findViewById(R.id.first_password_show);
        ensurePasswordShowIcon = (ImageView) findViewById(R.id.ensure_password_show);
        usernameDeleteIcon.setOnClickListener(this);
        passwordDeleteIcon.setOnClickListener(this);
        ensurePasswordDeleteIcon.setOnClickListener(this);
        passwordShowIcon.setOnClickListener(this);
        ensurePasswordShowIcon.setOnClickListener(this);

    }

    /**
     * A selected icon means the text is masked; each click flips both the mask and the selection,
     * and the cursor goes to the end of the trimmed value, which never exceeds the field length.
     */
    public void togglePasswordVisibility(EditText inputField, ImageView toggleIcon, String passwordValue) {
        if (toggleIcon.isSelected()) {
            toggleIcon.setImageResource(R.mipmap.eye_green);
            inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            inputField.setSelection(passwordValue.length());
            toggleIcon.setSelected(false);
        } else {
            toggleIcon.setImageResource(R.mipmap.eye_bray);
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            inputField.setSelection(passwordValue.length());
            toggleIcon.setSelected(true);
        }
    }

    /**
     * The delete icon is visible only while the trimmed value is non-empty.
     */
    private void updateDeleteIcon(String passwordValue, ImageView deleteIcon, ImageView showIcon) {
        final RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) showIcon.getLayoutParams();
        if (!passwordValue.isEmpty()) {
            deleteIcon.setVisibility(View.VISIBLE);
            if (deleteIcon.getId() == R.id.ensure_password_delete) {
            } else if (deleteIcon.getId() == R.id.first_password_delete) {
            }
        } else {
            deleteIcon.setVisibility(View.GONE);
            if (deleteIcon.getId() == R.id.ensure_password_delete) {
            } else if (deleteIcon.getId() == R.id.first_password_delete) {
            }
        }
    }

}
