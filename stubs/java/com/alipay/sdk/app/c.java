/* Stand-in for the payment SDK's download listener c: like b, hands a download link to the system. */
package com.alipay.sdk.app;

public class c extends b {

    public c(H5AuthActivity activity) {
        super(activity);
    }
}
