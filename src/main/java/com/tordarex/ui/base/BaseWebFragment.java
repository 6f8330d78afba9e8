package com.tordarex.ui.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordarex.constants.ProjectConstants;
import com.tordarex.data.CurrentUser;
import com.tordarex.impl.MainPageTitle;
import com.tordarex.ui.frg.DetailWebFragment;
import com.tordarex.utils.CookiesUtils;
import com.tordarex.utils.NavPageUtils;
import com.tordarex.utils.SwitchUtils;

import org.json.JSONObject;

/**
 * Base of every web page: sets up the WebView that the subclass supplies, lets the subclass load
 * its URL, and turns the pages' PageNav links into the app's navigation.
 */
public abstract class BaseWebFragment extends BaseFragment implements MainPageTitle {

    private WebView mWebView;

    /**
     * Called from onViewCreated, so getView() already holds the inflated layout.
     */
    public abstract WebView initObtainWebView();

    /**
     * Loads the page's first URL, right after the WebView is set up.
     */
    public abstract void loadUrl(WebView webView);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = initObtainWebView();
        initWebView();
        loadUrl(mWebView);
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String pageNav = null;
                String pageName = null;
                try {
                    Uri uri = Uri.parse(url);
                    pageNav = uri.getQueryParameter("PageNav");
                    pageName = uri.getQueryParameter("PageName");
                } catch (Exception e) {
                    // Not a hierarchical URL, so it carries no PageNav.
                }
                if (NavPageUtils.popActivity(pageNav, pageName, url)) {
                    return true;
                }
                if ("Farword".equals(pageNav)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ProjectConstants.BundleExtra.KEY_WEB_URL, url);
                    SwitchUtils.switchToDetailFragmentActivity(getActivity(), DetailWebFragment.class.getName(), bundle);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Syncs the stored cookies for url, then loads it.
     */
    public void loadCookiesUrl(String url) {
        if (mWebView != null) {
            CookiesUtils.syncWebViewCookiesForUrl(getActivity(), url, CurrentUser.getsInstance().obtainUserCookiesInfo());
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected String obtainPageTitle() {
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getString(ProjectConstants.BundleExtra.KEY_WEB_TITLE) : "";
    }

    @Override
    public String obtainPageTitleStr() {
        return mWebView != null ? mWebView.getTitle() : "";
    }

    /**
     * A share with a timeline mode is the page's to handle: its JavaScript function named
     * timelineMode gets the four values.
     */
    public void handleTimelineShare(String title, String content, String shareUrl, String iconUrl, String timelineMode) {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:" + timelineMode + "(" + JSONObject.quote(title) + "," + JSONObject.quote(content)
                    + "," + JSONObject.quote(shareUrl) + "," + JSONObject.quote(iconUrl) + ")");
        }
    }
}
