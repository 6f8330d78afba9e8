/* Stand-in for the payment SDK's event recorder: events are written to the log only. */
package com.alipay.sdk.app.statistic;

import android.util.Log;

public class a {

    public static void a(String type, String name, String message) {
        Log.i("PaySdkEvent", type + "/" + name + ": " + message);
    }
}
