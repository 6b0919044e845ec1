/*
 * Shows image URLs as pages in an internal ViewPager and steps to the next page every CYCLE_DELAY
 * ms, wrapping from the last to the first. One Runnable on a Handler drives the cycle. startCycle
 * posts it only while the view is attached and holds more than one image, and the task posts
 * itself again after each step. Tapping a page reports its index in the URL list to the listener.
 */
package com.dalnelix.view;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnelix.ddbaopin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 无限滚动轮播图:显示给定网址的图片,每隔几秒自动翻到下一张(最后一张之后回到第一张),
 * 点击图片时把图片在网址列表中的位置告诉监听器。
 */
public class ImageCycleView extends FrameLayout {

	/** 自动翻页间隔(毫秒) */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	private Handler mHandler = new Handler();
	/**
	 * Set by the attach and detach callbacks; startCycle posts nothing while this is false.
	 */
	private boolean mAttached;

	private Runnable mCycleTask = new Runnable() {
		public void run() {
			if (mImageUrls.size() > 1) {
				// With 3 images the page goes 0→1→2→0, since (2+1)%3 is 0. A manual swipe changes
				// getCurrentItem too, so the next step continues from there.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUrls.size());
			}
			// Re-posting from inside the task keeps the cycle going, and startCycle stops it once
			// the view is detached or fewer than two images remain.
			startCycle();
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置(或替换)轮播的图片
	 */
	public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener) {
		// The copy keeps later changes to the caller's list from reaching the pager; the new
		// adapter rebuilds the count and pages.
		mImageUrls = new ArrayList<String>(imageUrls);
		mListener = listener;
		mViewPager.setAdapter(new ImageCycleAdapter());
		startCycle();
	}

	private void startCycle() {
		// Removing first leaves at most one pending task, so repeated calls from attaching and
		// setImageResources do not stack up and speed the cycle.
		mHandler.removeCallbacks(mCycleTask);
		// 只在显示在窗口上且多于一张时轮播
		if (mAttached && mImageUrls.size() > 1) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttached = false;
		// Cleared on detach so no step runs while the view is off the window.
		mHandler.removeCallbacks(mCycleTask);
		super.onDetachedFromWindow();
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.ic_goods_default);
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						// position equals the index in mImageUrls, because the adapter has exactly
						// one page per URL.
						mListener.onImageClick(position, imageView);
					}
				}
			});
			container.addView(imageView);
			// The default image shows until ImageLoader finishes.
			ImageLoader.getInstance().displayImage(mImageUrls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's object is its ImageView, so removing it frees the page.
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图点击监听
	 */
	public interface ImageCycleViewListener {
		/** position 为图片在网址列表中的位置 */
		void onImageClick(int position, View imageView);
	}
}
