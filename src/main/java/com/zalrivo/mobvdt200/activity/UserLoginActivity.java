/*
 * Runs the sign-in screen: it reads the caller's origin and a refresh flag from the launching
 * intent, prefills remembered credentials, and keeps the sign-in button and clear icons in step
 * with the two inputs through text watchers. A sign-in tap passes through attemptLogin's debounce
 * and checks, then performLogin calls Api.login asynchronously and parses the JSON reply. The
 * activity passes itself as the ConnectionListener. onDisconnected runs only after a successful
 * reply with a non-null result and routes on loginFrom, while onConnected follows every handled
 * reply to cancel the loading dialog. Registration results come back through onActivityResult and
 * sign in at once.
 */
package com.zalrivo.mobvdt200.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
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
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.AbBaseActivity;
import com.zalrivo.mobvdt200.bean.LoginInResponse;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.net.ConnectionListener;
import com.zalrivo.mobvdt200.net.netstate.NetStateUtils;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.InputUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

public class UserLoginActivity extends AbBaseActivity implements View.OnClickListener, ConnectionListener {

    private Button signInButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView usernameClearIcon;
    private ImageView passwordClearIcon;
    RelativeLayout signInBackground;
    private ImageView passwordToggleIcon;
    private TextView forgetPasswordView;
    private TextView loginLaterView;
    /**
     * Time in milliseconds of the last accepted attemptLogin call; a call less than 900 ms later
     * is ignored.
     */
    long lastClickTime;
    /**
     * Created once in initViews, shown by showLoadingDialog before a request, and cancelled by
     * onConnected once the reply is handled.
     */
    private MessageDialog loadingDialog;

    /**
     * Trimmed copies of the inputs, refreshed by the text watchers and by attemptLogin; username
     * is what onDisconnected returns to the caller and what the forgot-password screen receives.
     */
    private String username = "";
    private String password = "";
    /**
     * True while the password is masked; togglePasswordVisibility flips it together with the eye
     * icon.
     */
    private boolean passwordHidden = true;
    /**
     * Overwritten from the login_from extra, which yields null when the launching intent lacks it,
     * so every use checks for null first.
     */
    private String loginFrom = "";
    /**
     * Forwarded in the log-in broadcast after a successful login.
     */
    private boolean refreshAfterLogin = false;


    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_user_center_sign_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndEvents() {
        // Extras must be read before initViews, which decides the back button, the login-later
        // link and the occupied-account dialog from loginFrom.
        Intent intent = getIntent();
        if (intent != null) {
            loginFrom = intent.getStringExtra("login_from");
            refreshAfterLogin = intent.getBooleanExtra("key_after_log_in_refresh_right_now", false);
        }

        initViews();
        // Listeners are attached only after initViews has filled the inputs, so that prefill fires
        // no watcher; initViews updates the button state itself instead.
        bindListeners();
    }


    @Override
    protected void setToolBarVisible(int visible) {
        super.setToolBarVisible(visible);
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        // The register screen is started for a result with request code 0, which onActivityResult
        // matches.
        startRegisterActivity();
    }

    @Override
    protected void setToolTitleTvText(CharSequence title) {
        super.setToolTitleTvText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //注册
        if (requestCode == 0) {
            if(RESULT_OK == resultCode && data != null){
                String username = data.getStringExtra("key_user_id");
                String password = data.getStringExtra("key_passwd");
                //设置按钮状态
                updateSignInButtonState(username, password);
                usernameInput.setText(username);
                passwordInput.setText(password);
                // The filled fields are signed in straight away; attemptLogin re-reads and trims
                // them, and still returns early if the last accepted attempt was under 900 ms ago.
                attemptLogin();
            }
        }
    }


    private void showLoadingDialog() {
        // A call while the dialog is already showing does nothing.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.username_deleteall:
                usernameInput.setText("");
                break;
            case R.id.password_show:
                togglePasswordVisibility();
                break;
            case R.id.password_deleteall:
                passwordInput.setText("");
                break;
            case R.id.forget_password:
                // Passes the username field, which the watcher keeps equal to the trimmed name
                // input.
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.putExtra("username", username);
                startActivity(intent);
                break;
            case R.id.sign_in:
                attemptLogin();
                break;
            case R.id.login_later:
                // initViews makes this link visible when loginFrom is from_splash; it opens the
                // main screen and closes this one.
                startMainActivity();
                finish();
                break;
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
        intent.putExtra("from", 9);
        intent.putExtra("register_from", "from_login");
        startActivityForResult(intent, 0);
    }

