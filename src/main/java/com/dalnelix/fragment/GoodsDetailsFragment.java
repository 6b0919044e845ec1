/*
 * Shows a product's detail images stacked vertically, one full-width ImageView per URL.
 * newInstance stores the Goods in the arguments. onCreateView inflates the layout, reads the Goods
 * back and calls initView, which adds the views in list order and starts an ImageLoader load for
 * each.
 */
package com.dalnelix.fragment;

import java.util.List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品详情:把商品的详情图片从上到下依次显示。
 */
public class GoodsDetailsFragment extends Fragment {

	private View view;
	private Goods goods;
	private LinearLayout ll_goods_details_imgs;

	/**
	 * The Goods object is stored as a Serializable under "goods", the same key onCreateView reads.
	 */
	public static GoodsDetailsFragment newInstance(Goods goods) {
		GoodsDetailsFragment fragment = new GoodsDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", goods);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters from the XML are not applied.
		view = inflater.inflate(R.layout.fragment_goods_details, null);
		Bundle bundle = getArguments();
		// Arguments exist only when the fragment was made through newInstance; the Goods read here
		// is what initView draws from.
		goods = (Goods) bundle.getSerializable("goods");

		initView();
		return view;
	}

	private void initView() {
		ll_goods_details_imgs = (LinearLayout) view.findViewById(R.id.ll_goods_details_imgs);
		List<String> imgs = goods.getImgList_details();
		// A product with no detail image list leaves the container empty.
		if (imgs == null) {
			return;
		}
		// 每个详情图片网址一张图,从上到下排列
		for (String url : imgs) {
			ImageView imageView = new ImageView(getActivity());
			// Together with the WRAP_CONTENT height, adjustViewBounds lets each image take the
			// height that keeps its aspect ratio at full width.
			imageView.setAdjustViewBounds(true);
			// The default image shows until ImageLoader finishes; the view is added first, so the
			// load fills a view already in the layout.
			imageView.setImageResource(R.drawable.ic_goods_default);
			ll_goods_details_imgs.addView(imageView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}
}
