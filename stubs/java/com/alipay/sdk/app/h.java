/* Stand-in for the payment SDK's task h: closes the auth page once its result is recorded. */
package com.alipay.sdk.app;

import java.lang.reflect.Field;

public class h implements Runnable {

    private final H5AuthActivity.AuthWebViewClient client;

    h(H5AuthActivity.AuthWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        H5AuthActivity activity = a(client);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The activity a web view client belongs to. The client is a non-static inner class with no
     * accessor, so its outer instance is read from the compiler's synthetic field "this$0". Null when
     * it cannot be read.
     */
    static H5AuthActivity a(Object client) {
        try {
            Field outer = client.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            return (H5AuthActivity) outer.get(client);
        } catch (Exception e) {
            return null;
        }
    }
}
