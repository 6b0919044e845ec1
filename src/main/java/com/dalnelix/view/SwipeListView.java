/*
 * Lets each row slide its front view left over its back view and tracks which adapter positions
 * are open. onInterceptTouchEvent spots a mostly horizontal drag beyond the touch slop on a row
 * with a front view, cancels the list's own gesture and takes over. onTouchEvent then moves the
 * front, clamped between -width and 0, and on release snaps it open or shut and updates the opened
 * set. Since rows are recycled, syncRows reapplies offsets and click handlers after each layout
 * and scroll.
 */
package com.dalnelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnelix.ddbaopin.R;

import java.util.HashSet;

/**
 * 可侧滑的ListView：每行是FrameLayout，id为back的视图在下，id为front的视图在上；
 * 向左滑动行时front左移露出back
 */
public class SwipeListView extends ListView {

	private SwipeListViewListener listener;
	// 已打开的行(adapter位置)
	private HashSet<Integer> opened = new HashSet<Integer>();
	private int touchSlop;
	private float downX, downY;
	/**
	 * The adapter position under the finger at ACTION_DOWN, or INVALID_POSITION when the touch
	 * starts outside any row; a swipe starts only from a valid one.
	 */
	private int downPosition = INVALID_POSITION;
	// 正在滑动的行的front视图，null表示没有在横向滑动
	private View swipeFront;
	/**
	 * Whether the row was open when the drag began; the offset is measured from that state, and a
	 * cancel restores it.
	 */
	private boolean swipeWasOpen;

	// front/back的点击
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// getPositionForView walks up from the tapped front or back view to its row and gives
			// that row's adapter position.
			int position = getPositionForView(v);
			if (listener == null || position == INVALID_POSITION) {
				return;
			}
			if (v.getId() == R.id.front) {
				listener.onClickFrontView(position);
			} else {
				listener.onClickBackView(position);
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// performItemClick(键盘、无障碍或代码调用)按当前露出的一面处理
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener == null) {
					return;
				}
				if (opened.contains(position)) {
					listener.onClickBackView(position);
				} else {
					listener.onClickFrontView(position);
				}
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Stored positions refer to the old adapter's items, so they are dropped before the new
		// adapter is set.
		opened.clear();
		super.setAdapter(adapter);
	}

	/** 关闭所有打开的行 */
	public void closeOpenedItems() {
		// Copied before clearing so that onClosed can still be reported for each position that was
		// open.
		Integer[] positions = opened.toArray(new Integer[0]);
		opened.clear();
		// Only visible rows need resetting; rows scrolled off take their offset from syncRows when
		// they come back.
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			if (front != null) {
				front.setTranslationX(0);
			}
		}
		if (listener != null) {
			for (int position : positions) {
				// fromRight is false here because rows only slide left.
				listener.onClosed(position, false);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// After layout a child may show a different position, so offsets are reapplied from the
		// opened set.
		syncRows();
	}

	// ListView滚动补进新行后也会调用(参数无意义)
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		syncRows();
	}

	// 行会被复用：按位置重设front的位置，并挂上点击
	private void syncRows() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			View front = child.findViewById(R.id.front);
			View back = child.findViewById(R.id.back);
			// The row being dragged is skipped so that a layout or scroll does not snap it back to
			// its stored state in mid-drag.
			if (front == null || front == swipeFront) {
				continue;
			}
			front.setOnClickListener(clickListener);
			if (back != null) {
				back.setOnClickListener(clickListener);
			}
			// Child i shows adapter position getFirstVisiblePosition() + i; for example, with the
			// first visible at 5, child 2 is position 7 and is shifted only if 7 is open.
			boolean isOpen = opened.contains(getFirstVisiblePosition() + i);
			front.setTranslationX(isOpen ? -front.getWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// pointToPosition gives INVALID_POSITION when the touch is not on a row.
			downPosition = pointToPosition((int) downX, (int) downY);
			swipeFront = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// A swipe starts once horizontal travel passes the touch slop and beats vertical
			// travel. For example, with a slop of 16 px, dx=-20 and dy=5 starts one, while dx=-20
			// and dy=30 stays a list scroll.
			if (swipeFront == null && downPosition != INVALID_POSITION
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				View front = row == null ? null : row.findViewById(R.id.front);
				if (front != null) {
					// 开始横向滑动：接管事件，并让ListView放弃本次触摸
					swipeFront = front;
					swipeWasOpen = opened.contains(downPosition);
					// The list has already seen this gesture's down event, so a copy sent as
					// ACTION_CANCEL ends its pressed state and scroll tracking.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					if (getParent() != null) {
						// Keeps parent views from taking the rest of the gesture.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					// Returning true sends the rest of the gesture to onTouchEvent here, where
					// swipeFront is now set.
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeFront == null) {
			// With no horizontal swipe in progress, normal scrolling, clicks and item clicks
			// apply.
			return super.onTouchEvent(ev);
		}
		int width = swipeFront.getWidth();
		float base = swipeWasOpen ? -width : 0;
		// The offset is the start position plus the drag, clamped to [-width, 0]; for example,
		// with width 300, a closed row dragged 120 px left gives -120, and an open row dragged 500
		// px right gives min(0, -300+500) = 0.
		float x = Math.max(-width, Math.min(0, base + ev.getX() - downX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			swipeFront.setTranslationX(x);
			if (listener != null) {
				listener.onMove(downPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半宽度即打开，否则关上
			boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP ? x < -width / 2f : swipeWasOpen;
			// On ACTION_CANCEL the row keeps its state from before the drag; on ACTION_UP with
			// width 300, -160 opens it (below -150) and -140 closes it.
			swipeFront.setTranslationX(open ? -width : 0);
			// Clearing swipeFront returns later touches to the normal list path and lets syncRows
			// manage this row again.
			swipeFront = null;
			if (open) {
				opened.add(downPosition);
			} else {
				opened.remove(downPosition);
			}
			// The listener hears only real changes, so an open row dragged and let snap back open
			// reports nothing.
			if (listener != null && open != swipeWasOpen) {
				if (open) {
					listener.onOpened(downPosition, false);
				} else {
					listener.onClosed(downPosition, false);
				}
			}
			break;
		}
		// During a swipe every event is consumed here and none reaches the list's own handling.
		return true;
	}
}
