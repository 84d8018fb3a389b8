/*
 * Connects the payment screen to an OrderPoller. startPayment shows the progress dialog and starts
 * polling, and the poller's callbacks are forwarded to the view. onPollFinished closes the dialog
 * and allows a new start.
 */
package com.zalrivo.mobvdt200.activity.Payment.presenter;

import android.content.Intent;

import com.zalrivo.mobvdt200.activity.Payment.PaymentContract;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class PaymentPresenter implements PaymentContract.PayCallback {

    private PaymentContract.PaymentView view;
    private PaymentContract.OrderPoller poller;
    /**
     * True from startPayment until onPollFinished; while it is set, further startPayment calls are
     * ignored.
     */
    private boolean busy = false;

    public PaymentPresenter(PaymentContract.PaymentView view) {
        this.view = view;
        // The poller is created here, so its Handler is bound to the thread that builds the
        // presenter.
        this.poller = new OrderPollerImpl();
    }

    public void startPayment(String orderCode, int pollTime) {
        if (!busy) {
            busy = true;
            if (view != null) {
                view.toShowProgressDialog();
            }
            poller.startPolling(orderCode, pollTime, this);
        }
    }

    @Override
    public void onPaySuccess(String orderID) {
        if (view != null) {
            view.toPaymentSuccess(orderID);
        }
        //付款成功后广播
        Intent intent = new Intent("broadcast_action_order_pay_success");
        intent.putExtra("ORDER_CODE", orderID);
        AppUtils.sendBroadcast(intent);

    }

    @Override
    public void onPayFailed(String orderID, String errorCode) {
        if (view != null) {
            view.toPaymentFailed(orderID, errorCode);
        }
    }

    @Override
    public void onPollFinished() {
        busy = false;
        view.toDismissProgressDialog();
    }
}
