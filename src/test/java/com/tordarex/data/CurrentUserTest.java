/*
 * Checks how CurrentUser keeps its state in the WoodPref preferences. The cookie key follows the
 * server's CookieName. App info with an empty UserPower list does not count as logged in. Logout
 * clears everything except the cookie name.
 */
package com.tordarex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.tordarex.AppCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CurrentUserTest extends AppCase {

    @Test
    public void cookieIsKeptUnderTheServersCookieNameAndLogoutKeepsOnlyTheName() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences("WoodPref", Context.MODE_PRIVATE);
        CurrentUser user = CurrentUser.getsInstance();
        // Before any app info arrives, the cookie is kept under the key Manage.
        user.saveUserCookiesInfo("Manage=a");
        assertEquals("Manage=a", pref.getString("Manage", ""));

        // Another cookie name moves where the cookie is read; a reply without UserPower is not kept.
        user.responseAppInfo("{\"CookieName\":\"Shop\",\"UserStatus\":\"Login\",\"UserPower\":[]}");
        assertFalse(user.isLogin());
        assertEquals("", user.obtainUserAdminInfo());
        user.saveUserCookiesInfo("Shop=b");
        assertEquals("Shop=b", pref.getString("Shop", ""));

        // Switching the name back to Manage makes the cookie saved in the first step readable
        // again, and the raw JSON is kept as the admin info.
        String info = "{\"AppVersion\":310,\"CookieName\":\"Manage\",\"UserStatus\":\"Login\",\"UserPower\":[\"Product\"]}";
        user.responseAppInfo(info);
        assertEquals("Manage=a", user.obtainUserCookiesInfo());
        assertEquals(info, pref.getString("KEY_USER_ADMIN_INFO", ""));
        user.saveUserNavInfo("{\"Home\":[]}");
        assertEquals("{\"Home\":[]}", pref.getString("kEY_USER_NAV_INFO", ""));

        // A WebView cookie for the host is set first, so that logout's removal of WebView cookies
        // can be observed.
        CookieManager.getInstance().setCookie(HOST, "Manage=a");
        user.loginOut(app);
        assertEquals("", user.obtainUserCookiesInfo());
        assertEquals("", user.obtainUserNavInfo());
        assertEquals("", user.obtainUserAdminInfo());
        // The cookie name is the only stored value that survives logout.
        assertEquals("Manage", pref.getString("KEY_USER_COOKIES_INFO_NAME", ""));
        assertNull(CookieManager.getInstance().getCookie(HOST));
    }
}
