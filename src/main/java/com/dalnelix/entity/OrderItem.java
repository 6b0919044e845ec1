/*
 * Plain bean for one order line: id, image URL, name, price, quantity, status code, creation time,
 * consignee name and two further prices, all kept as strings.
 */
package com.dalnelix.entity;

/**
 * 订单（购物车条目）
 */
public class OrderItem {

	private String orderId;
	private String orderImage;
	private String orderName;
	/**
	 * Kept as text; YiFuKuangAdapter prefixes it with ￥ and never parses it.
	 */
	private String orderPrice;
	private String orderNum;
	/**
	 * YiFuKuangAdapter compares this with "10001" using string equality, so only that exact text
	 * counts as unpaid.
	 */
	private String orderStatus;
	private String createTime;
	private String consignee_name;
	private String tsPrice;
	/**
	 * Has a setter but no getter in this class.
	 */
	private String supplier_price;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * An image URL that YiFuKuangAdapter hands to ImageLoader.
	 */
	public String getOrderImage() {
		return orderImage;
	}

	public void setOrderImage(String orderImage) {
		this.orderImage = orderImage;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getConsignee_name() {
		return consignee_name;
	}

	public void setConsignee_name(String consignee_name) {
		this.consignee_name = consignee_name;
	}

	public String getTsPrice() {
		return tsPrice;
	}

	public void setTsPrice(String tsPrice) {
		this.tsPrice = tsPrice;
	}

	public void setSupplier_price(String supplier_price) {
		this.supplier_price = supplier_price;
	}

}
