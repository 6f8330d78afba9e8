package com.tordarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import appserver.AppServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.tordarex.data.CurrentUser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the app's tests: the server replacement on a free loopback port, reached
 * through the JVM proxy settings as the app's host, and the app's static state reset before each
 * test (Robolectric keeps class statics between tests).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppCase {

    protected static final String HOST = "https://app.example";

    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(0);
        server.pointJvmHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetAppState() throws Exception {
        ((Collection<?>) field("com.tordarex.utils.NavPageUtils", "sActivityStack")).clear();
        ((List<?>) field("com.tordarex.utils.AddLinkUtils", "sListAdd")).clear();
        ((List<?>) field("com.tordarex.utils.OrderLinkUtils", "sListOrder")).clear();
        setField("com.tordarex.data.CurrentUser", "sInstance", null);
        setField("com.tordarex.utils.DialogUtils", "sDialog", null);
        setField("com.tordarex.utils.PayUtils", "PAY_RESULT_URL", "");
        CookieManager.getInstance().removeAllCookie();
    }

    private static Field staticField(String type, String name) throws Exception {
        Field f = Class.forName(type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field(String type, String name) throws Exception {
        return staticField(type, name).get(null);
    }

    private static void setField(String type, String name, Object value) throws Exception {
        staticField(type, name).set(null, value);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending server replies arrive, for checks that nothing happens. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Posts the login form as the login page would and returns the server's reply (its
     * Set-Cookie and Location headers), without following the redirect.
     */
    protected static HttpURLConnection postLogin(String user, String password) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HOST + "/Com/User/Login").openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("UserName=" + user + "&Password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        conn.getResponseCode();
        return conn;
    }

    /** Logs in at the server and returns the session cookie, "name=value". */
    protected static String login(String user) throws Exception {
        String setCookie = postLogin(user, user + "123").getHeaderField("Set-Cookie");
        return setCookie.substring(0, setCookie.indexOf(';'));
    }

    /** Logs in and stores the cookie as the app does after its login page. */
    protected static String loginAndStore(String user) throws Exception {
        String cookie = login(user);
        CurrentUser.getsInstance().saveUserCookiesInfo(cookie);
        return cookie;
    }

    /** A small HTTP server of a test's own on a free loopback port, already started. */
    protected static HttpServer ownServer(HttpHandler handler) throws IOException {
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", handler);
        own.start();
        return own;
    }

    /** Answers an exchange of such a server with the body. */
    protected static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
