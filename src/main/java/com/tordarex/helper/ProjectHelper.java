/*
 * Static helpers for the Android side: a network check, a failure toast, a CJK-character test and
 * a WeChat timeline share. The share runs on a new thread. shareContentToTimeLine builds a
 * web-page message, asks obtainThumbData to download and shrink the icon into PNG bytes, then
 * hands the request to the given IWXAPI. Every public method tolerates a null context, string or
 * API: it does nothing or returns false.
 */
package com.tordarex.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 项目帮助类
 */
public class ProjectHelper {

    /** 缩略图边长 */
    private static final int THUMB_SIZE = 100;

    /**
     * Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
     */
    private static final Pattern CHINESE_CHAR = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, or a null connectivity service below, reports no connection instead of
        // throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 请求失败提示
     */
    public static void toastError(Context context) {
        if (context != null) {
            Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否含有中文字符
     */
    public static boolean isChineseChar(String str) {
        // find() needs only one such character anywhere. So "abc中" gives true, "abc" gives false
        // and null gives false.
        return str != null && CHINESE_CHAR.matcher(str).find();
    }

    /**
     * 分享网页到微信朋友圈，图标作为缩略图；图标在后台线程下载
     */
    public static void shareContentToTimeLine(Activity activity, final IWXAPI api, final String title,
            final String url, final String iconUrl, final String transaction) {
        // When either is null it returns at once without sharing, and the caller is told nothing.
        if (activity == null || api == null) {
            return;
        }
        // Runs on a background thread because obtainThumbData opens a network stream, which
        // Android refuses on the main thread. sendReq is therefore also called off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                // This is null when the download or decode fails, and the request is then sent
                // without a thumbnail.
                msg.thumbData = obtainThumbData(iconUrl);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = transaction;
                req.message = msg;
                // WXSceneTimeline sends the page to the timeline rather than to a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }).start();
    }

    /**
     * 下载图标并压缩为缩略图，失败时返回null
     */
    private static byte[] obtainThumbData(String iconUrl) {
        try {
            InputStream in = new URL(iconUrl).openStream();
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream gives null for data it cannot decode as an image.
            if (bmp == null) {
                return null;
            }
            // The icon is scaled to 100×100 whatever its shape, so a 400×200 icon is stretched
            // into a square.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the bytes.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
