package com.norteren.cache.bean;

/**
 * One product as the details screen shows it. product_info holds the reply's "feature" text and
 * has its "ishas" flag.
 */
public class Bean_GoodsDetails {

	private int id;
	private String product_description;
	private String product_img;
	private String product_name;
	private String product_price;
	private String product_info;
	private int has;
	private String promotionprice;

	public Bean_GoodsDetails() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProduct_description() {
		return product_description;
	}

	public void setProduct_description(String product_description) {
		this.product_description = product_description;
	}

	public String getProduct_img() {
		return product_img;
	}

	public void setProduct_img(String product_img) {
		this.product_img = product_img;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_info() {
		return product_info;
	}

	public void setProduct_info(String product_info) {
		this.product_info = product_info;
	}

	public int getHas() {
		return has;
	}

	public void setHas(int has) {
		this.has = has;
	}

	public String getPromotionprice() {
		return promotionprice;
	}

	public void setPromotionprice(String promotionprice) {
		this.promotionprice = promotionprice;
	}
}
