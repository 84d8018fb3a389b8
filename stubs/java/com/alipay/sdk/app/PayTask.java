/*
 * Stand-in for com.alipay.sdk.app.PayTask (the Alipay payment SDK, not served). Billing is not
 * available here: every payment ends as cancelled by the user (resultStatus "6001"), so no order
 * is ever paid through it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The status the Alipay SDK reports when the user leaves the payment. */
    public static final String STATUS_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the payment for orderInfo and returns the SDK's result map (resultStatus, result,
     * memo). Here it always answers cancelled.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "payment cancelled");
        return result;
    }
}
