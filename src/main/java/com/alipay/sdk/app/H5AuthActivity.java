/*
 * Hosts a full-screen WebView that loads the url from the launching intent's extras and routes
 * every navigation through AuthWebViewClient. App-launch links are sent out as a VIEW intent after
 * a package signature check. Quit links set the static field p.a and close the activity. All other
 * links load in the same WebView. Page starts show the loading dialog and post a 30-second timeout
 * runnable that page finish cancels, and each finish call wakes a thread waiting on AuthTask.a_3.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint({"DefaultLocale"})
public class H5AuthActivity extends Activity {
    private WebView webView;
    // Created lazily by showLoading and set back to null by hideLoading or when showing fails, so
    // a fresh instance is built the next time.
    com.alipay.sdk.widget.a loadingDialog = null;
    private Handler uiHandler;
    // When true, the next SSL error is allowed once: onReceivedSslError proceeds and clears the
    // flag, so later errors are handed to the e runnable on the UI thread.
    boolean ignoreSslError;

    // Built from d with this activity. It is posted after each page start and removed on page
    // finish and in onDestroy.
    private Runnable timeoutRunnable = new d(this);
    // Set by onReceivedError and not cleared anywhere in this class; onBackPressed reads it to
    // decide between ignoring back and closing.
    private boolean loadError;

    private void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new com.alipay.sdk.widget.a(this, "\u6b63\u5728\u52a0\u8f7d");
        }
        // If a() throws, the reference is dropped instead of propagating, so a dialog failure does
        // not stop the page from loading.
        try {
            this.loadingDialog.a();
        } catch (Exception e) {
            this.loadingDialog = null;
        }
    }

    private void hideLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.b();
        }
        // Nulled even when already null, so every later showLoading call constructs a new dialog.
        this.loadingDialog = null;
    }


    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stays true unless i.b accepts the url. Missing extras, a failing extras read or a
        // rejected url each end in finish before any view is built.
        boolean invalidUrl = true;
        String url;
        try {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                finish();
                return;
            }
            url = extras.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }
        if (com.alipay.sdk.util.i.b(url)) {
            invalidUrl = false;
        }

        if (invalidUrl) {
            finish();
            return;
        }
        // Must come before setContentView below, because Android rejects window features requested
        // after content has been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Bound to the main looper, so the timeout runnable posted from the client runs on the UI
        // thread.
        this.uiHandler = new Handler(getMainLooper());

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout, layoutParams);

        this.webView = new WebView(getApplicationContext());
        // Weight 1 on a match-parent child of the vertical layout lets the WebView take all
        // remaining height.
        layoutParams.weight = 1.0f;
        this.webView.setVisibility(View.VISIBLE);
        linearLayout.addView(this.webView, layoutParams);

        WebSettings settings = this.webView.getSettings();
        // Appends the string from i.c to the default user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + com.alipay.sdk.util.i.c(getApplicationContext()));
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);

        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over whatever the WebView default is.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
        settings.setAllowFileAccess(false);

        settings.setTextSize(WebSettings.TextSize.NORMAL);
        this.webView.setVerticalScrollbarOverlay(true);
        // Installed before loadUrl, so the first page load already goes through the custom
        // callbacks.
        this.webView.setWebViewClient(new AuthWebViewClient());
        this.webView.setDownloadListener(new b(this));
        this.webView.loadUrl(url);

        this.webView.setDownloadListener(new c(this));

        // setDomStorageEnabled is looked up and invoked by reflection, and any failure is ignored,
        // leaving DOM storage at its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            try {
                Method method = this.webView.getSettings().getClass().getMethod("setDomStorageEnabled", Boolean.TYPE);
                if (method != null) {
                    method.invoke(this.webView.getSettings(), true);
                }
            } catch (Exception e) {
            }
        }

        // The direct calls are tried first. If they throw, reflection is tried as a fallback, and
        // a second failure is swallowed so onCreate still completes.
        try {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable th) {
            try {
                Method method2 = this.webView.getClass().getMethod("removeJavascriptInterface");
                if (method2 != null) {
                    method2.invoke(this.webView, "searchBoxJavaBridge_");
                    method2.invoke(this.webView, "accessibility");
                    method2.invoke(this.webView, "accessibilityTraversal");
                }
            } catch (Throwable e) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and uses the
            // network only when nothing is cached.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    // With WebView history, back is ignored unless a load error occurred; in that case p.a gets
    // the NETWORK_ERROR status with an empty third argument and the activity closes. With no
    // history, p.a is set from p.a() and it closes.
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            if (this.loadError) {
                q resultStatus = q.a(q.NETWORK_ERROR.a());
                p.a = p.a(resultStatus.a(), resultStatus.b(), "");
                finish();
                return;
            }
            return;
        }
        p.a = p.a();
        finish();
    }

    // Each close path runs through here, including the early exits in onCreate, so the waiting
    // thread is notified before the activity goes away.
    public void finish() {
        notifyAuthTask();
        super.finish();
    }

    private static void notifyAuthTask() {
        // notify requires holding the monitor of AuthTask.a_3, otherwise it throws
        // IllegalMonitorStateException. It wakes at most one thread waiting on that object.
        synchronized (AuthTask.a_3) {
            try {
                AuthTask.a_3.notify();
            } catch (Exception e) {
            }
        }
    }


    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so it cannot fire after destruction; uiHandler is null when
        // onCreate exited early.
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacks(this.timeoutRunnable);
        }
        // Child views are removed before destroy, errors from destroy are ignored, and the field
        // is nulled.
        if (this.webView != null) {
            this.webView.removeAllViews();
            try {
                this.webView.destroy();
            } catch (Throwable th) {
            }
            this.webView = null;
        }
    }

    // Shares loadError, ignoreSslError, the loading dialog, uiHandler and timeoutRunnable with the
    // enclosing activity.
    final class AuthWebViewClient extends WebViewClient {
        private AuthWebViewClient() {
        }


        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            H5AuthActivity.this.loadError = true;
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }


        public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every SSL error is passed to statistic.a with the "net" and "SSLAUTHError" arguments
            // before the flag is checked.
            com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");
            if (H5AuthActivity.this.ignoreSslError) {
                sslErrorHandler.proceed();
                H5AuthActivity.this.ignoreSslError = false;
                return;
            }
            H5AuthActivity.this.runOnUiThread(new e(this, sslErrorHandler));
        }


        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!TextUtils.isEmpty(url)) {
                // Both prefixes are compared case-insensitively by lowering the URL and the
                // literal.
                if (url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) ||
                        url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {

                    // Any Throwable from the package lookup, the signature read or startActivity
                    // is swallowed, so the link is simply dropped.
                    try {
                        // A null result leaves the link unopened, and the method still returns
                        // true, so the WebView does not load it either.
                        com.alipay.sdk.util.i.a packageInfo = com.alipay.sdk.util.i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
                        if (packageInfo != null) {
                            String signature = com.alipay.sdk.util.i.a(packageInfo.a);
                            // When the signature read through i.a passes this check, the link is
                            // launched. Otherwise the signature goes to statistic.a under
                            // "ClientSignError" and nothing opens.
                            if (signature == null || TextUtils.equals(signature, "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")) {
                                if (url.startsWith("intent://platformapi/startapp")) {
                                    url = url.replaceFirst(java.util.regex.Pattern.quote("intent://platformapi/startapp?"), "alipays://platformapi/startApp?");
                                }

                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                H5AuthActivity.this.startActivity(intent);
                            } else {
                                com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", signature);
                            }
                        }
                    } catch (Throwable th) {
                    }
                } else if (TextUtils.equals(url, "sdklite://h5quit") || TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
                    // A bare quit URL carries no result, so p.a is set from the no-argument p.a().
                    p.a = p.a();
                    finish();
                } else if (url.startsWith("sdklite://h5quit?result=")) {
                    try {
                        String resultAndCode = url.substring(url.indexOf("sdklite://h5quit?result=") + 24);
                        int endCode = Integer.parseInt(resultAndCode.substring(resultAndCode.lastIndexOf("&end_code=") + 10));
                        if (endCode == q.SUCCEEDED.a()) {
                            // Only the result part is URL-decoded; the end code was parsed from
                            // the raw URL.
                            String decodedUrl = URLDecoder.decode(url);
                            String result = decodedUrl.substring(decodedUrl.indexOf("sdklite://h5quit?result=") + 24, decodedUrl.lastIndexOf("&end_code="));
                            q resultStatus = q.a(endCode);
                            p.a = p.a(resultStatus.a(), resultStatus.b(), result);
                        } else {
                            // Any code other than SUCCEEDED is reported as FAILED with an empty
                            // third argument.
                            q failedStatus = q.a(q.FAILED.a());
                            p.a = p.a(failedStatus.a(), failedStatus.b(), "");
                        }
                    } catch (Exception e) {
                        // A missing &end_code= or a non-numeric code throws during parsing and
                        // lands here, setting p.a from p.b().
                        p.a = p.b();
                    }

                    // The h runnable is queued on the UI thread once one of the branches above has
                    // set p.a.
                    h finishTask = new h(this);
                    H5AuthActivity.this.runOnUiThread(finishTask);
                } else {
                    // Every other URL, plain http pages included, is loaded again in this same
                    // WebView.
                    webView.loadUrl(url);
                }
            }
            // Returning true for every URL keeps the WebView from navigating by itself, so empty
            // URLs are silently ignored.
            return true;
        }


        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            H5AuthActivity.this.showLoading();
            // Each page start posts the timeout again; removeCallbacks in onPageFinished clears
            // every pending copy.
            H5AuthActivity.this.uiHandler.postDelayed(H5AuthActivity.this.timeoutRunnable, 30000L);
            super.onPageStarted(webView, url, favicon);
        }


        public final void onPageFinished(WebView webView, String url) {
            H5AuthActivity.this.hideLoading();
            H5AuthActivity.this.uiHandler.removeCallbacks(H5AuthActivity.this.timeoutRunnable);
        }
    }
}
