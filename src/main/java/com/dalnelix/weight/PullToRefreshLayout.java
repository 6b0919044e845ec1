/*
 * Adds a header and footer view to PullableLayout once inflation finishes, and turns its pull-down
 * and pull-up callbacks into onRefresh and onLoadMore calls on the listener from
 * setOnRefreshListener. Until a listener is set, pulls reach nothing. refreshFinish and
 * loadmoreFinish both end a pull the same way, by handing the result to stopRefresh.
 */
package com.dalnelix.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载布局：在PullableLayout上加头部(HeaderView)和底部(FooterView)，
 * 布局文件里只放一个内容子View(如GridView)
 */
public class PullToRefreshLayout extends PullableLayout
{
	private OnRefreshListener mListener;

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// 头部插在第0个，内容成为第1个，底部加在最后
		setHeader(new HeaderView(getContext()));
		setFooter(new FooterView(getContext()));
		setRefreshListener(new OnRefreshBleListener() {
			@Override
			public void onPullDown() {
				if (mListener != null) {
					mListener.onRefresh(PullToRefreshLayout.this);
				}
			}

			@Override
			public void onPullUp() {
				if (mListener != null) {
					mListener.onLoadMore(PullToRefreshLayout.this);
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		mListener = listener;
	}

	/** 刷新结束 */
	public void refreshFinish(int result)
	{
		stopRefresh(result);
	}

	/** 加载结束 */
	public void loadmoreFinish(int result)
	{
		stopRefresh(result);
	}

	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
