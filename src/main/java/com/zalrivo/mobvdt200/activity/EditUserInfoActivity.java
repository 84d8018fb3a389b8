/*
 * Lets the signed-in user edit one profile field (first name, nickname, last name or phone) or
 * change the password, choosing the mode from the "edit_from" extra in initViewAndEvents. Info
 * mode shows rLInfo, drives the toolbar's right button through afterTextChanged and
 * updateSaveState, and sends all four cached profile values with only the edited slot replaced.
 * Password mode shows lLPsd, enables btnSubmit only when both password fields have content, and
 * checks the old password locally first. Both paths meet in submit, whose callback stores the new
 * value via saveField, returns it as the result and finishes only when the server reports success.
 */
package com.zalrivo.mobvdt200.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.ServerDataCallback;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpRequestCallback;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

/**
 * 修改用户信息
 */
public class EditUserInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    @BindView(R.id.editText)
    EditText et;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.iv_remove)
    ImageView ivRemove;
    @BindView(R.id.et_new_password)
    EditText etNew;
    @BindView(R.id.et_old_password)
    EditText etOld;
    @BindView(R.id.iv_new_delete)
    ImageView ivNewDelete;
    @BindView(R.id.iv_old_delete)
    ImageView ivOldDelete;
    @BindView(R.id.tv_account_content)
    TextView tvAccount;
    @BindView(R.id.iv_new_show)
    ImageView ivNewShow;
    @BindView(R.id.iv_old_show)
    ImageView ivOldShow;
    @BindView(R.id.lL_psd)
    LinearLayout lLPsd;
    @BindView(R.id.rL_info)
    RelativeLayout rLInfo;
    /**
     * Mode key from the "edit_from" extra; it becomes null if the extra is absent, in which case
     * initViewAndEvents builds neither view.
     */
    private String editFrom = "";
    /**
     * Original field value passed in by the caller; updateSaveState compares the edited text
     * against it.
     */
    private String value = "";
    /**
     * Created anew by each showLoading call and closed by dismissLoading.
     */
    private Dialog loadingDialog;

    /**
     * Slot of values that the info field writes: 0 first name, 1 nickname, 2 last name, 3 phone,
     * as set in setupInfoView's switch.
     */
    private int index = 0;
    /**
     * Cached copy of all four profile fields in the order passed to Api.updateProfile, so editing
     * one field resends the other three unchanged.
     */
    private String[] values = new String[4];
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void initViewAndEvents() {
        //设置标题栏
        setToolLeftImageResource(R.mipmap.tool_return);
        Intent intent = this.getIntent();
        if (intent != null) {
            editFrom = intent.getStringExtra("edit_from");
            value = intent.getStringExtra("value");
        }
        // values is filled in both modes, though only the info path reads it.
        if (editFrom != null){
            values[0] = AppPreferences.getFirstname();
            values[1] = AppPreferences.getNickname();
            values[2] = AppPreferences.getLastname();
            values[3] = AppPreferences.getPhonenum();
            // Any edit_from other than "PassWord" leads to info mode; an unknown key leaves index
            // at 0 and no title set by the switch.
            if (editFrom.equals("PassWord")) {
                setupPasswordView();
                focusInput(etOld);
            } else {
                setupInfoView();
                focusInput(et);
            }
        }
    }

    private void setupPasswordView() {
        rLInfo.setVisibility(View.GONE);
        lLPsd.setVisibility(View.VISIBLE);
        //设置标题栏
        setToolTitleTvText(getString(R.string.password_edit));
        tvAccount.setText(AccountManager.getUsername());
        // Each password watcher refreshes its own clear icon and re-evaluates btnSubmit after
        // every edit.
        etOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ivOldDelete.setVisibility(etOld.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
                updateSubmitButton();
            }
        });
        etNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ivNewDelete.setVisibility(etNew.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
                updateSubmitButton();
            }
        });
        // Runs once so the button starts disabled while both fields are empty.
        updateSubmitButton();
    }

    private void setupInfoView() {
        rLInfo.setVisibility(View.VISIBLE);
        lLPsd.setVisibility(View.GONE);
        //设置右侧文本
        setToolRightTextResource(R.string.ok);
        // The selector colours the text by enabled state, which setSaveEnabled toggles.
        tvToolBarRight.setTextColor(getResources().getColorStateList(R.drawable.text_enable_selector));
        // Save starts disabled until the text differs from value.
        setSaveEnabled(false);

        switch (editFrom) {
            case "firstName":
                index = 0;
                setToolTitleTvText(getString(R.string.firstname));
                et.setHint(R.string.firstname);
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case "NickName":
                index = 1;
                setToolTitleTvText(getString(R.string.nickname));
                et.setHint(R.string.nickname);
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case "LastName":
                index = 2;
                setToolTitleTvText(getString(R.string.lastname));
                et.setHint(R.string.lastname);
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case "Telephone":
                index = 3;
                setToolTitleTvText(getString(R.string.cellphone));
                et.setHint(R.string.cellphone);
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }
        // Set before the watcher is attached, so filling in the original value does not trigger
        // afterTextChanged; the explicit update calls below cover that first state.
        et.setText(value);

        et.setOnClickListener(this);
        et.addTextChangedListener(this);

        // Puts the cursor after the prefilled text.
        et.setSelection(et.getText().length());
        updateRemoveButton();
        updateSaveState();
    }

    /**
     * The editText case in the switch is reached through et.setOnClickListener(this) in
     * setupInfoView, not through this id list.
     */
    @OnClick({R.id.iv_remove, R.id.et_old_password, R.id.iv_old_delete, R.id.iv_old_show, R.id.iv_new_show, R.id.et_new_password
                    , R.id.iv_new_delete, R.id.btn_submit})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editText:
                // Tapping an edit field moves the cursor to the end rather than leaving it where
                // the user touched.
                et.setSelection(et.getText().length());
                break;

            case R.id.iv_remove:
                et.setText("");
                break;

            case R.id.et_old_password:
                etOld.setSelection(etOld.getText().length());
                break;
            case R.id.iv_old_delete:
                etOld.setText("");
                break;

            case R.id.iv_old_show:
            case R.id.iv_new_show:
                togglePasswordVisibility(view);
                break;

            case R.id.et_new_password:
                etNew.setSelection(etNew.getText().length());
                break;
            case R.id.iv_new_delete:
                etNew.setText("");
                break;

            case R.id.btn_submit:
                // Submission proceeds only if the typed old password matches the locally stored
                // one; otherwise no request is made.
                if (checkOldPassword()) {
                    submit();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 检查旧密码是否正确
     */
    private boolean checkOldPassword(){
        // Compares the untrimmed input with AccountManager's stored password; on mismatch the
        // field is cleared and an error toast shown.
        if (etOld.getText().toString().equals(AccountManager.getPassword())) {
            return true;
        } else {
            etOld.setText("");
            ToastManager.getInstance().showShortToast(getString(R.string.login_fail_passwd_err));
            return false;
        }
    }

    /**
     * 设置密码的可见与隐藏
     */
    private void togglePasswordVisibility(View view) {
        // Each eye icon's tag holds its state: "0" means masked, so a tap reveals the text and
        // sets "1", while any other tag re-masks and sets "0". A tag must already be present,
        // since getTag().toString() is called on it.
        if (view.getId() == R.id.iv_new_show) {
            if (view.getTag().toString().equals("0")) {
                ivNewShow.setImageResource(R.mipmap.eye_green);
                etNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Changing the transformation method moves the cursor, so it is put back at the
                // end.
                etNew.setSelection(etNew.length());
                view.setTag("1");
            } else {
                ivNewShow.setImageResource(R.mipmap.eye_bray);
                etNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etNew.setSelection(etNew.length());
                view.setTag("0");
            }
        } else if (view.getId() == R.id.iv_old_show) {
            if (view.getTag().toString().equals("0")) {
                ivOldShow.setImageResource(R.mipmap.eye_green);
                etOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etOld.setSelection(etOld.length());
                view.setTag("1");
            } else {
                ivOldShow.setImageResource(R.mipmap.eye_bray);
                etOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etOld.setSelection(etOld.length());
                view.setTag("0");
            }
        }
    }

    /**
     *  设置焦点，显示键盘
     */
    private void focusInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Asks the window to show the soft keyboard as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 根据文本栏是否为空设置移除图标可见性
     */
    private void updateRemoveButton() {
        ivRemove.setVisibility(et.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 判断用户信息是否更改,更改了才让保存按钮可写
     */
    private void updateSaveState() {
        // Trims before comparing, so value "Ann" and input "Ann " count as unchanged and keep save
        // disabled; with a null value the enabled state is left as it was.
        if (value != null)
            setSaveEnabled(!value.equals(et.getText().toString().trim()));
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    protected void clickToolRightBt() {
        // Info-mode save: unlike btnSubmit it skips the old password check, and it only fires
        // while setSaveEnabled has enabled it.
        super.clickToolRightBt();
        submit();
    }

    /**
     * 更新用户资料或者密码
     */
    private void submit() {
        CommonHttpRequestCallback updateCallback = new CommonHttpRequestCallback() {
            @Override
            public void onSuccess(Object object) {
                // The response string is parsed into ServerDataCallback; a result that is not
                // successful goes to onError with its error code and returns before anything is
                // stored or the screen closes.
                ServerDataCallback<String> result = new Gson().fromJson((String) object, new TypeToken<ServerDataCallback<String>>() {}.getType());
                if (!result.isSuccess()) {
                    onError(result.getErrcode());
                    return;
                }
                // The local copy is updated only after the server accepts the change, and the
                // dialog is closed before finishing.
                saveField();
                dismissLoading();
                Intent intent = new Intent();
                // The caller receives the info field's untrimmed text under "value".
                intent.putExtra("value",et.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(String msg) {
                // A request failure closes the dialog and leaves the activity open so the user can
                // try again.
                dismissLoading();
                ApiErrorHandler.handleErrorCode(msg);
            }
        };

        showLoading();
        if (editFrom.equals("PassWord")) {
            // The stored password is sent as the current one; etOld was already checked to equal
            // it in checkOldPassword.
            Api.changePassword(AccountManager.getUsername(), AccountManager.getPassword()
                    , etNew.getText().toString().trim(), updateCallback);
        } else {
            // Only the edited slot is overwritten; e.g. changing the nickname to "Bo" sends
            // values[0], "Bo", values[2], values[3].
            values[index] = et.getText().toString().trim();
            Api.updateProfile(AccountManager.getUsername(), AccountManager.getPassword(),
                    values[0], values[1], values[2], values[3], updateCallback);
        }
    }

    private void showLoading() {
        loadingDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading), false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Info field watcher: every edit refreshes the clear icon and the save state.
        updateRemoveButton();
        updateSaveState();
    }
    /*---------------------- 提交按钮可用性设定 ----------------------*/

    private void updateSubmitButton() {
        // Enabled only when both password fields are non-blank after trimming; e.g. a single space
        // in etNew keeps it disabled.
        btnSubmit.setEnabled(!etNew.getText().toString().trim().equals("")
                && !etOld.getText().toString().trim().equals(""));
    }

    private void saveField(){
        // Writes the trimmed new value to the matching local store; for "PassWord" the new
        // password replaces the stored one, so later checks and requests use it.
        switch (editFrom){
            case "firstName":
                AppPreferences.setFirstname(et.getText().toString().trim());
                break;
            case "LastName":
                AppPreferences.setLastname(et.getText().toString().trim());
                break;
            case "NickName":
                AppPreferences.setNickname(et.getText().toString().trim());
                break;
            case "Telephone":
                AppPreferences.setPhonenum(et.getText().toString().trim());
                break;
            case "PassWord":
                AccountManager.setPassword(etNew.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void setSaveEnabled(boolean enabled){
        // Both right-side toolbar views are toggled together so the enabled state stays consistent
        // between them.
        tvToolBarRight.setEnabled(enabled);
        flytToolBarRight.setEnabled(enabled);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
