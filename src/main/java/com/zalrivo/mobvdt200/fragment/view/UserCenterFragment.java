/*
 * Shows the user-center screen: a header that switches between the signed-in name and the
 * sign-in/register buttons, plus rows that open other activities. Login state is read from
 * AppPreferences when the view is built. It is then kept current from three sources: a broadcast
 * receiver registered for the fragment's lifetime, results returned to onActivityResult under
 * request codes 0 to 3, and the callback of the login request started after registration. The host
 * context must implement ActionCallback and is held from onAttach, because onCreate uses it to
 * build the loading dialog and register the receiver. Views are bound with ButterKnife in
 * onCreateView and unbound in onDestroyView, so asynchronous code checks getView() before touching
 * them.
 */
package com.zalrivo.mobvdt200.fragment.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.DataLoggingActivity;
import com.zalrivo.mobvdt200.activity.OrderManageActivity;
import com.zalrivo.mobvdt200.activity.RepairReportActivity;
import com.zalrivo.mobvdt200.activity.SettingsActivity;
import com.zalrivo.mobvdt200.activity.UninstallActivity;
import com.zalrivo.mobvdt200.activity.UserInfoActivity;
import com.zalrivo.mobvdt200.activity.UserLanguageActivity;
import com.zalrivo.mobvdt200.activity.UserLoginActivity;
import com.zalrivo.mobvdt200.activity.UserManualActivity;
import com.zalrivo.mobvdt200.activity.UserRegisterActivity;
import com.zalrivo.mobvdt200.activity.VciBindUpgradeActivity;
import com.zalrivo.mobvdt200.bean.LoginInResponse;
import com.zalrivo.mobvdt200.callback.ActionCallback;
import com.zalrivo.mobvdt200.fragment.presenter.EmptyContract;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.BitmapUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.vcimanage.VciConnectActivity;

