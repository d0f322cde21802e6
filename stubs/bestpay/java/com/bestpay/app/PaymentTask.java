// Stand-in for BestPay's PaymentTask, written for this project's callers (PayManager); not the
// SDK's code. The SDK answers through the calling activity's onActivityResult with request code
// 1000 (OrderPayActivity pays only on RESULT_OK). No BestPay service is reached here: pay() opens
// PaymentActivity, which at once returns RESULT_CANCELED, so nothing is paid.
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;

public class PaymentTask {

    private static final int REQUEST_CODE = 1000;
    private static final String SDK_VERSION = "stand-in";

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void pay(String orderRequest, String license) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_ORDER_REQUEST, orderRequest);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
