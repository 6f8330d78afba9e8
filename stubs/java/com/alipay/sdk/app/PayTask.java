/* Stand-in for the payment SDK's PayTask: no billing service is reachable here, so pay() answers
 * "not paid" (status 6001) unless a test's own call has set the next answer. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: pay() returns this result string once, then answers "not paid" again. */
    public static synchronized void setResultForTest(String result) {
        nextResult = result;
    }

    private static synchronized String takeResult() {
        String result = nextResult;
        nextResult = null;
        return result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String result = takeResult();
        if (result == null) {
            Log.i("PayTask", "no payment service here; order not paid");
            result = p.a(q.CANCELED.a(), q.CANCELED.b(), "");
        }
        return result;
    }
}
