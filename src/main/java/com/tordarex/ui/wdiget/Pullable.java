package com.tordarex.ui.wdiget;

/**
 * 下拉刷新和上啦加载接口
 */
public interface Pullable {
    /**
     * 判断是否可以下啦，使用于ListView,WebView
     */
	public boolean canPullDown();

	/**
	 * 判断是否可以上啦，使用于ListView,WebView
	 */
	public boolean canPullUp();
}
