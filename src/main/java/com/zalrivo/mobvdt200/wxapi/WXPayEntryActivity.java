/*
 * Receives WeChat SDK callbacks and turns a pay result into the next step of an order payment.
 * onCreate and onNewIntent both pass the incoming intent to the SDK, which calls back onResp. A
 * successful pay response asks PaymentPresenter to start the payment for the order held in the
 * static orderListResultItem. Errors, cancels and non-pay responses clear that order instead. The
 * presenter then drives the callbacks that show or dismiss the progress dialog and open
 * PayResultActivity with the same order.
 */
package com.zalrivo.mobvdt200.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.PayResultActivity;
import com.zalrivo.mobvdt200.activity.Payment.PaymentContract;
import com.zalrivo.mobvdt200.activity.Payment.presenter.PaymentPresenter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;

public class WXPayEntryActivity extends BaseActivity
        implements PaymentContract.PaymentView, IWXAPIEventHandler {

    //Handlers
    private PaymentPresenter presenter;
    //Fields
    private IWXAPI api;//微信API对象
    private Dialog dialog;//显示进度条
    //Tools
    public static QueryOrderListResultItem orderListResultItem;

    //1.重写的方法
    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PaymentPresenter(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent dispatches the launch intent to onReq or onResp of this handler. The
        // presenter is created above so that it already exists whenever onResp runs.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void initViewAndEvents() {
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolTitleTvText(getString(R.string.payment_we_chat));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused,
        // and the new intent is then dispatched the same way.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK://成功
                    // orderListResultItem must be non-null here because its code is read directly.
                    // It must stay set until toPaymentSuccess copies it into the result intent.
                    presenter.startPayment(orderListResultItem.getCode(), 8);
                    break;
                case BaseResp.ErrCode.ERR_COMM://错误
                    orderListResultItem = null;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://取消，关闭Activity
                    orderListResultItem = null;
                    finish();
                    break;
                // Any other error code keeps the order and leaves the screen open.
                default:
                    break;
            }
        } else {
            // A response of any type other than a pay result drops the order and closes the
            // activity.
            orderListResultItem = null;
            finish();
        }
    }

    private void showDialog() {
        // Each call builds a new dialog and replaces the reference, so dismissDialog only reaches
        // the most recent one.
        dialog = DialogFactory.createNoButtonDialog(WXPayEntryActivity.this, false);
        dialog.show();
    }

    private void dismissDialog() {
        // Guards against a dismiss that arrives before any showDialog call.
        if (dialog != null) dialog.dismiss();
    }

    //2.MVP callbacks
    @Override
    public void toPaymentSuccess(String orderId) {
        Intent intent = new Intent(WXPayEntryActivity.this, PayResultActivity.class);
        intent.putExtra("ORDER_LIST_RESULT_ITEM", orderListResultItem);
        startActivity(intent);
    }

    @Override
    public void toPaymentFailed(String orderId, String errorCode) {
    }

    @Override
    public void toShowProgressDialog() {
        showDialog();
    }

    @Override
    public void toDismissProgressDialog() {
        dismissDialog();
    }
}
