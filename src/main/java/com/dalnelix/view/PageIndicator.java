/*
 * Contract for a page indicator that listens to a bound ViewPager, can start at a given position,
 * jump to a page, forward page events and refresh.
 */
package com.dalnelix.view;

import android.support.v4.view.ViewPager;

/** 页面 */
interface PageIndicator extends ViewPager.OnPageChangeListener {
	/** 设置视图创建者 */
	void setViewPager(ViewPager view);

	/** 设置视图创建者 */
	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	/** 设置监听者 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
