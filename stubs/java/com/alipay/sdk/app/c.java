/* Stand-in for the payment SDK's download listener c: hands a download link to the system. */
package com.alipay.sdk.app;

import android.webkit.DownloadListener;

public class c implements DownloadListener {

    private final H5AuthActivity activity;

    public c(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        b.a(activity, url);
    }
}
