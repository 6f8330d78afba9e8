/*
 * Fluent builder for one HTTP request sent through the application's shared xUtils HttpUtils.
 * Setters fill in URL, method (GET by default), params and callback and return this for chaining.
 * commit adds a fixed Host header and the stored session cookie before sending.
 */
package com.tordarex.data;

import com.tordarex.app.ProjectApplication;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DataRequestCreator {

	private String mUrl = "";
	
	private HttpRequest.HttpMethod mRequestMethod = HttpRequest.HttpMethod.GET;
	
	private RequestParams mRequestParams = null;
	
	private RequestCallBack<String> mCallBack = null;
	
	public DataRequestCreator() {
		super();
	}
	
	public DataRequestCreator setReqeustUrl(String url) {
		this.mUrl = url;
		return this;
	}
	
	public DataRequestCreator setRequestMethod(HttpRequest.HttpMethod method) {
		this.mRequestMethod = method;
		return this;
	}
	
	public DataRequestCreator setRequestParams(RequestParams params) {
		this.mRequestParams = params;
		return this;
	}
	
	public DataRequestCreator setCallBack(RequestCallBack callBack) {
		this.mCallBack = callBack;
		return this;
	}
	
	
	public void commit() {
		// With a null or empty URL nothing is sent and the callback is never invoked.
		if (this.mUrl == null || this.mUrl.length() == 0)
		return;
		
		// Params are created here so the headers below always have somewhere to go.
		if (this.mRequestParams == null) {
			this.mRequestParams = new RequestParams();
		}
		
		this.mRequestParams.addHeader("Host", "api.shop.example");
		// Takes the cookie stored by CurrentUser; when logged out this is "", so an empty Cookie
		// header is still added.
		this.mRequestParams.addHeader("Cookie", CurrentUser.getsInstance().obtainUserCookiesInfo());
		
		ProjectApplication.getsInstance().getsInstanceHttp().send(this.mRequestMethod, this.mUrl, this.mRequestParams, this.mCallBack);
	}
}
