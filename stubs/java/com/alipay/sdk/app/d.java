/* Stand-in for the payment SDK's page-load time-out d: records a network error and closes the page. */
package com.alipay.sdk.app;

public class d implements Runnable {

    private final H5AuthActivity activity;

    public d(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        p.a = p.a(q.NETWORK_ERROR.a(), q.NETWORK_ERROR.b(), "");
        activity.finish();
    }
}
