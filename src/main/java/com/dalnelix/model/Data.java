/*
 * Holds app-wide static state that any class reads and changes directly: cart item maps, a cart id
 * counter, the cart total and the user's bank card list.
 */
package com.dalnelix.model;

import com.dalnelix.entity.BankCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Data {
	//购物车，封装起来
	public static int arrayList_cart_id = 0;
	public static ArrayList<HashMap<String, Object>> arrayList_cart = new ArrayList<HashMap<String, Object>>();		//购物车商品
	public static float Allprice_cart = 0;			//统计购物车的总价格
	public static List<BankCard> BankCardList = new ArrayList<BankCard>();		// 这个集合存放用户的银行卡列表

}
