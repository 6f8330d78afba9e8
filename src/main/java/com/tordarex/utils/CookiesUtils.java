/*
 * Writes or clears WebView cookies through CookieManager. Changes are pushed with
 * CookieSyncManager, whose instance is created for the context before it is used. One method sets
 * a cookie string for one URL; the other drops all cookies, session cookies and expired cookies.
 */
package com.tordarex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie工具类
 */
public class CookiesUtils {

    /**
     * 同步WebView的COOKIES信息
     * 
     * @param urlStr 网址
     * @param cookies cookie信息
     */
    public static void syncWebViewCookiesForUrl(Context context, String urlStr, String cookies) {
        if (context == null || TextUtils.isEmpty(urlStr)) {
            return;
        }
        // The sync manager is created even when cookies is empty, so a sync still runs with
        // nothing new set.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        if (!TextUtils.isEmpty(cookies)) {

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // The whole cookies string is passed to CookieManager as the cookie for urlStr.
            cookieManager.setCookie(urlStr, cookies);
        }

        cookieSyncManager.sync();
    }

    /**
     * 清空WebView的COOKIES信息
     */
    public static void syncRemoveWebViewCookies(Context context) {
        if (context == null) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();

        // Removes all cookies
        cm.removeAllCookie();

        // Removes session cookies (cookies without expiration date)
        cm.removeSessionCookie();

        // Removes expired cookies
        cm.removeExpiredCookie();

        CookieSyncManager.getInstance().sync();
    }
}
