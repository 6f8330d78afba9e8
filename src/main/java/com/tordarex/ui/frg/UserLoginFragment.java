/*
 * Login page fragment: it hides the action bar, inflates the shared WebView layout and lets
 * BaseWebFragment set up that WebView before loading the login URL with the stored cookies.
 */
package com.tordarex.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tordarex.constants.ProjectConstants;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseWebFragment;
import com.tordarex.ui.wdiget.PullableWebView;

/**
 * 登录网页，不显示ActionBar
 */
public class UserLoginFragment extends BaseWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_webview, container, false);
    }

    @Override
    public PullableWebView initObtainWebView() {
        // getView() is non-null here because BaseWebFragment calls this from onViewCreated. The
        // cast needs web_view in view_webview to be a PullableWebView.
        return (PullableWebView) getView().findViewById(R.id.web_view);
    }

    @Override
    public void loadUrl(WebView webView) {
        // The given WebView is not used directly: loadCookiesUrl syncs the stored user cookies for
        // the login URL, then loads it in the same WebView.
        loadCookiesUrl(ProjectConstants.Url.EK_USER_LOGIN);
    }
}
