/*
 * Runs the user login screen by stacking fragments in one container, starting with
 * UserLoginFragment, and by using a hidden WebView to confirm a login. replaceShowPage adds each
 * page to both mFragments and the fragment manager back stack. onBackPressed unwinds both
 * together, and leaves the screen through NavPageUtils when only one page is left.
 * actionUserLoginSuccessUrl loads a URL into the WebView. When a page finishes with cookies for
 * its URL, the cookies go to CurrentUser and the app switches to the main page.
 */
package com.tordarex.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordarex.data.CurrentUser;
import com.tordarex.impl.NavPageItem;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseActivity;
import com.tordarex.ui.base.BaseFragment;
import com.tordarex.ui.frg.UserLoginFragment;
import com.tordarex.utils.NavPageUtils;
import com.tordarex.utils.SwitchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: UserActivity
 * @Description: 用户登录界面
 */
public class UserActivity extends BaseActivity implements NavPageItem {

    private WebView mWebView;
    /**
     * Pages in the order they were shown, one entry per replaceShowPage call, kept in step with
     * the fragment back stack.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * The page on screen, which is the last entry of mFragments once any page has been shown;
     * replaceShowPage hides it before adding the next one.
     */
    private Fragment mCurrentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with NavPageUtils so that popActivity can close this screen
        // later.
        NavPageUtils.pushActivity(this);
        setContentView(R.layout.act_user_login);
        // Starting from an empty list keeps mFragments the same length as the back stack that
        // replaceShowPage builds.
        mFragments.clear();
        replaceShowPage(UserLoginFragment.class.getName(), null);
        initWebView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restarts the flow with a fresh login page on top; mCurrentFragment still points at the
        // old page, so that page is hidden rather than removed.
        mFragments.clear();
        replaceShowPage(UserLoginFragment.class.getName(), null);
    }

    @Override
    protected boolean isAllowCheckAppInfo() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // With two or more pages, back returns to the previous page; with one, the whole screen is
        // popped. Example: login then a second page gives size 2, so back drops the second page
        // and shows login again.
        if (mFragments.size() > 1) {
            mFragments.remove(mFragments.size() - 1);
            mCurrentFragment = mFragments.get(mFragments.size() - 1);
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.show(mCurrentFragment);
            ft.commitAllowingStateLoss();
            // The login page is shown without an action bar, so the bar is hidden again on
            // returning to it.
            if (mCurrentFragment instanceof UserLoginFragment) {
                ((BaseFragment) mCurrentFragment).getSupportActionBar().hide();
            }
            ((BaseFragment) mCurrentFragment).setPageTitle();
            // Pops the back stack entry added by replaceShowPage, which removes the top fragment
            // from the container to match the entry dropped from mFragments.
            super.onBackPressed();
        } else {
            NavPageUtils.popActivity("Back", "", "");
        }
    }

    /**
     * These NavPageItem callbacks do nothing on this screen, and getNavPageName reports no name.
     */
    @Override
    public void loadNavUrl(String urlStr) {
    }

    @Override
    public void reload() {
    }

    @Override
    public String getNavPageName() {
        return null;
    }

    @Override
    public void finishPage() {
        finish();
    }

    /**
     * Creates the named fragment with the given arguments, adds it on top in R.id.frl_user and
     * hides the previous page in one transaction. commitAllowingStateLoss lets this run even after
     * the activity state has been saved.
     */
    public void replaceShowPage(String className, Bundle buddle) {
        Fragment next = Fragment.instantiate(this, className, buddle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frl_user, next);
        // Gives each page its own back stack entry, so the super call in onBackPressed undoes
        // exactly one add.
        ft.addToBackStack(null);
        mFragments.add(next);
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        mCurrentFragment = next;
        ft.commitAllowingStateLoss();
    }

    /**
     * 初始化界面WebView
     */
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        // The WebView only runs the login check in the background and stays hidden.
        mWebView.setVisibility(View.GONE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false); // 禁止缩放
        webSettings.setBuiltInZoomControls(false); // 设置是否支持缩放控件
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许js弹新窗口
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // add for control loading the images of web
        webSettings.setBlockNetworkImage(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.setFocusableInTouchMode(false);
        // 去掉了滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);

        // This client turns a finished page load into a completed login.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page with cookies for its URL counts as a completed login: open the
                // main page and pop this screen, once; later pages of a redirect find it finishing.
                if (!isFinishing() && isUserLogined(url)) {
                    SwitchUtils.switchToMainPage(UserActivity.this);
                    NavPageUtils.popActivity("Back", "", "");
                }
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Treats a URL as logged in when CookieManager holds a non-empty cookie string for it. A null
     * or empty URL returns false without reading cookies.
     */
    private boolean isUserLogined(String url) {
        boolean isLogined = false;
        if (url == null || url.length() == 0) {
            return isLogined;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);

        isLogined = (cookieStr != null && cookieStr.length() != 0);
        if (isLogined) {
            // 保存当前用户的cookie信息
            CurrentUser.getsInstance().saveUserCookiesInfo(cookieStr);
        }
        return isLogined;
    }

    /**
     * Starts the login check: the page loaded here ends in onPageFinished, which decides whether
     * login succeeded. It relies on initWebView, which onCreate has already run.
     */
    public void actionUserLoginSuccessUrl(String loadUrl) {
        mWebView.loadUrl(loadUrl);
    }
}
