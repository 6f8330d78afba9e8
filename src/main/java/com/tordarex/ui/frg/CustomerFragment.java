/*
 * Full-screen web page fragment without an action bar that loads the URL passed in the KEY_WEB_URL
 * argument. loadUrl first copies the current user's cookies for the site root into the WebView, so
 * the page is requested with them.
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

public class CustomerFragment extends BaseWebFragment{
    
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
            // mUrl stays null when no arguments are set.
            mUrl = bundle.getString("KEY_WEB_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_webview, container, false);
    }

    @Override
    public PullableWebView initObtainWebView() {
        // Uses getView(), so it only works after onCreateView has returned the inflated layout.
        return (PullableWebView)getView().findViewById(R.id.web_view);
    }

    @Override
    public void loadUrl(WebView webView) {
        CookiesUtils.syncWebViewCookiesForUrl(this.getActivity(), ProjectConstants.Url.EK_TOP,
                CurrentUser.getsInstance().obtainUserCookiesInfo());
        webView.loadUrl(mUrl);
    }

}
