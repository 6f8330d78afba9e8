/*
 * Gson target for the app-info response that CurrentUser parses and caches.
 */
package com.tordarex.entity;

import java.util.List;

public class AppInfoEntity {

	private int AppVersion;
	
	private String AppUrl;
	
	private String CookieName;
	
	private String UserStatus;
	
	/**
	 * CurrentUser persists the raw response only when this list is non-empty.
	 */
	private List<String> UserPower;

	
	public int getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(int appVersion) {
		AppVersion = appVersion;
	}

	public String getAppUrl() {
		return AppUrl;
	}

	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}

	public String getCookieName() {
		return CookieName;
	}

	public void setCookieName(String cookieName) {
		CookieName = cookieName;
	}

	public String getUserStatus() {
		return UserStatus;
	}

	public void setUserStatus(String userStatus) {
		UserStatus = userStatus;
	}

	public List<String> getUserPower() {
		return UserPower;
	}

	public void setUserPower(List<String> userPower) {
		UserPower = userPower;
	}

	
	
	
}
