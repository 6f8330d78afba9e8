/*
 * Shows a single web page at the EK_TOP address inside the view_webview layout. Its loadUrl
 * override first writes the current user's cookies for that address into the WebView cookie store
 * and then loads it.
 */
package com.tordarex.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tordarex.constants.ProjectConstants;
import com.tordarex.data.CurrentUser;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseWebFragment;
import com.tordarex.ui.wdiget.PullableWebView;
import com.tordarex.utils.CookiesUtils;

/**
 * 顶级网页Fragment
 */
public class TopFragment extends BaseWebFragment {

    private String mUrl;

    @Override
    protected boolean isInitActionBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("KEY_WEB_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_webview, container, false);
    }

    @Override
    public PullableWebView initObtainWebView() {
        // Uses getView(), so it only works after onCreateView has inflated view_webview.
        return (PullableWebView) getView().findViewById(R.id.web_view);
    }

    @Override
    public void loadUrl(WebView webView) {

        // 同步Cookies
        CookiesUtils.syncWebViewCookiesForUrl(getActivity(), ProjectConstants.Url.EK_TOP,
                CurrentUser.getsInstance().obtainUserCookiesInfo());
        // The cookies synced just above target the same EK_TOP address, so they are in place
        // before this request.
        webView.loadUrl(ProjectConstants.Url.EK_TOP);
    }
}
