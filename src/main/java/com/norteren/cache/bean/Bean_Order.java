package com.norteren.cache.bean;

/**
 * The cart order being submitted: address, payment, goods count and total price.
 */
public class Bean_Order {

	private int address_id;
	private int pay_id;
	private int goods_num;
	private float goods_price;

	public Bean_Order() {
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public int getPay_id() {
		return pay_id;
	}

	public void setPay_id(int pay_id) {
		this.pay_id = pay_id;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public float getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}
}
