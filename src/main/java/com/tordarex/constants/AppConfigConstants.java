/*
 * Holds the host name and the WeChat open-platform app id as constants.
 */
package com.tordarex.constants;

public class AppConfigConstants {
    /**
     * Host
     */
    public static final String HOST = "app.example";

    //微信开放平台Appid
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
