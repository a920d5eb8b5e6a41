/*
 * A ViewPager whose swiping can be switched off while its pages still get touches. Paging by touch
 * stays disabled until setScanScroll(true) is called.
 */
package com.mivovel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 通过重写 ViewPager ，禁止滑动事件，当手指滑动事件被禁止的时，子控件的点击事件仍然可以被响应。
 * **/
public class AbsViewPager extends ViewPager {

	/** 是否可以滑动,默认不可以滑动 */
	private boolean isCanScroll = false;

	public AbsViewPager(Context context) {
		this(context, null);
	}

	public AbsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置ViewPager是否可以Touch滑动
	 * 
	 * @param canScroll
	 *            canScroll 为 true 时才可以滑动
	 */
	public void setScanScroll(boolean canScroll) {
		this.isCanScroll = canScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without calling super leaves the touch unconsumed, so the pager does not
		// page.
		return isCanScroll ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting lets the child pages keep receiving the whole gesture.
		return isCanScroll ? super.onInterceptTouchEvent(event) : false;
	}
}
