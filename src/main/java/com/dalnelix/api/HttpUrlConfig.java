/*
 * Holds the server addresses, request paths and cache folder that the app's networking code reads
 * as static fields.
 */
package com.dalnelix.api;

import com.dalnelix.util.SDUtil;

public class HttpUrlConfig {
	public static final String FILE_NAME = "/AJG";
	/**
	 * Not final, so it can be reassigned, but YzyHttpClient copies it once when that class loads.
	 */
	public static String BASE_URL="http://203.0.113.10:7765/appAPI/servlet/AppServlet";
	public static String BASE_URL2="http://203.0.113.10:7765/appAPI/servlet/AppPayServlet";//支付网络
	public static final String IMAGEHEADER="http://one.shop.example/Public/upload/";//图片地址
	/**
	 * 注册接口
	 */
	public static String register="user/save?";
	/**
	 * 登录接口
	 */
	public static String login="login/vali";
	/**
	 * 购物列表
	 */
	public static String Get_product="product/list?";
	public static String goods_available="product/cardItem?number=13&id=1";//库存足够的示例
	public static String goods_noavailable="product/cardItem?number=300&id=1";//库存不足的示例
	/**
	 * 验证码
	 */
	public static String verification_code="sms/send";
	/**
	 * Built once, when the class loads, by appending FILE_NAME to what SDUtil.getSDPath() returns
	 * at that moment.
	 */
	public static final String cacheDir = SDUtil.getSDPath() + FILE_NAME;
}
