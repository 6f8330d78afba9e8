/*
 * Base activity that, on every resume, reports to the push and analytics SDKs and asks the server
 * for app info, then acts on the returned user status. requestAppInfo posts the push registration
 * ID. Its success callback stores the response in CurrentUser and passes the parsed entity to
 * switchToMainActivity, which signs the user out and reroutes when they are not logged in.
 * Subclasses can turn off the check through isAllowCheckAppInfo.
 */
package com.tordarex.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.constants.ProjectConstants;
import com.tordarex.data.CurrentUser;
import com.tordarex.data.DataRequestCreator;
import com.tordarex.entity.AppInfoEntity;
import com.tordarex.helper.ProjectHelper;
import com.tordarex.utils.DialogUtils;
import com.tordarex.utils.SwitchUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends ActionBarActivity {
    private AppInfoEntity mAppInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate, so the keyboard starts hidden and the
        // window resizes, rather than pans, when the keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics SDKs are resumed here and paused in onPause, which keeps their
        // session tracking paired with the activity lifecycle.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        ProjectHelper.isNetworkConnected(this);

        // The check runs on each resume, so returning to any subclass screen rechecks the login
        // status.
        if (isAllowCheckAppInfo()) {
            requestAppInfo();
        }


    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Hook for subclasses; returning false skips requestAppInfo in onResume.
     */
    protected boolean isAllowCheckAppInfo() {
        return true;
    }

    /**
     * Sends the OS name and the push registration ID. A null response or an empty body is ignored,
     * and a failed request only shows an error toast.
     */
    public void requestAppInfo() {
        String ID = JPushInterface.getRegistrationID(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppOS", "Android");
        params.addBodyParameter("RegistrationId", ID);
        new DataRequestCreator()
                .setReqeustUrl(ProjectConstants.Url.API_INFO)
                .setRequestParams(params)
                .setCallBack(new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null) {
                            String responseStr = responseInfo.result;
                            if (!TextUtils.isEmpty(responseStr)) {
                                // CurrentUser parses and keeps the response first, so the entity
                                // read on the next line reflects it.
                                CurrentUser.getsInstance().responseAppInfo(responseStr);
                                switchToMainActivity(CurrentUser.getsInstance().getAppInfoEntity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ProjectHelper.toastError(
                                BaseActivity.this
                        );
                    }
                }).commit();
    }

    /**
     * Routes on the status string. Login does nothing. UnLogin signs out, opens the login screen
     * and finishes this activity. MultiLogin signs out and shows a dialog saying the account was
     * logged in on another device, staying on this screen. Any other value does nothing.
     */
    protected void switchToMainActivity(AppInfoEntity entity) {
        if (!entity.getUserStatus().equals("Login")) {
            if (entity.getUserStatus().equals("UnLogin")) {
                CurrentUser.getsInstance().loginOut(this);
                SwitchUtils.switchToUserLogin(this);
                BaseActivity.this.finish();
            } else if (entity.getUserStatus().equals("MultiLogin")) {
                CurrentUser.getsInstance().loginOut(this);
                String msg = "你的账号已在另外一台设备登录！";
                DialogUtils.showUserLoginByOtherDeviceDialog(BaseActivity.this, msg);
            }
        }
    }
}
