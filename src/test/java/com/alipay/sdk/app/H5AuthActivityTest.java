/*
 * Drives H5AuthActivity's link handling through the WebViewClient that its WebView holds, and
 * checks what ends up in p.a and whether the activity finishes. The cases are a quit link, a
 * result link with an end code, an intent link for an installed app, and a start without a usable
 * URL. Each test opens a fresh activity on PAGE.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tordarex.AppCase;

import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;

public class H5AuthActivityTest extends AppCase {

    private static final String PAGE = HOST + "/Pay/Auth?Id=1";

    private H5AuthActivity activity;
    private WebView webView;

    @Before
    public void openAuthPage() {
        // Cleared before each test, so the later checks on p.a see only what this test's links
        // produce.
        p.a = null;
        activity = open(H5AuthActivity.class, new Intent().putExtra("url", PAGE));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The WebView is the first child of the first child of the content view, so this lookup
        // depends on the activity's view nesting.
        webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private void follow(String link) {
        // The activity must handle every link itself (true), whether it loads, quits or hands off.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    }

    @Test
    public void quitLinkCancelsAndFinishes() {
        assertEquals(PAGE, loaded(webView));
        follow(HOST + "/Pay/Next");
        // An ordinary page link is loaded in the same WebView.
        assertEquals(HOST + "/Pay/Next", loaded(webView));
        follow("sdklite://h5quit");
        assertEquals("resultStatus={6001};memo={用户取消};result={}", p.a);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultLinkWithEndCode9000GivesDecodedResult() throws Exception {
        String result = "success=\"true\"&auth_code=\"a b=1\"";
        // The result is URL-encoded, including quotes, spaces, & and =, and must come back decoded
        // exactly inside result={...}. end_code becomes resultStatus.
        follow("sdklite://h5quit?result=" + URLEncoder.encode(result, "UTF-8") + "&end_code=9000");
        assertEquals("resultStatus={9000};memo={处理成功};result={" + result + "}", p.a);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intentLinkStartsAlipaysLinkWithOneQuestionMark() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing the package in the shadow package manager makes the app count as present for
        // the intent link.
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        follow("intent://platformapi/startapp?appId=20000067&state=S7781");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("alipays://platformapi/startApp?appId=20000067&state=S7781", started.getDataString());
    }

    @Test
    public void withoutUsableUrlFinishesAtOnce() {
        // Neither a missing url extra nor an ftp URL is loaded, and the activity finishes straight
        // from setup.
        assertTrue(open(H5AuthActivity.class, new Intent()).isFinishing());
        assertTrue(open(H5AuthActivity.class, new Intent().putExtra("url", "ftp://x/")).isFinishing());
    }
}
