/*
 * Small stand-in for the support library's android.support.v7.widget.LinearLayoutManager, written
 * for this app (the real library is not available here). It has only the members this app calls:
 * it just records the orientation that the stand-in RecyclerView uses to lay out its items.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	/**
	 * Stores any int, unlike the support library, which throws for values other than HORIZONTAL
	 * and VERTICAL.
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public int getOrientation() {
		return mOrientation;
	}
}
