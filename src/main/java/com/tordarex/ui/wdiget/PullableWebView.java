/*
 * WebView that tells the pull-to-refresh container, through Pullable, whether its scroll sits at
 * the top or at the bottom.
 */
package com.tordarex.ui.wdiget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可下拉刷新、上拉加载的WebView
 */
public class PullableWebView extends WebView implements Pullable {

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// 在顶部时可以下拉
		return getScrollY() == 0;
	}

	/**
	 * The bottom is reached when scrollY hits the content height in pixels (CSS height × scale)
	 * minus the view height. For example, 1000 × 2.0 − 1500 = 500.
	 */
	@Override
	public boolean canPullUp() {
		// 滚动到底部时可以上拉
		return getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight();
	}
}
