/*
 * Shows the share panel for a page. A background thread first checks whether the icon URL answers
 * HTTP 200. The panel is then built on the UI thread with title, text and link, and with the image
 * only when the check passed. A custom WeChat Moments entry hands the share to the page's own
 * handler when a timeline mode is given; otherwise it shares straight through the WeChat SDK.
 */
package com.tordarex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tordarex.helper.ProjectHelper;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseWebFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ShareUtils {

	public static void showSharePannel(final Activity activity, final BaseWebFragment baseWebFragment, final String title,
			final String content, final String shareUrl, final String iconUrl, final String timelineMode) {
		// The icon check makes a blocking network request, so it runs off the main thread before
		// any UI work starts.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (activity == null) {
					return;
				}
				// A false result only drops the image; the panel still opens.
				final boolean isImgUrlWork = checkURL(iconUrl);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity == null) {
							return;
						}
						ShareSDK.initSDK(activity);
						OnekeyShare oks = new OnekeyShare();
						oks.disableSSOWhenAuthorize();

						// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
						oks.setTitle(title);
						// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
						oks.setTitleUrl(shareUrl);
						oks.setText(content);
						if (isImgUrlWork) {
							oks.setImageUrl(iconUrl);// 确保网络上存在此张图片
						}

						oks.setUrl(shareUrl);
						oks.setComment(content);
						oks.setSite(activity.getString(R.string.app_name));
						oks.setSiteUrl(shareUrl);

						// Share outcomes are ignored, since every callback body is empty.
						oks.setCallback(new PlatformActionListener() {

							@Override
							public void onError(Platform platform, int action, Throwable throwable) {
							}

							@Override
							public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
							}

							@Override
							public void onCancel(Platform platform, int action) {
							}
						});

						Bitmap enableLogo = BitmapFactory.decodeResource(activity.getResources(),
								R.drawable.logo_wechatmoments);
						String wechatFriends = "微信朋友圈";
						// The same bitmap serves as both the enabled and the disabled icon for the
						// custom Moments entry.
						oks.setCustomerLogo(enableLogo, enableLogo,wechatFriends, new View.OnClickListener() {
							public void onClick(View v) {
								// 有timelineMode时交给页面处理，否则直接调用微信SDK的分享接口
								if (!TextUtils.isEmpty(timelineMode)) {
									// With a timeline mode but no fragment, clicking the entry
									// does nothing.
									if (baseWebFragment != null) {
										baseWebFragment.handleTimelineShare(title, content, shareUrl, iconUrl, timelineMode);
									}
								} else {
									ProjectHelper.shareContentToTimeLine(activity,
											WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID"), title, shareUrl, iconUrl,
											String.valueOf(System.currentTimeMillis()));
								}
							}
						});

						// 启动分享GUI
						oks.show(activity);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns true only for HTTP 200. A malformed or unreachable URL, or any other status, gives
	 * false. The request blocks, so Android does not allow this method on the main thread.
	 */
	public static boolean checkURL(String url) {
		boolean value = false;
		try {
			URL urlObject = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				value = false;
			else
				value = true;
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

}
