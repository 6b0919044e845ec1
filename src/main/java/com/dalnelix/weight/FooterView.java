/*
 * Footer for PullableLayout: a 50dp view with an arrow, a spinner and a hint that follow a
 * four-state cycle. PullableLayout feeds the drag length to onPull, which switches between the
 * pull and release prompts around ChangeLine. On release, canRefresh is asked, onRefresh shows the
 * spinner, and onFinish shows the success text. Every visual change goes through setStatus, which
 * picks the arrow animation from the previous state.
 */
package com.dalnelix.weight;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;

/**
 * 上拉加载底部
 */
public class FooterView extends RelativeLayout implements PullableLayout.ExtraView
{
	public static final String TAG = "HeadView";

	// 下拉箭头的转180°动画
	private RotateAnimation animation;
	
	// 均匀旋转动画
	private RotateAnimation reverseAnimation;
	
	// 上拉向上转的箭头，下拉向下转的箭头
	private ImageView arrowImageView;
	
	// 进度条
	private ProgressBar progressBar;
	
	//定义箭头图标下的文字
	private TextView tipsTextview;
	
	//当前状态 0 上拉加载更多，1 松开手加载更多，2 正在加载，3 加载成功
	public int status = PULL_To_REFRESH;
	
	/**
	 * Pixel threshold for arming a load; the constructor replaces 70 with the layout height, so
	 * the footer must be fully revealed before release loads.
	 */
	public int ChangeLine = 70;
	
	public FooterView(Context context)
	{
		super(context);
		inflate(context, R.layout.refresh_bottom_item, this);
		arrowImageView = (ImageView) findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) findViewById(R.id.tips);
		//H默认 提示解除刷新 文本提示在箭头的下面
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		//均速旋转，旋转时间是200毫秒
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		ChangeLine=getLayoutHeight();		//ChangeLine赋值成自定义的布局高度
	}

	/**
	 * PullableLayout also uses this as the footer's height and negative bottom margin, so changing
	 * it moves both the hiding offset and the threshold.
	 */
	@Override
	public int getLayoutHeight() {
		//根据分辨率设置高度
		return dip2px(getContext(),50);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPull(int length) {
		// Below the threshold, a release-ready or finished footer falls back to the pull prompt;
		// at or above it, only the pull prompt advances to release-ready, so dragging never
		// changes REFRESHING.
		if (length < ChangeLine) {
			//刷新框逐渐消失达到第一阶段的大小，提示松开手显现刷新框
			if (status == RELEASE_To_REFRESH || status == DONE) {
				setStatus(PULL_To_REFRESH);
			}
		} else if (status == PULL_To_REFRESH) {
			//刷新框逐渐出现经过第一阶段的大小，提示松开刷新
			setStatus(RELEASE_To_REFRESH);
		}
	}

	//如果外部调用完成请求刷新的话[一般是已进行到最终数据获取]，则返回status为3，即“加载成功”
	@Override
	public void onFinish(Object obj)
	{
		// The argument is ignored; only the state changes.
		setStatus(DONE);
	}

	@Override
	public void onRefresh() {
		setStatus(REFRESHING);
	}

	@Override
	public boolean canRefresh() {
		// Read when the finger lifts: a load starts only when the footer was left in the release
		// state.
		return status == RELEASE_To_REFRESH;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds: at density 3.0, 50dp gives 150.5,
		// stored as 150; at 1.5 it gives 75.
		return (int) (dpValue * scale + 0.5f);
	}

	
	//用于状态控制，进行相应的样式与文本等变换 进行相应的显示
	private void setStatus(int stat)
	{
		// status still holds the old state until the final assignment, and the arrow animation
		// choice depends on that; a value outside the four cases only overwrites status.
		switch (stat) {
		// 默认 提示解除刷新 文本提示在箭头的下面
		case PULL_To_REFRESH:   	
      		// Clearing first drops any fill-after rotation, so the arrow is not left turned by an
      		// earlier animation.
      		arrowImageView.clearAnimation();
      		arrowImageView.setVisibility(View.VISIBLE);
      		progressBar.setVisibility(View.GONE);
      		tipsTextview.setText("上拉加载更多");
   			//如果上次是1状态则，文本提示变化
      		if(status == RELEASE_To_REFRESH){
      			//开始从拉到的角度还原，箭头朝上变为箭头朝下
      			arrowImageView.startAnimation(reverseAnimation);
      		}
      		break;
		 //显示为松开刷新的文本状态，只需要在上次状态为正常状态时
         case RELEASE_To_REFRESH:  
      			arrowImageView.clearAnimation();
         		arrowImageView.setVisibility(View.VISIBLE);
         		progressBar.setVisibility(View.GONE);
         		tipsTextview.setText("松开手加载更多");
				//上次状态是否为正常状态
         		if(status == PULL_To_REFRESH){
         			//开始时箭头向下变为箭头朝上
         			arrowImageView.startAnimation(animation);
         		}
         		break;
		 //显示正在加载的文本状态
         case REFRESHING:     	
      			arrowImageView.clearAnimation();
         		arrowImageView.setVisibility(View.GONE);
         		progressBar.setVisibility(View.VISIBLE);
         		tipsTextview.setText("正在加载");
         		break;
         //显示刷新成功的文本状态
         case DONE:
		 	arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("加载成功");
			break;
		}
		status = stat;
	}
}
