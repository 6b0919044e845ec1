/*
 * Feeds a horizontal RecyclerView with one text row per category name from the given list.
 * onCreateViewHolder inflates item_gallery and caches its title TextView in the holder.
 * onBindViewHolder sets the text and attaches a click handler that reports the bound position to
 * the listener registered through setOnItemClickLitener.
 */
package com.dalnelix.adapter;

import java.util.List;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;

/**
 * 商品分类横向列表适配器,每个条目显示一个分类名称
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	/**
	 * Held by reference; getItemCount and onBindViewHolder read it directly, so the caller's later
	 * changes show up after a notify call.
	 */
	private List<String> mDatas;
	private OnItemClickLitener mOnItemClickLitener;

	public GalleryAdapter(Context context, List<String> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	/**
	 * 条目点击监听
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
		mOnItemClickLitener = onItemClickLitener;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Set in onCreateViewHolder right after the holder is built; onBindViewHolder relies on
		 * it.
		 */
		TextView mTxt;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_gallery, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_gallery_title);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		viewHolder.mTxt.setText(mDatas.get(position));
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at click time, so a listener set after rows were bound still gets
				// clicks; with none set, a tap does nothing.
				if (mOnItemClickLitener != null) {
					mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
				}
			}
		});
	}
}
