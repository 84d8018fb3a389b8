/*
 * Polls the server for an order's payment state on a repeating timer and reports each outcome to a
 * PayCallback. startPolling posts one Runnable on a Handler, and each run sends a request for the
 * order, then reschedules itself 2 seconds later while remainingPolls is above zero. The Runnable
 * and the response handlers share remainingPolls. It counts down once per request sent. A paid
 * result sets it to -1, which stops later runs and silences late responses. Reaching 0 marks the
 * last poll, at which point onPollFinished fires and polling is cleared.
 */
package com.zalrivo.mobvdt200.activity.Payment.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.os.Handler;

import com.zalrivo.mobvdt200.activity.Payment.PaymentContract;
import com.zalrivo.mobvdt200.bean.OrderStateBean;
import com.zalrivo.mobvdt200.bean.ServerDataCallback;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

public class OrderPollerImpl implements PaymentContract.OrderPoller {

    /**
     * Number of requests still to send, or -1 once a paid state has been seen. It is read and
     * written both by the scheduled Runnable and by the response callbacks.
     */
    private volatile int remainingPolls;
    private final int pollIntervalMillis = 2 * 1000;
    /**
     * Created with no Looper argument, so it runs the poll Runnable on the Looper of the thread
     * that constructs this object.
     */
    private Handler handler = new Handler();
    /**
     * Set while a polling chain is scheduled and cleared on the final or paid response; it keeps a
     * second chain from starting.
     */
    private boolean polling = false;

    public OrderPollerImpl() {

    }

    @Override
    public void startPolling(final String orderCode, int pollTime, final PaymentContract.PayCallback payCallback) {
        // Assigned before the polling check. A call made while a chain is already running
        // therefore only resets the remaining count of that chain, and its orderCode and
        // payCallback are not used.
        remainingPolls = pollTime;
        if (!polling) {
            polling = true;
            // Drops any Runnable still queued on this handler before scheduling the new chain.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ends the chain once the count is used up or set to -1 by a paid result,
                    // because postDelayed below is only reached inside this branch.
                    if (remainingPolls > 0) {

                        // The response of this call is parsed as the order's state. The count is
                        // decremented right after the request is sent, not when the response
                        // arrives.
                        Api.cancelOrder(AccountManager.getUsername(),
                                AccountManager.getPassword(), orderCode, new CommonHttpCallback() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        handleResult(new Gson().fromJson((String) response, new TypeToken<ServerDataCallback<OrderStateBean>>() {}.getType()));
                                    }

                                    public void handleResult(ServerDataCallback<OrderStateBean> callback) {
                                        // Ignores responses that arrive after a paid result has
                                        // already been reported.
                                        if (remainingPolls < 0) {
                                            return;
                                        }
                                        if (callback != null) {
                                            if (callback.isSuccess()) {
                                                OrderStateBean orderStateBean = callback.getData();
                                                if (orderStateBean != null && orderStateBean
                                                        .isPaidOrder()) {
                                                    // Setting -1 ends the chain at the next run and
                                                    // makes any responses still in flight return early.
                                                    remainingPolls = -1;
                                                    if (payCallback != null) {
                                                        payCallback
                                                                .onPaySuccess(orderCode);
                                                        payCallback.onPollFinished();
                                                    }
                                                    polling = false;
                                                } else {
                                                    // An unpaid state counts as a failure with an empty
                                                    // error code. It is reported on every such poll, not
                                                    // only on the last one.
                                                    if (payCallback != null) {
                                                        payCallback
                                                                .onPayFailed(orderCode, "");
                                                        // remainingPolls was decremented when the request
                                                        // was sent, so 0 here means this is the response to
                                                        // the final poll. With pollTime 3, the third run
                                                        // sends its request and leaves the count at 0, and
                                                        // that response triggers onPollFinished.
                                                        if (remainingPolls == 0) {
                                                            payCallback.onPollFinished();
                                                        }
                                                    }
                                                    if (remainingPolls == 0) {
                                                        polling = false;
                                                    }
                                                }

                                            } else {
                                                onFail(callback.getErrcode());
                                            }
                                        } else {
                                            // A null parse result is reported as the "error_data"
                                            // code.
                                            onFail("error_data");
                                        }
                                    }

                                    @Override
                                    public void onFail(String errorCode) {
                                        // Applies the same guards as handleResult: nothing is
                                        // reported after a paid result, and onPollFinished and
                                        // clearing polling happen only on the final poll.
                                        if (remainingPolls < 0) {
                                            return;
                                        }
                                        if (payCallback != null) {
                                            payCallback
                                                    .onPayFailed(orderCode, errorCode);
                                            if (remainingPolls == 0) {
                                                payCallback.onPollFinished();
                                            }
                                        }
                                        if (remainingPolls == 0) {
                                            polling = false;
                                        }
                                        // Runs after the callback on every failing poll, not only
                                        // the last.
                                        ApiErrorHandler.handleErrorCode(errorCode);
                                    }
                                });

                        remainingPolls--;
                        // Reposts this same Runnable, so one object drives the whole chain. The
                        // first run happens 2 seconds after startPolling, not immediately.
                        handler.postDelayed(this, pollIntervalMillis);
                    }
                }
            }, pollIntervalMillis);
        }
    }

}
