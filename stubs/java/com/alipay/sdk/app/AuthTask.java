/* Stand-in for the payment SDK's AuthTask: only the lock that H5AuthActivity notifies when it ends. */
package com.alipay.sdk.app;

public class AuthTask {

    public static final Object a_3 = new Object();
}
