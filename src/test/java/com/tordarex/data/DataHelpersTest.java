/*
 * Tests the data-side helpers against the server replacement and a local server.
 * DataRequestCreator requests carry the stored cookie and a fixed Host header, use GET by default
 * and get no reply without a URL. CookiesUtils writes and clears WebView cookies, BitmapUtils
 * produces Base64 JPEG, and PushEntity survives a Parcel. The request tests share the reply field,
 * which the callback fills and waitUntil polls.
 */
package com.tordarex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.util.Base64;
import android.webkit.CookieManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpServer;
import com.tordarex.AppCase;
import com.tordarex.constants.ProjectConstants.Url;
import com.tordarex.entity.PushEntity;
import com.tordarex.utils.BitmapUtils;
import com.tordarex.utils.CookiesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class DataHelpersTest extends AppCase {

    /**
     * Null means no callback has run yet. Success stores the body and failure stores "failed "
     * plus the message, so either one ends a wait.
     */
    private String reply;

    /**
     * The callback arrives later on the main looper, which waitUntil or settle has to run.
     */
    private void send(String url) {
        new DataRequestCreator().setReqeustUrl(url).setCallBack(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                reply = info.result;
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                reply = "failed " + msg;
            }
        }).commit();
    }

    private String userStatus() throws Exception {
        // Cleared first, so the wait ends only on this request's reply.
        reply = null;
        send(Url.API_INFO);
        waitUntil(() -> reply != null);
        return new JSONObject(reply).getString("UserStatus");
    }

    @Test
    public void requestCarriesTheStoredCookie() throws Exception {
        // The same request is sent before and after a session cookie is stored, so the answer can
        // change only if the stored cookie is sent.
        assertEquals("UnLogin", userStatus());
        loginAndStore("alice");
        assertEquals("Login", userStatus());
    }

    @Test
    public void requestIsGetByDefaultWithItsHostHeaderAndNeedsAUrl() throws Exception {
        // A two-slot array, because the lambda can capture only effectively final locals: slot 0
        // gets the method and slot 1 the Host header.
        String[] method = new String[2];
        HttpServer own = ownServer(ex -> {
            method[0] = ex.getRequestMethod();
            method[1] = ex.getRequestHeaders().getFirst("Host");
            answer(ex, 200, new byte[0]);
        });
        try {
            send("http://127.0.0.1:" + own.getAddress().getPort() + "/x");
            waitUntil(() -> reply != null);
            assertEquals("GET", method[0]);
            assertEquals("api.shop.example", method[1]);
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            own.stop(0);
        }

        reply = null;
        // With an empty URL neither callback runs. settle() gives a late reply time to arrive
        // before reply is checked to still be null.
        send("");
        settle();
        assertNull(reply);
    }

    @Test
    public void cookiesSyncForUrlAndRemove() {
        Context context = RuntimeEnvironment.getApplication();
        // The cookie is set for this URL, and reading it back for the same URL returns exactly
        // name=value.
        CookiesUtils.syncWebViewCookiesForUrl(context, HOST + "/Order/List", "Manage=abc");
        assertEquals("Manage=abc", CookieManager.getInstance().getCookie(HOST + "/Order/List"));
        CookiesUtils.syncRemoveWebViewCookies(context);
        assertNull(CookieManager.getInstance().getCookie(HOST + "/Order/List"));
    }

    @Test
    public void bitmapBecomesBase64JpegThatDecodesBack() {
        String text = BitmapUtils.bitmap2StrByBase64(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        byte[] jpeg = Base64.decode(text, Base64.DEFAULT);
        // The first two bytes, 0xFF 0xD8, are the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The size survives the round trip: 6 wide and 4 high.
        assertEquals("6x4", back.getWidth() + "x" + back.getHeight());
        // A null bitmap yields an empty string rather than null or an exception.
        assertEquals("", BitmapUtils.bitmap2StrByBase64(null));
    }

    @Test
    public void pushEntityComesBackThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // A null title checks that null strings survive writeToParcel and CREATOR.
        new PushEntity.Builder().setId("7").setMsgtitle(null).setDetailUrl("/Order/Detail/7").getPushEntity()
                .writeToParcel(parcel, 0);
        // Rewinds the parcel; without this the read would start after the written data.
        parcel.setDataPosition(0);
        PushEntity back = PushEntity.CREATOR.createFromParcel(parcel);
        assertEquals("7", back.getId());
        assertNull(back.getMsgtitle());
        assertEquals("/Order/Detail/7", back.getDetailUrl());
    }
}
