/*
 * Loads, caches and clears the signed-in user's session data in the app's private "WoodPref"
 * preferences. The app-info JSON is parsed into an AppInfoEntity held by one shared instance; its
 * cookie name then chooses the preference key under which the session cookie string is stored.
 * That makes the order matter: the cookie name must be saved before saveUserCookiesInfo or
 * obtainUserCookiesInfo use it. isLogin and DataRequestCreator both read the cookie through that
 * same key.
 */
package com.tordarex.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tordarex.app.ProjectApplication;
import com.tordarex.entity.AppInfoEntity;
import com.tordarex.utils.CookiesUtils;
import com.google.gson.Gson;

import java.util.List;

public class CurrentUser {

	private static CurrentUser sInstance;  
	
	private AppInfoEntity mAppInfoEntity;
    
    /**
     * Lazily creates the single instance and, on first creation only, replays any app-info JSON
     * persisted by an earlier responseAppInfo call, so the entity survives restarts.
     */
    public static CurrentUser getsInstance() {
    	if (sInstance == null) {  
			sInstance = new CurrentUser();
			String resp = sInstance.obtainUserAdminInfo();
			if (!TextUtils.isEmpty(resp)) {
				// sInstance is already assigned here, so this call returns it at once instead of
				// recursing.
				CurrentUser.getsInstance().responseAppInfo(resp);
			}
		}
		return sInstance;
	}
    
    public AppInfoEntity getAppInfoEntity() {
    	return this.mAppInfoEntity;
    }
    
    
    /**
     * Parses resp with Gson and keeps the result; malformed JSON makes Gson throw. Empty or null
     * input leaves the current entity untouched.
     */
    public void responseAppInfo(String resp) {
    	
    	if (!TextUtils.isEmpty(resp)) {
    		Gson gson = new Gson();
    		this.mAppInfoEntity = gson.fromJson(resp, AppInfoEntity.class);
    		
    		// 加载成功
    		if (this.mAppInfoEntity != null) {
    			
    			// The cookie name is saved whenever parsing yields an object; on Android, putting
    			// a null value removes the key, so the "Manage" default then applies.
    			CurrentUser.getsInstance().saveUserCookiesInfoName(this.mAppInfoEntity.getCookieName());
    		
    			List<String> userPow = this.mAppInfoEntity.getUserPower();
    			// The full response is persisted only when UserPower has at least one entry, so a
    			// response with an empty or missing list is not replayed by getsInstance later.
    			if (userPow != null && userPow.size() != 0) {
    				SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
    				SharedPreferences.Editor editor =  pref.edit();
    				editor.putString("KEY_USER_ADMIN_INFO", resp);
    				editor.commit();
   	
    			}
    			
    		}
    	}
    }
    
    public void saveUserCookiesInfoName(String name) {
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		editor.putString("KEY_USER_COOKIES_INFO_NAME", name);
		editor.commit();
    }
    
    public String obtainUserCookiesInfoName() {
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
		
		// If no name was saved, cookies are read and written under the key "Manage".
		return pref.getString("KEY_USER_COOKIES_INFO_NAME", "Manage");
    }
    
    public void saveUserCookiesInfo(String cookies) {
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		// The key is whatever obtainUserCookiesInfoName returns at call time; if the name later
		// changes, obtainUserCookiesInfo looks under the new key and returns "" until cookies are
		// saved again.
		editor.putString(obtainUserCookiesInfoName(), cookies);
		editor.commit();
    }
    
    
    public String obtainUserCookiesInfo() {
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
    	
    	 return pref.getString(obtainUserCookiesInfoName(), "");
    }
    
    
    public void saveUserNavInfo(String resp) {
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		editor.putString("kEY_USER_NAV_INFO", resp);
		editor.commit();
    }
    
    public String obtainUserAdminInfo(){
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
    	
    	return pref.getString("KEY_USER_ADMIN_INFO", "");
    }
    
    public String obtainUserNavInfo() {
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
    	
    	return pref.getString("kEY_USER_NAV_INFO", "");
    }
    
    /**
     * Blanks the cookie stored under the current cookie name, plus the nav and admin info, in one
     * commit; the cookie-name key itself is kept.
     */
    public void loginOut(Context context) {
    	SharedPreferences pref = ProjectApplication.getsInstance().getSharedPreferences("WoodPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		editor.putString(obtainUserCookiesInfoName(), "");
		editor.putString("kEY_USER_NAV_INFO", "");
		editor.putString("KEY_USER_ADMIN_INFO", "");
		editor.commit();
	
		
		// Also clears WebView cookies, so web pages lose the session along with the stored string.
		CookiesUtils.syncRemoveWebViewCookies(context);
    }
    
    /**
     * Logged in means a non-empty cookie string under the current cookie name; after loginOut this
     * is "", so it returns false.
     */
    public boolean isLogin() {
    	return !TextUtils.isEmpty(obtainUserCookiesInfo());
    }
}
