/*
 * Holds one product's fields as a plain Serializable bean. Each setter stores its argument and
 * each getter returns it, with no parsing, checking or copying. Prices, sales and stock counts,
 * and weight are Strings, so any arithmetic needs the caller to parse them first.
 */
package com.dalnelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 商品
 */
public class Goods implements Serializable {
	
	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing
	 * or retyping a field makes earlier serialized Goods unreadable.
	 */
	private String goodsId;/* 商品编号 */
	private String goodsName;// 商品名称
	private String goodsParameter;// 商品参数
	private String goodsImageUrl;/* 商品缩略图路 */
	/**
	 * Total and unit price are stored independently; nothing here keeps them consistent with each
	 * other.
	 */
	private String goodsCountPrice;/* 商品总价格（根据月份） */
	private String goodsPrice;/* 商品单价（根据月份） */
	private String goodsPinPai;/* 商品品牌 */
	private String goodsNo;/* 商品货号 */
	private String goodsSellPrice;/* 商品销售价 */
	private String goodsMarketPrice;/* 商品市场价 */
	/**
	 * The only numeric field: it defaults to 0 until set, while the String fields default to null.
	 */
	private int goodsNum;/* 商品数量 */
	private String goodsunit;/* 商品单位 */
	private String goodsWeight;/* 商品总重量 */
	private String bannerImg;/* 商品主图 */
	
	private String sales_num;/* 商品销量 */
	private String store_nums;/* 商品库存 */
	private String supplier_price;/* 供应商价格 */
	private String tsPrice;//特殊报价提示
	
	/**
	 * imags and imgDetails are single Strings kept apart from the two image lists; setting one
	 * never updates the other.
	 */
	private String imags;/* 大图集 */
	
	private String imgDetails;// 详情图集
	/**
	 * Declared as List, so setImgList_details accepts any implementation. Serializing a Goods
	 * succeeds only if the list stored here is itself serializable, as ArrayList is.
	 */
	private List<String> imgList_details;// 详情图集
	/**
	 * Typed as ArrayList, which keeps it serializable by declaration.
	 */
	private ArrayList<String> imgList_details_top;

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this Goods.
	 */
	public ArrayList<String> getImgList_details_top() {
		return imgList_details_top;
	}

	public void setImgList_details_top(ArrayList<String> imgList_details_top) {
		this.imgList_details_top = imgList_details_top;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsParameter() {
		return goodsParameter;
	}

	public void setGoodsParameter(String goodsParameter) {
		this.goodsParameter = goodsParameter;
	}

	public String getGoodsImageUrl() {
		return goodsImageUrl;
	}

	public void setGoodsImageUrl(String goodsImageUrl) {
		this.goodsImageUrl = goodsImageUrl;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getImags() {
		return imags;
	}

	public void setImags(String imags) {
		this.imags = imags;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getGoodsCountPrice() {
		return goodsCountPrice;
	}

	public void setGoodsCountPrice(String goodsCountPrice) {
		this.goodsCountPrice = goodsCountPrice;
	}

	public String getBannerImg() {
		return bannerImg;
	}

	public void setBannerImg(String bannerImg) {
		this.bannerImg = bannerImg;
	}

	public String getImgDetails() {
		return imgDetails;
	}

	public void setImgDetails(String imgDetails) {
		this.imgDetails = imgDetails;
	}

	public String getGoodsPinPai() {
		return goodsPinPai;
	}

	public void setGoodsPinPai(String goodsPinPai) {
		this.goodsPinPai = goodsPinPai;
	}

	public String getGoodsunit() {
		return goodsunit;
	}

	public void setGoodsunit(String goodsunit) {
		this.goodsunit = goodsunit;
	}

	public String getGoodsWeight() {
		return goodsWeight;
	}

	public void setGoodsWeight(String goodsWeight) {
		this.goodsWeight = goodsWeight;
	}

	public String getGoodsSellPrice() {
		return goodsSellPrice;
	}

	public void setGoodsSellPrice(String goodsSellPrice) {
		this.goodsSellPrice = goodsSellPrice;
	}

	public String getGoodsMarketPrice() {
		return goodsMarketPrice;
	}

	public void setGoodsMarketPrice(String goodsMarketPrice) {
		this.goodsMarketPrice = goodsMarketPrice;
	}

	/**
	 * Like the top list, the caller gets the live reference, or null if it was never set.
	 */
	public List<String> getImgList_details() {
		return imgList_details;
	}

	public void setImgList_details(List<String> imgList_details) {
		this.imgList_details = imgList_details;
	}

	public String getSales_num() {
		return sales_num;
	}

	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}

	public String getStore_nums() {
		return store_nums;
	}

	public void setStore_nums(String store_nums) {
		this.store_nums = store_nums;
	}

	public String getSupplier_price() {
		return supplier_price;
	}

	public void setSupplier_price(String supplier_price) {
		this.supplier_price = supplier_price;
	}

	public String getTsPrice() {
		return tsPrice;
	}

	public void setTsPrice(String tsPrice) {
		this.tsPrice = tsPrice;
	}

	
	
	
}