public class UserCenterFragment extends Fragment implements EmptyContract.EmptyView {
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.user_nickname)
    TextView userNickname;
    @BindView(R.id.layout_head_name)
    LinearLayout layoutHeadName;
    @BindView(R.id.bt_sign_in)
    Button btSignIn;
    @BindView(R.id.bt_register)
    Button btRegister;
    @BindView(R.id.layout_btns)
    LinearLayout layoutBtns;
    @BindView(R.id.rlyt_mainteance_report)
    RelativeLayout rlytMainteanceReport;
    @BindView(R.id.rlyt_vci_connect)
    RelativeLayout rlytVciConnect;
    @BindView(R.id.rlyt_app_uninstall)
    RelativeLayout rlytApp_uninstall;
    @BindView(R.id.rlyt_order_manager)
    RelativeLayout rlytOrderManager;
    Unbinder unbinder;
    @BindView(R.id.rlyt_vci_box_manager)
    RelativeLayout rlytVciBoxManager;
    @BindView(R.id.rlyt_datalolging)
    RelativeLayout rlytDatalolging;
    @BindView(R.id.rlyt_customer_feedback)
    RelativeLayout rlytCustomerFeedback;
    @BindView(R.id.rlyt_set_up)
    RelativeLayout rlytSetUp;

    /**
     * Host cast in onAttach; cleared in onDetach.
     */
    private ActionCallback operateListener;
    /**
     * Saved in onAttach. onCreate and onDestroy both use it to register and unregister
     * loginReceiver, so both calls go to the same object.
     */
    private Context context;

    //加载dialog
    private MessageDialog loadingDialog;
    /**
     * Created in the constructor, registered in onCreate and unregistered in onDestroy, so it can
     * still fire while no view exists.
     */
    private BroadcastReceiver loginReceiver;
    @BindView(R.id.rlyt_user_language)
    RelativeLayout rlytUserLanguage;
    @BindView(R.id.rlyt_user_manual)
    RelativeLayout rlytUserManual;

    public UserCenterFragment() {
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getView() is null before onCreateView and after onDestroyView, when the bound
                // fields are not set, so a broadcast arriving then is ignored instead of
                // dereferencing null views.
                if (intent != null && getView() != null) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals("broadcast_action_log_in_out")) {
                            // A log-in/out broadcast redraws the header only when this extra is
                            // true; a log-out action always switches to the signed-out header.
                            boolean loginAfterRefresh = intent.getBooleanExtra("key_after_log_in_refresh_right_now", false);
                            if (loginAfterRefresh) {
                                showLoggedInUser();
                            }
                        } else{
                            if(action.equals("action_log_out")) {
                                showLoggedOutState();
                            }
                        }
                    }
                }
            }
        };
    }

    public int pendingFlag = 0;

    public void bindPresenter(EmptyContract.EmptyPresenter presenter) {

    }

    @Override
    public void setPresenter(EmptyContract.EmptyPresenter presenter) {
        bindPresenter(presenter);
    }

    public static UserCenterFragment newInstance(String param1, String param2) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Logs a method name taken from a frame of the current stack trace; the same line recurs
        // in each lifecycle callback to trace the order in which they run.
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());

        // The host must implement ActionCallback; any other context aborts attachment with a
        // RuntimeException.
        if (context instanceof ActionCallback) {
            operateListener = (ActionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onHomeFragmentOperateListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // context is already set because onAttach runs before onCreate. The dialog is built once
        // here and reused by every login attempt.
        loadingDialog = DialogFactory.createMessageDialog(context, getString(R.string.message),
                getString(R.string.signing_in), false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_log_in_out");
        filter.addAction("action_log_out");
        // Registered on the attached context rather than on the view, so the receiver outlives
        // view recreation until onDestroy.
        context.registerReceiver(loginReceiver, filter);
    }

    private void showLoading() {
        // Both guards make show and hide idempotent: repeated calls, or calls made before onCreate
        // has built the dialog, do nothing.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        // Binding must come before initUserState, which dereferences the bound fields.
        unbinder=ButterKnife.bind(this,view);
        initUserState();

        return view;
    }

    private void initUserState() {
        // 设置
        rlytSetUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // Request code 2: a RESULT_OK from settings switches the header to the signed-out
                // state in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        // Login status 1 means signed in, so the stored user name is shown and the buttons are
        // hidden; any other value shows the sign-in and register buttons. A null name leaves the
        // nickname text as laid out.
        if (1 == AppPreferences.getLoginStatus()) {
            layoutHeadName.setVisibility(View.VISIBLE);
            layoutBtns.setVisibility(View.GONE);
            String name = AccountManager.getUserName();
            if (name != null) {
                userNickname.setText(name);
            }
        } else {
            layoutHeadName.setVisibility(View.GONE);
            layoutBtns.setVisibility(View.VISIBLE);
        }

        // Runs in both branches, so a stored head image is shown even when signed out.
        refreshHeadImage();
    }

    private void refreshHeadImage() {
        // The image is looked up by the current user name; when no bitmap comes back, the header
        // keeps whatever image it already has.
        Bitmap bitmap = BitmapUtils.loadBitmap(AccountManager.getUserName());

        if (bitmap != null) {
            ivHeader.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // After this the @BindView fields are null, so callbacks that arrive later must check
        // getView() first.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // Pairs with the registration in onCreate on the same context object.
        context.unregisterReceiver(loginReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        operateListener = null;
        Log.i("UserCenterFragment", "ON--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // pendingFlag is reset to 0 whenever the fragment detaches.
        pendingFlag = 0;
    }

    private void showLoggedInUser() {
        layoutHeadName.setVisibility(View.VISIBLE);
        layoutBtns.setVisibility(View.GONE);
        // The nickname shown after a log-in broadcast comes from AppConfig.getDeviceId(). When it
        // is null the header is still made visible, but its text and image are left unchanged.
        String name = AppConfig.getDeviceId();
        if (name != null) {
            userNickname.setText(name);
            refreshHeadImage();
        }
    }

    private void showLoggedOutState() {
        layoutHeadName.setVisibility(View.GONE);
        layoutBtns.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes map to the screens started from this fragment: 0 login page, 1 register, 2
        // settings, 3 user info. Results other than RESULT_OK are ignored in every case.
        switch (requestCode) {
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    // The header is shown on RESULT_OK even when no intent or user id comes back;
                    // only the nickname update needs them.
                    layoutHeadName.setVisibility(View.VISIBLE);
                    layoutBtns.setVisibility(View.GONE);
                    if (data != null) {
                        String name = data.getStringExtra("key_user_id");
                        if (name != null) {
                            userNickname.setText(name);
                        }
                    }
                }
                break;

            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        String name = data.getStringExtra("key_user_id");
                        String pw = data.getStringExtra("key_passwd");
                        // A successful registration returns credentials, which are used at once to
                        // sign in through login.
                        login(name, pw);
                    }
                }
                break;

            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    showLoggedOutState();
                }
                break;

            case 3:
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        // The user info screen returns the new head image as a Bitmap extra; a
                        // missing extra keeps the current image.
                        Bitmap userHead = data.getParcelableExtra("head_bitmap");
                        if (userHead != null) {
                            ivHeader.setImageBitmap(userHead);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private void login(final String name, String pw){
        // The dialog stays up until one of the three callbacks below calls hideLoading, and each
        // of them does.
        showLoading();

        Api.login(name, pw, new CommonHttpCallback<ServerCallbackModel<LoginInResponse>, LoginInResponse>() {
            @Override
            public void onSuccess(ServerCallbackModel<LoginInResponse> data) {
                Log.e("HttpCallback", "onSuccess:data=" + data);
                if (data != null) {
                    if (data.isSuccess()) {
                        LoginInResponse loginInResponse = data.getResult();
                        if (loginInResponse != null) {
                            Toast.makeText(context, AppUtils.getStringById(R.string.login_success), Toast.LENGTH_SHORT).show();
                            // The token is stored in the shared Api.token field even if null, but
                            // it is saved to AccountManager only when present.
                            Api.token = loginInResponse.getToken_diagap();
                            if (Api.token != null) {
                                AccountManager.saveAccount(null, null, Api.token);
                            }

                            // Login status is set to 1 whether or not the view still exists, so
                            // the next initUserState shows the signed-in header.
                            AppPreferences.setLoginStatus(1);
                            // The response may arrive after onDestroyView has cleared the bound
                            // views, hence the getView() check before touching them.
                            if (getView() != null) {
                                layoutHeadName.setVisibility(View.VISIBLE);
                                layoutBtns.setVisibility(View.GONE);
                                if (name != null) {
                                    userNickname.setText(name);
                                }
                            }
                        }
                    } else {
                        // A response whose isSuccess is false goes to ApiErrorHandler. A null
                        // response or a null result skips both paths and only hides the dialog.
                        ApiErrorHandler.handleError(data);
                    }
                }
                hideLoading();
            }

            @Override
            public void onFail(String code) {
                ApiErrorHandler.handleErrorCode(code);
                hideLoading();
            }

            @Override
            public void onGsonParseException(String sourceString, String exceptionDetail) {
                Log.e("HttpCallback", "onGsonParseException: response=" + sourceString);
                // The parse failure detail is appended to the network error message after a #
                // sign.
                ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.network_error) + " #" + exceptionDetail);
                hideLoading();
            }
        });
    }

    @OnClick({R.id.iv_header, R.id.user_nickname, R.id.bt_register, R.id.bt_sign_in, R.id.rlyt_mainteance_report, R.id.rlyt_app_uninstall, R.id.rlyt_vci_connect, R.id.rlyt_order_manager,
            R.id.rlyt_vci_box_manager, R.id.rlyt_datalolging, R.id.rlyt_customer_feedback, R.id.rlyt_user_language, R.id.rlyt_user_manual})
    public void onViewClicked(View view) {
        // Each click either starts a plain activity or starts one for a result, under the request
        // codes handled in onActivityResult.
        switch (view.getId()) {
            case R.id.iv_header:
                startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), 3);
                break;

            case R.id.bt_register:
                Intent registerIntent = new Intent(context, UserRegisterActivity.class);
                // Request code 1: on success, the register screen's credentials are passed to
                // login.
                registerIntent.putExtra("from", 9);
                registerIntent.putExtra("register_from", "from_use_center_other");
                startActivityForResult(registerIntent, 1);
                break;

            case R.id.bt_sign_in:
                openLoginPage();
                break;

            case R.id.rlyt_mainteance_report:
                startActivity(new Intent(context, RepairReportActivity.class));
                break;

            case R.id.rlyt_app_uninstall:
                startActivity(new Intent(getContext(), UninstallActivity.class));
                break;

            case R.id.rlyt_vci_connect:
                startActivity(new Intent(getContext(), VciConnectActivity.class));
                break;

            case R.id.rlyt_order_manager:
                // Order management and VCI box management open only in network mode; otherwise the
                // login page is shown instead.
                if(!AppConfig.isNetworkMode()){
                    openLoginPage();
                }else {
                    startActivity(new Intent(context, OrderManageActivity.class));
                }
                break;
            case R.id.rlyt_vci_box_manager:
                if (!AppConfig.isNetworkMode()) {
                    openLoginPage();
                }else {
                    openVciBindUpgrade();
                }
                break;

            case R.id.rlyt_datalolging:
                startActivity(new Intent(context, DataLoggingActivity.class));
                break;

            case R.id.rlyt_customer_feedback:
                // When the user is already signed in, this row starts nothing.
                if (1 != AppPreferences.getLoginStatus()) {
                    openLoginPage();
                }
                break;

            case R.id.rlyt_user_language:
                startActivity(new Intent(getActivity(), UserLanguageActivity.class));
                break;
            case R.id.rlyt_user_manual:
                Intent intent = new Intent(getActivity(), UserManualActivity.class);
                intent.putExtra("activity_title", getResources().getString(R.string.user_manual));
                // The English manual is opened for every language
                if (LanguageManager.isChinese()) {
                }
                intent.putExtra("asset_file_name", "UserManual_en.pdf");
                intent.putExtra("has_share", false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void openVciBindUpgrade() {
        startActivity(new Intent(context, VciBindUpgradeActivity.class));
    }

    private void openLoginPage() {
        // Request code 0: on RESULT_OK, onActivityResult shows the header with the returned user
        // id.
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("login_from", "from_use_center_other");
        startActivityForResult(intent, 0);
    }
}
