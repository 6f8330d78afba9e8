package com.tordarex.impl;

/**
 * Lets navigation code load a URL into a page, reload it, read its name or close it.
 */
public interface NavPageItem {
    /**
     * 页面跳转
     *
     * @param url 页面跳转所需要的数据
     */
    void loadNavUrl(String url);

    /**
     * 刷新当前界面
     */
    void reload();

    /**
     * 获取当前页面的pageName
     *
     * @return 页面的pageName
     */
    String getNavPageName();

    /**
     * 退出当前页面
     */
    void finishPage();
}
