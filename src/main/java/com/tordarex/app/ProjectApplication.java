/*
 * Keeps the running Application in a static field for getsInstance, initializes JPush in onCreate,
 * and lazily builds one shared HttpUtils.
 */
package com.tordarex.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;

public class ProjectApplication extends Application {

    private static ProjectApplication sInstance = null;
    private static HttpUtils sHttpUtils = null;


    /**
     * Built on the first call and cached statically, with its HTTP cache size set to 0.
     * getsInstance returns null until onCreate has run.
     */
    public HttpUtils getsInstanceHttp(){
        if (sHttpUtils == null){
            sHttpUtils = new HttpUtils();
            sHttpUtils.configHttpCacheSize(0);
        }
        return sHttpUtils;
    }

    public static ProjectApplication getsInstance(){
        return  sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        JPushInterface.init(this);
    }
}
