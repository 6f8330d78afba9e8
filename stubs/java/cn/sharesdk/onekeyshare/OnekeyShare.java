/* Stand-in for the share-panel SDK's OnekeyShare: with no share targets here the share content is
 * not kept; show() offers the custom entries in a plain list dialog, and tapping one runs its click
 * listener. */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private final List<String> customLabels = new ArrayList<String>();
    private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();

    /**
     * This body is empty, whereas the real OnekeyShare turns off single-sign-on authorization
     * here.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void show(Context context) {
        final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>(customListeners);
        String[] labels = customLabels.toArray(new String[customLabels.size()]);
        new AlertDialog.Builder(context)
                .setTitle("分享")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        View.OnClickListener listener = listeners.get(which);
                        if (listener != null) {
                            View view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
                            listener.onClick(view);
                        }
                    }
                })
                .show();
    }
}
