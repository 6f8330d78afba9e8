/*
 * Tests the WeChat Moments entry (微信朋友圈) of ShareUtils' share panel from a detail page. When
 * timelineMode is non-empty, the entry calls a JavaScript function of that name in the page. When
 * it is empty, the entry shares through the WeChat API and leaves the page alone. shareToMoments
 * opens the page, shows the panel, finds the entry by its label and clicks it.
 */
package com.tordarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tordarex.AppCase;
import com.tordarex.muyi.R;
import com.tordarex.ui.act.DetailFragmentActivity;
import com.tordarex.ui.frg.DetailWebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class ShareUtilsTest extends AppCase {

    private static final String PAGE = HOST + "/Product/Detail?Id=7";
    private static final String ICON = HOST + "/Content/icon.png";

    private DetailFragmentActivity page;
    private WebView webView;

    /** Shares from a detail page and taps 微信朋友圈 in the panel. */
    private void shareToMoments(String timelineMode) throws Exception {
        loginAndStore("alice");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WEB_URL", PAGE);
        page = open(DetailFragmentActivity.class, new Intent().putExtra("KEY_FRAGMENT_NAME", DetailWebFragment.class.getName())
                .putExtra("KEY_FRAGMENT_ARGUMENTS", bundle));
        webView = (WebView) page.findViewById(R.id.web_view);
        // The detail page's only fragment is the web fragment the share action reports to.
        DetailWebFragment fragment = (DetailWebFragment) page.getSupportFragmentManager().getFragments().get(0);

        // The title holds double quotes so the escaping in the JavaScript call is exercised.
        ShareUtils.showSharePannel(page, fragment, "实木门 \"特价\"", "好门", PAGE, ICON, timelineMode);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        int moments = Arrays.asList(shadowOf(panel).getItems()).indexOf("微信朋友圈");
        assertTrue(moments >= 0);
        shadowOf(panel).clickOnItem(moments);
    }

    @Test
    public void momentsWithTimelineModeGoesToThePage() throws Exception {
        shareToMoments("shareMoments");
        assertEquals("javascript:shareMoments(\"实木门 \\\"特价\\\"\",\"好门\",\"https:\\/\\/app.example\\/Product\\/Detail?Id=7\","
                + "\"https:\\/\\/app.example\\/Content\\/icon.png\")", loaded(webView));
    }

    @Test
    public void momentsWithoutTimelineModeSharesThroughWeChat() throws Exception {
        shareToMoments("");
        waitUntil(() -> !ShadowLog.getLogsForTag("WXAPIFactory").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").get(0).msg.contains("request Req "));
        // The web view still shows the page URL, so no JavaScript was run.
        assertEquals(PAGE, loaded(webView));
    }
}
