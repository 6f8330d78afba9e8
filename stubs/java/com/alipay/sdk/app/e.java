/* Stand-in for the payment SDK's certificate-error prompt e: asks whether to go on despite an SSL
 * error; going on proceeds, leaving records a network error and closes the page. */
package com.alipay.sdk.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public class e implements Runnable {

    private final H5AuthActivity.AuthWebViewClient client;
    private final SslErrorHandler handler;

    e(H5AuthActivity.AuthWebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void run() {
        final H5AuthActivity activity = h.a(client);
        if (activity == null) {
            handler.cancel();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("安全警告")
                .setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，可能存在风险，请选择是否继续？")
                .setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        dialog.dismiss();
                        p.a = p.a(q.NETWORK_ERROR.a(), q.NETWORK_ERROR.b(), "");
                        activity.finish();
                    }
                })
                .show();
    }
}
