// Stand-in for the UnionPay payment plug-in's entry class (a separate app that can't be had here).
// The stand-in plug-in never pays: it answers pay_result "fail" for an order, "cancel" without one.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** Starts the plug-in for order tn; 0 = started. Its answer comes to onActivityResult. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        ((Activity) context).startActivityForResult(new Intent(context, PayActivity.class).putExtra("tn", tn), 10);
        return 0;
    }

    /** The plug-in is already "installed" as the stand-in activity. */
    public static boolean installUPPayPlugin(Context context) {
        return true;
    }
}
