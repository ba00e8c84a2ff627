// Stand-in for the UnionPay plug-in's pay screen: no bank can be reached here, so an order fails
// ("fail") and a call without an order is cancelled ("cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        setResult(RESULT_OK, new Intent().putExtra("pay_result", tn == null || tn.length() == 0 ? "cancel" : "fail"));
        finish();
    }
}
