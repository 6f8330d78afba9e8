/* Stand-in for the payment SDK's loading dialog: a ProgressDialog with a message. */
package com.alipay.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class a {

    private final Activity activity;
    private final String message;
    private ProgressDialog dialog;

    public a(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /** Shows the dialog. */
    public void a() {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Dismisses the dialog if it is showing. */
    public void b() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        dialog = null;
    }
}
