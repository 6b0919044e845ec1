/*
 * Small stand-in for the support library's android.support.v7.widget.RecyclerView, written for
 * this app (the real library is not available here). It has only the members this app calls.
 * It does no recycling: on setAdapter / setLayoutManager / notifyDataSetChanged it rebuilds one
 * view per item and lays them out in a scrolling row (horizontal or vertical, from the
 * LinearLayoutManager).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {

	private LayoutManager mLayout;
	private Adapter mAdapter;

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		rebuild();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mRecyclerView = null;
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mRecyclerView = this;
		}
		rebuild();
	}

	/** 重新生成所有条目的视图 */
	@SuppressWarnings("unchecked")
	void rebuild() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		// Without a layout manager this stub still shows a vertical list, while the support
		// library lays out nothing.
		boolean horizontal = mLayout instanceof LinearLayoutManager
				&& ((LinearLayoutManager) mLayout).getOrientation() == LinearLayoutManager.HORIZONTAL;
		ViewGroup scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		scroller.addView(row);
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int count = mAdapter.getItemCount();
		for (int i = 0; i < count; i++) {
			ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
			mAdapter.onBindViewHolder(holder, i);
			row.addView(holder.itemView);
		}
	}

	public static abstract class LayoutManager {
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		/** 数据变化后重画全部条目 */
		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) {
				mRecyclerView.rebuild();
			}
		}
	}

	public static abstract class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
}
