// Stand-in for BestPay's payment screen, written for this project's PaymentTask stand-in; not the
// SDK's code. No payment can be made here: it finishes at once with RESULT_CANCELED, which the
// calling activity receives in onActivityResult (request code 1000) as an unpaid order.
// Needs a manifest entry: <activity android:name="com.bestpay.app.PaymentActivity"
// android:exported="false" android:theme="@android:style/Theme.Translucent.NoTitleBar" />
package com.bestpay.app;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    static final String EXTRA_ORDER_REQUEST = "orderRequest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
