package com.zalrivo.mobvdt200.activity.Payment;

public interface PaymentContract {

    interface PaymentView {
        void toPaymentSuccess(String orderId);

        void toPaymentFailed(String orderId, String errorCode);

        void toShowProgressDialog();

        void toDismissProgressDialog();
    }

    interface PayCallback {
        void onPaySuccess(String orderId);

        void onPayFailed(String orderId, String errorCode);

        /**
         * Called once polling ends, either after a paid result or after the last scheduled poll.
         * The presenter uses it to clear its busy state.
         */
        void onPollFinished();
    }

    interface OrderPoller {
        /**
         * start polling the order's state every 2 seconds up to pollTime times
         *
         * @param orderCode order code
         * @param pollTime poll times
         */
        void startPolling(String orderCode, int pollTime, PayCallback payCallback);
    }
}
