/*
 * Gives every callback an empty body, and onChangeSwipeMode returns -1. Of these callbacks,
 * SwipeListView calls onMove, onClickFrontView, onClickBackView, onOpened and onClosed.
 */
package com.dalnelix.view;

/** SwipeListViewListener的空实现，使用者只重写需要的方法 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	// -1 表示不改变列表的滑动模式
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}
}
