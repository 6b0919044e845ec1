package com.dalnelix.adapter;

/**
 * 收货地址适配器：ShippingAddressActivity 只把它声明为字段类型，从不创建，所以这里不需要任何成员
 */
public class ShippingAddressAdapter {
}
