/*
 * Covers the splash screen's timed hand-off and the web login flow. The splash tests advance the
 * main looper by hand to show the two-second delay, that back does not cut it short, and that a
 * stored cookie leads to the main screen instead of login. The login test posts the site's form,
 * feeds the redirect through the login page's WebView client and the hidden WebView it is loaded
 * into, then checks that the cookie is stored and the main screen started. The last test shows
 * that back on a lone login page finishes it.
 */
package com.tordarex.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.tordarex.AppCase;
import com.tordarex.data.CurrentUser;
import com.tordarex.muyi.R;
import com.tordarex.ui.frg.UserLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.time.Duration;

public class StartAndLoginTest extends AppCase {

    @Test
    public void splashOpensLoginForNewUserAfterTwoSecondsIgnoringBack() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // 1900 ms is short of the delay, so nothing has started. The next 100 ms brings the total
        // to 2000 and the login screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.get().isFinishing());
        assertEquals(null, nextStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashOpensMainPageWithStoredCookie() {
        CurrentUser.getsInstance().saveUserCookiesInfo("Manage=abc");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Two seconds in one step reaches the delay; the stored Manage cookie picks the main
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void siteLoginStoresCookieAndOpensMainPage() throws Exception {
        UserActivity activity = open(UserActivity.class, new Intent());
        UserLoginFragment page = (UserLoginFragment) activity.getSupportFragmentManager().getFragments().get(0);
        WebView pageView = (WebView) page.getView().findViewById(R.id.web_view);
        assertEquals(HOST + "/Com/User/Login", loaded(pageView));
        assertFalse(page.getSupportActionBar().isShowing());

        // The site's form: a bad login gives no session; a good one sets the cookie in the web
        // view and goes on to the PageNav=Root link.
        assertEquals(null, postLogin("alice", "wrong").getHeaderField("Set-Cookie"));
        HttpURLConnection reply = postLogin("alice", "alice123");
        String location = reply.getHeaderField("Location");
        // The reply's cookie is put in the WebView cookie store for the redirect address, as the
        // browser would, before the client sees that URL.
        CookieManager.getInstance().setCookie(location, reply.getHeaderField("Set-Cookie"));
        // True means the client takes over the redirect itself instead of letting the visible page
        // load it.
        assertTrue(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, location));

        // The second child of the container's parent is the hidden WebView the redirect is loaded
        // into. onPageFinished is called by hand because the shadow does not finish pages itself.
        WebView hidden = (WebView) ((ViewGroup) activity.findViewById(R.id.frl_user).getParent()).getChildAt(1);
        assertEquals(location, loaded(hidden));
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, location);

        assertTrue(CurrentUser.getsInstance().obtainUserCookiesInfo().startsWith("Manage="));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheOnlyLoginPageLeaves() {
        UserActivity activity = open(UserActivity.class, new Intent());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
