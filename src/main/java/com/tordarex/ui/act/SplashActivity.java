/*
 * Shows a full-screen splash image with the action bar hidden and automatic Umeng activity
 * duration tracking turned off. After two seconds it opens MainActivity if CurrentUser reports a
 * login, otherwise UserActivity, and then finishes itself. Back presses are ignored while waiting.
 */
package com.tordarex.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.tordarex.data.CurrentUser;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {
	
	private static final int TIME_OUT = 2000;
	
	private ImageView mImvSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		
		getSupportActionBar().hide();
		MobclickAgent.openActivityDurationTrack(false);
		
		initUI();
		
		startSplashTime();
		
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected boolean isAllowCheckAppInfo() {
		return false;
	}

	private void initUI() {
		mImvSplash = (ImageView)findViewById(R.id.imv_splash_background);
	}
	
	private void startSplashTime() {
		mImvSplash.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				switchToMainActivity();
			}
		}, TIME_OUT);
	}
	
	private void switchToMainActivity() {
		Intent intent = null;
		// The login state is read when the delay fires, not when the splash is created.
		if(CurrentUser.getsInstance().isLogin()) {
			intent = new Intent(this, MainActivity.class);
		}else{
			intent = new Intent(this, UserActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
