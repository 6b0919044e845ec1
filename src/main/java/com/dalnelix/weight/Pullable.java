package com.dalnelix.weight;

/**
 * 可以刷新的view接口
 */
public interface Pullable
{

	/**
	 * 是否可以下拉刷新
	 * @return
	 */
	public boolean canPullDown();
	
	/**
	 * 是否可以上拉加载
	 * @return
	 */
	public boolean canPullUp();
	
}
