/*
 * Callbacks a swipeable list fires for item moves, opening and closing with their side, front and
 * back view clicks, dismissals, list changes and per-item swipe mode queries.
 */
package com.dalnelix.view;

/** 触摸列表视图监听 */
public interface SwipeListViewListener {

	//滑动时触发
	void onMove(int position, float x);

	void onDismiss(int[] reverseSortedPositions);

	//点击列表项目
	void onClickFrontView(int position);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onOpened(int position, boolean toRight);

	void onStartClose(int position, boolean right);

	void onClickBackView(int position);

	void onStartOpen(int position, int action, boolean right);

	int onChangeSwipeMode(int position);

}
