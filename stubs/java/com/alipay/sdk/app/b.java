/* Stand-in for the payment SDK's download listener b: hands a download link to the system. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public class b implements DownloadListener {

    private final H5AuthActivity activity;

    public b(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        a(activity, url);
    }

    /** Opens the URL with whatever the system offers for it; nothing when no app can. */
    static void a(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
