/*
 * Tests PayUtils.handlePayAction for the channels "AlipayForApp" and "TenPayForApp", PayResult
 * parsing and SignUtils signing. The Alipay outcome comes from the result set with
 * PayTask.setResultForTest and shows up as a toast. Only a paid order opens the PayResult detail
 * page. The WeChat path is checked through the static PAY_RESULT_URL and the log under the
 * WXAPIFactory tag.
 */
package com.tordarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.tordarex.AppCase;
import com.tordarex.ui.act.DetailFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public class PayUtilsTest extends AppCase {

    private Activity activity;

    @Before
    public void logIn() throws Exception {
        // Clears any result an earlier test set; with null, Alipay payments end in 支付失败.
        PayTask.setResultForTest(null);
        loginAndStore("alice");
        activity = open(Activity.class, new Intent());
    }

    /**
     * Pay replies arrive asynchronously. Callers that pay twice reset ShadowToast between
     * payments, since an earlier toast would end the wait at once.
     */
    private static String toastAfterReply() throws InterruptedException {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alipayShowsResultPageOnlyWhenPaid() throws Exception {
        PayUtils.handlePayAction(activity, "AlipayForApp", "SO20240601001");
        assertEquals("支付失败", toastAfterReply());
        assertNull(nextStarted());

        ShadowToast.reset();
        // A resultStatus of 9000 in braces is treated as paid: a success toast, then a PayResult
        // page whose URL carries the order number as No.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        PayUtils.handlePayAction(activity, "AlipayForApp", "SO20240601002");
        assertEquals("支付成功", toastAfterReply());
        Intent page = nextStarted();
        assertEquals(DetailFragmentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "/Order/PayResult?No=SO20240601002",
                page.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getString("KEY_WEB_URL"));
    }

    @Test
    public void wechatPayHandsRequestToWeChat() throws Exception {
        PayUtils.handlePayAction(activity, "TenPayForApp", "SO20240601001");
        // The WeChat path sets the result URL in a static field instead of opening a page, and
        // sets it asynchronously.
        waitUntil(() -> !PayUtils.PAY_RESULT_URL.isEmpty());
        assertEquals(HOST + "/Order/PayResult?No=SO20240601001", PayUtils.PAY_RESULT_URL);
        // The first WXAPIFactory log line mentions PayReq, which shows a pay request reached the
        // WeChat API.
        assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").get(0).msg.contains("PayReq"));
    }

    @Test
    public void emptyOrUnknownOrderPaysNothing() throws Exception {
        // An empty order number produces no toast at all once pending work has settled.
        PayUtils.handlePayAction(activity, "AlipayForApp", "");
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        PayUtils.handlePayAction(activity, "AlipayForApp", "SO20240602001");
        assertEquals("支付失败", toastAfterReply());
        assertNull(nextStarted());
    }

    @Test
    public void payResultReadsStatusAndResult() {
        // Fields split on top-level semicolons only: brace nesting and quoted text stay whole, so
        // result keeps "a={1};b=\"x;y\"".
        PayResult paid = new PayResult("resultStatus={9000};memo={ok};result={a={1};b=\"x;y\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("a={1};b=\"x;y\"", paid.getResult());
        // Null or empty input leaves the fields null instead of throwing.
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("").getResult());
    }

    @Test
    public void signUtilsSignsSha1WithRsaOverUtf8() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String content = "subject=\"实木门\"&total_fee=\"0.01\"";
        // The private key is passed as Base64 of its PKCS#8 encoding, the form getEncoded() gives
        // for an RSA private key.
        String sign = SignUtils.sign(content, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));

        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        // The signature is checked over UTF-8 bytes, so the Chinese subject must be signed in that
        // encoding.
        verifier.update(content.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        // A key that cannot be used yields an empty string instead of an exception.
        assertEquals("", SignUtils.sign(content, "not a key"));
    }
}