    /**
     * Shows the clear icon for non-empty text and sets it to GONE for empty text; callers pass
     * trimmed text, so a whitespace-only entry hides the icon. The text must not be null.
     */
    private void updateClearIconVisibility(String text, ImageView clearButton) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) passwordToggleIcon.getLayoutParams();
        if (!text.isEmpty()) {
            clearButton.setVisibility(View.VISIBLE);
            if (clearButton.getId() ==  R.id.password_deleteall) {
            }
        } else {
            clearButton.setVisibility(View.GONE);
            if (clearButton.getId() ==  R.id.password_deleteall) {
            }
        }
    }

    public void attemptLogin() {
        // Debounce: with lastClickTime at 10,000 ms, a call at 10,500 ms returns here, while one
        // at 10,900 ms goes through and becomes the new reference.
        if ((System.currentTimeMillis() - lastClickTime) < 900) {
            return;
        }
        // The timestamp is taken before validation, so a rejected attempt still blocks another for
        // 900 ms.
        lastClickTime = System.currentTimeMillis();
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        // Checks stop at the first failure, each with its own toast: empty name, name rejected by
        // InputUtils.isValidUsername, empty password, then no network.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, getResources().getString(R.string.user_name_not_empty), Toast.LENGTH_SHORT).show();
        } else if (!InputUtils.isValidUsername(username)) {
            Toast.makeText(this, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.password_cannot_empty), Toast.LENGTH_SHORT).show();
        } else if (!NetStateUtils.isNetworkConnected(this)) {
            Logger.e("UserLoginActivity", "------isNetworkAvailable =false");
            Toast.makeText(this, getResources().getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the request; onConnected cancels it after success,
            // failure and parse errors alike.
            showLoadingDialog();
            // The activity passes itself as the listener, so results come back to onDisconnected
            // and onConnected.
            performLogin(this, username, password, this);
            InputUtils.hideKeyboard(this);
        }
    }


    public void togglePasswordVisibility() {
        // After the transformation method is switched, the cursor is placed at the stored
        // password's length; that value is the trimmed text, so it never exceeds the input's
        // length.
        if (passwordHidden) {
            passwordToggleIcon.setImageResource(R.mipmap.eye_green);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(password.length());
            passwordHidden = false;
        } else {
            passwordToggleIcon.setImageResource(R.mipmap.eye_bray);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(password.length());
            passwordHidden = true;
        }
    }

    @Override
    public void onConnected() {
        // Runs at the end of every handled reply, including right after onDisconnected, so the
        // dialog is cancelled even when the activity is already finishing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes without calling super and without setting a result.
        finish();
    }


    /**
     * 登录成功后由 {@link UserLoginActivity#performLogin(Context, String, String, ConnectionListener)} 的回调调用
     */
    @Override
    public void onDisconnected() {
        // Marks the user as logged in; initViews skips prefilling saved credentials while this
        // status is 1.
        AppPreferences.setLoginStatus(1);
        //1 如果是从启动页面过来
        if (loginFrom != null) {
            // Splash and occupied-account origins open the main screen, the user-center origin
            // returns RESULT_OK with the name under key_user_id, the shopping bind origin returns
            // RESULT_OK without data, and any other or null origin just closes.
            if (loginFrom.equals("from_splash")) {
                startMainActivity();
            } else if (loginFrom.equals("from_use_center_other")) {
                Intent intent = new Intent();
                intent.putExtra("key_user_id", username);
                setResult(RESULT_OK, intent);
            } else if (loginFrom.equals("login_from_shopping_bind_vci")) {
                setResult(RESULT_OK);
            } else if (loginFrom.equals("LOGIN_FROM_ERROR_CHECK_FAILED")) {
                startMainActivity();
            }
        }
        finish();
    }

    private void initViews() {
        setToolBarVisible(View.VISIBLE);
        setToolTitleTvText(getResources().getString(R.string.user_sign_in));
        setToolRightTextResource(R.string.user_register);
        if (loginFrom != null) {
            // A back button appears for every non-null origin except the splash screen.
            if (!loginFrom.equals("from_splash")) {
                setToolLeftVisible(View.VISIBLE);
                setToolLeftImageResource(R.drawable.diag_selector_back);
                //设置返回按钮距离左边和上下之间的距离
                setToolLeftImagePadding(AppUtils.dpToPxRounded(0),
                        AppUtils.dpToPxRounded(10),
                        AppUtils.dpToPxRounded(10),
                        AppUtils.dpToPxRounded(10));
            }
        }
        signInButton = (Button) findViewById(R.id.sign_in);
        loadingDialog = DialogFactory.createMessageDialog(this, getString(R.string.message), getString(R.string.signing_in), false);
        usernameInput = (EditText) findViewById(R.id.name_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        usernameClearIcon = (ImageView) findViewById(R.id.username_deleteall);
        passwordClearIcon = (ImageView) findViewById(R.id.password_deleteall);
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        signInBackground = (RelativeLayout) findViewById(R.id.sign_in_bacground);
        passwordToggleIcon = (ImageView) findViewById(R.id.password_show);
        loginLaterView = (TextView) findViewById(R.id.login_later);
        if (loginFrom != null && loginFrom.equals("from_splash")) {
            loginLaterView.setVisibility(View.VISIBLE);
        }
        // fillSavedAccount puts in the last username with an empty password, leaving the button
        // disabled; when the login status is not 1, the saved username and password below replace
        // it. signInButton is found above because both paths update it.
        fillSavedAccount();
        showAccountOccupiedDialog();
        if (1 != AppPreferences.getLoginStatus()) {
            //显示注册过的历史账号和密码
            String username = AccountManager.getSavedUsername();
            if (!username.isEmpty()) {
                usernameInput.setText(username);
            }

            String password = AccountManager.getSavedPassword();
            if (!password.isEmpty()) {
                passwordInput.setText(password);
                this.password = password;
                // 设置按钮状态
                updateSignInButtonState(username, password);
            }
        }
    }

    private void showAccountOccupiedDialog() {
        if (loginFrom != null) {
            switch (loginFrom) {
                // Only this origin shows a dialog, a confirm dialog with the account_occupy
                // message.
                case "LOGIN_FROM_ERROR_CHECK_FAILED":
                    DialogFactory.newConfirmBuilder(this, null, getString(R.string.account_occupy), false, null)
                            .show();
                    break;
            }
        }

    }

    private void fillSavedAccount() {
        String username = AccountManager.getLastUsername();
        // A null password disables the button whatever the name is.
        updateSignInButtonState(username, null);
        usernameInput.setText(username);
        passwordInput.setText(null);
    }

    private void updateSignInButtonState(String username, String password) {
        // Enabled only when both values are non-empty and the name passes
        // InputUtils.isValidUsername; for example ("abc", "") disables it. The background drawable
        // is switched to match.
        boolean enabled = !TextUtils.isEmpty(password) && !TextUtils.isEmpty(username) && InputUtils.isValidUsername(username);
        if (!enabled) {
            signInButton.setEnabled(enabled);
            signInButton.setBackgroundResource(R.drawable.signin_not_input);
        } else {
            signInButton.setEnabled(enabled);
            signInButton.setBackgroundResource(R.drawable.selector_register_login_btn_back);
        }
    }

    private void bindListeners() {
        signInButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        loginLaterView.setOnClickListener(this);
        usernameClearIcon.setOnClickListener(this);
        passwordClearIcon.setOnClickListener(this);
        passwordToggleIcon.setOnClickListener(this);
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-trims the name, updates its clear icon and re-evaluates the button
                // against the current password text.
                username = usernameInput.getText().toString().trim();
                updateClearIconVisibility(username, usernameClearIcon);
                updateSignInButtonState(username, passwordInput.getText().toString());
            }
        });
        //输入框输入时，按钮颜色的改变
        passwordInput.addTextChangedListener(createInputLengthWatcher(passwordInput, 16, new Runnable() {
            @Override
            public void run() {
                password = passwordInput.getText().toString().trim();
                updateClearIconVisibility(password, passwordClearIcon);
                username = usernameInput.getText().toString().trim();
                updateSignInButtonState(username, passwordInput.getText().toString());
            }
        }));
    }

    /**
     * 限制输入长度并监听变化
     *
     * @param editText  要监听的EditText
     * @param maxLength 最大长度
     * @param onChanged 输入文本变化时要执行的Runnable
     */
    public static TextWatcher createInputLengthWatcher(final EditText editText, final int maxLength, final Runnable onChanged) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cursor positions are read before any edit; on overflow the character just before
                // the cursor through the selection end is removed. Typing a 17th character at the
                // end with a limit of 16 gives start = end = 17, so delete(16, 17) removes that
                // character.
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                if (s.length() > maxLength) {
                    // 手动删除超过最大长度的字符
                    s.delete(start - 1, end);
                    // setTextKeepState writes the shortened text back while keeping the view's
                    // state such as the cursor.
                    editText.setTextKeepState(s);
                }
                // The callback runs on every change, whether or not text was cut.
                onChanged.run();
            }
        };
    }

    public void performLogin(final Context context, final String username, final String password, final ConnectionListener connectionListener) {
        // Checked again because this public method can be called without attemptLogin; with no
        // connection it only shows a toast and calls neither listener method.
        if (!NetStateUtils.isNetworkConnected(context)) {
            Logger.e("UserLoginActivity", "------isNetworkAvailable =false");
            Toast.makeText(context,context.getResources().getString(R.string.network_not_avaliable),Toast.LENGTH_SHORT).show();

        } else {
            Api.login(username, password, new CommonHttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The callback's data is cast to String and parsed by Gson; the anonymous
                    // TypeToken subclass keeps the generic ServerCallbackModel<LoginInResponse>
                    // type for parsing.
                    handleLoginResponse(new Gson().fromJson((String) data, new TypeToken<ServerCallbackModel<LoginInResponse>>() {}.getType()));
                }

                /**
                 * 处理登录响应数据
                 * @param data 服务器返回的登录响应数据
                 */
                public void handleLoginResponse(ServerCallbackModel<LoginInResponse> data) {
                    Logger.e("HttpCallback", "onSuccess:data=" + data);
                    // Null data, or a successful reply with a null result, changes nothing but
                    // still reaches onConnected below; a failed reply goes to
                    // ApiErrorHandler.handleError.
                    if (data != null) {
                        if (data.isSuccess()) {
                            LoginInResponse result = data.getResult();
                            if (result != null) {
                                // 登录成功，保存用户信息和token，并发送账户更新广播
                                Toast.makeText(context, context.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                                // Api.token takes the reply's token even when it is empty, but the
                                // account with username, password and token is saved only for a
                                // non-empty token.
                                Api.token = result.getToken_diagap();
                                if (!TextUtils.isEmpty(Api.token)) {
                                    AccountManager.saveAccount(username, password, Api.token);
                                }
                                // Bind state is true exactly when the reply has a non-empty serial
                                // number; the broadcast below carries the same test.
                                AppPreferences.setBindState(!TextUtils.isEmpty(result.getSerialNo()));
                                AppPreferences.setSerialNum(result.getSerialNo());

                                AppPreferences.setFirstname(result.getFirstName());
                                AppPreferences.setLastname(result.getLastName());
                                AppPreferences.setMiddlename(result.getMiddleName());
                                AppPreferences.setNickname(result.getMiddleName());
                                AppPreferences.setPhonenum(result.getMobilePhone());
                                AppPreferences.setZalrivoCode(result.getCode());
                                AppPreferences.setLoginDate(System.currentTimeMillis());
                                MinSaleUnitManager.getInstance().clear();
                                //通知
                                Intent intent = new Intent("broadcast_action_log_in_out");
                                intent.putExtra("log_in_vci_bind_state", !TextUtils.isEmpty(result.getSerialNo()));
                                // refreshAfterLogin comes from this activity's own launching
                                // intent and is forwarded under the same key.
                                intent.putExtra("key_after_log_in_refresh_right_now", refreshAfterLogin);
                                AppUtils.sendBroadcast(intent);

                                if (connectionListener != null) {
                                    // All saving is done before the listener routes and closes the
                                    // screen; onConnected still runs right after.
                                    connectionListener.onDisconnected();
                                }
                            }
                        } else {
                            // 登录失败，处理错误信息
                            ApiErrorHandler.handleError(data);
                        }
                    }
                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                }

                @Override
                public void onFail(String message) {
                    Logger.e("HttpCallback", "onFailed: message=" + message);
                    // A failure only goes to ApiErrorHandler.handleErrorCode; no account state is
                    // saved.
                    ApiErrorHandler.handleErrorCode(message);
                    // 如果连接监听器不为null，则调用onConnected方法
                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                }

                @Override
                public void onGsonParseException(String response, String code) {
                    Logger.e("HttpCallback", "onGsonParseException: response=" + response);
                    // The error code follows " #" after the network-error text in a long toast.
                    ToastManager.getInstance().showLongToast(context.getResources().getString(R.string.network_error) + " #" + code);
                    // 如果连接监听器不为null，则调用onConnected方法
                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                }
            });
        }
    }


}
