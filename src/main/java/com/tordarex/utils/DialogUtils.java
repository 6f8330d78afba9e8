/*
 * Shows app-wide dialogs through one static slot, sDialog. Each show method returns early while
 * the dialog in that slot is showing, so at most one of them is shown at a time. The other-device
 * login notice logs the user out and opens the login screen. The update prompt either finishes the
 * activity or starts a DownloadManager download of the app package under a progress dialog.
 * dimissProgressDialog dismisses whatever the slot holds and clears it.
 */
package com.tordarex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordarex.data.CurrentUser;
import com.tordarex.muyi.R;

import java.io.File;

public class DialogUtils {

    /**
     * Shared by every method here; null means no tracked dialog.
     */
    private static Dialog sDialog;

    /**------------------------------ 用户 ------------------------------*/

    /**
     * 用户在其他设备登录的提示Dialog
     * 
     * @param activity activity
     * @param msg 提示消息
     */
    public static void showUserLoginByOtherDeviceDialog(final Activity activity, String msg) {
        try {
            if (null == activity || TextUtils.isEmpty(msg)) {
                return;
            }
            // A visible dialog blocks a second notice, or any other dialog, from replacing it.
            if (null != sDialog && sDialog.isShowing()) {
                return;
            }
            // A dialog still held but not showing is shown again as it is rather than rebuilt,
            // whichever method created it.
            if (null == sDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg);
                builder.setTitle("下线通知");
                builder.setPositiveButton("", null);
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CurrentUser.getsInstance().loginOut(activity);
                        SwitchUtils.switchToUserLogin(activity);
                        activity.finish();
                    }
                });
                // Both the cancel and dismiss listeners clear the slot. The dismiss listener is
                // set only from API 17, where AlertDialog.Builder gained setOnDismissListener.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sDialog = null;
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            sDialog = null;
                        }
                    });
                }

                // With back disabled, only the exit button closes the notice; it logs out, opens
                // login and finishes the activity.
                builder.setCancelable(false);// 禁止Back键取消
                sDialog = builder.create();
            }
            sDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            sDialog = null;
            // On an exception the slot is cleared and the method calls itself again, so the retry
            // builds a new dialog.
            showUserLoginByOtherDeviceDialog(activity, msg);
        }
    }

    /**
     * 更新Dialog
     * 
     * @param activity activity
     * @param downloadUrl 下载链接
     */
    public static void showUpdateVesionDialog(final Activity activity, final String downloadUrl) {
        try {
            if (null == activity || TextUtils.isEmpty(downloadUrl)) {
                return;
            }
            if (null != sDialog && sDialog.isShowing()) {
                return;
            }
            // When nothing is showing, the update dialog replaces whatever the slot held.
            sDialog = new Dialog(activity, R.style.BaseDialog);
            View layoutHeader = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
            TextView txvMsg = (TextView) layoutHeader.findViewById(R.id.txv_dialog_msg);
            ((TextView) layoutHeader.findViewById(R.id.txv_dialog_title)).setText("提示");
            txvMsg.setText("发现新版本，是否更新？");
            layoutHeader.findViewById(R.id.btn_dialog_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining the update finishes the calling activity.
                    sDialog.dismiss();
                    sDialog = null;
                    activity.finish();
                }
            });
            layoutHeader.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sDialog.dismiss();
                    sDialog = null;
                    // The slot was cleared just before, so the isShowing check passes and the
                    // progress dialog takes the slot.
                    showProgressDialog(activity, "下载中…");

                    // 删除原文件
                    String dir = "/Download/";
                    // Points at the same file the request below downloads to: the public Downloads
                    // folder, with the app name plus ".apk". Any earlier copy there is deleted
                    // first.
                    String fileName = Environment.getExternalStorageDirectory() + dir
                            + activity.getResources().getString(R.string.app_name) + ".apk";
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(downloadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setMimeType("application/vnd.android.package-archive");
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, activity.getResources()
                            .getString(R.string.app_name) + ".apk");
                    // enqueue returns at once and the download runs in the background; nothing in
                    // this method dismisses the progress dialog.
                    dm.enqueue(request);
                }
            });
            sDialog.setContentView(layoutHeader);
            sDialog.setCanceledOnTouchOutside(false);
            sDialog.setCancelable(false);
            sDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            sDialog.dismiss();
            sDialog = null;
        }

    }

    /**
     * Progress对话框
     * 
     * @param activity activity
     * @param msg 消息
     */
    public static void showProgressDialog(final Activity activity, String msg) {
        try {
            if (null == activity) {
                return;
            }
            if (null != sDialog && sDialog.isShowing()) {
                return;
            }
            // ProgressDialog.show builds and displays the dialog. It is stored in the slot so that
            // dimissProgressDialog can close it later.
            ProgressDialog dialog = ProgressDialog.show(activity, "", msg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            sDialog = dialog;
            sDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消Progress对话
     */
    public static void dimissProgressDialog() {
        try {
            if (null != sDialog) {
                sDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The slot is cleared in finally, so it is null afterwards even if dismiss throws.
            sDialog = null;
        }
    }
}
