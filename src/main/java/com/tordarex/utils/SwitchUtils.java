/*
 * Starts the app's screens from any Context. It opens the login and main screens directly, and
 * opens a generic host activity told which fragment class to show and with which arguments. Each
 * method does nothing when the context is null.
 */
package com.tordarex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tordarex.ui.act.DetailFragmentActivity;
import com.tordarex.ui.act.MainActivity;
import com.tordarex.ui.act.UserActivity;

public class SwitchUtils {

	/**
	 * 启动登录界面
	 * 
	 * @param context
	 */
	public static void switchToUserLogin(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, UserActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 启动主页面
	 * 
	 * @param context
	 */
	public static void switchToMainPage(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * The host activity gets the fragment class name under KEY_FRAGMENT_NAME and its arguments
	 * under KEY_FRAGMENT_ARGUMENTS. Callers pass a class name such as
	 * DetailWebFragment.class.getName(). A null or empty name starts nothing.
	 */
	public static void switchToDetailFragmentActivity(Context context, String fragmentName, Bundle fragmentBundle) {
		if (context == null || fragmentName == null || fragmentName.length() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, DetailFragmentActivity.class);
		intent.putExtra("KEY_FRAGMENT_NAME", fragmentName);
		intent.putExtra("KEY_FRAGMENT_ARGUMENTS", fragmentBundle);
		context.startActivity(intent);
	}

}
