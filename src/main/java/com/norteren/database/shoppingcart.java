package com.norteren.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cart row. user_id is "none" before login or the user's phone number, so the same goods_id
 * may appear in several rows; the id is therefore generated.
 */
@DatabaseTable(tableName = "shoppingcart")
public class shoppingcart {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int goods_id;
	@DatabaseField
	private String goods_name;
	@DatabaseField
	private String goods_price;
	@DatabaseField
	private int goods_num;
	@DatabaseField
	private String goods_img;
	@DatabaseField
	private String user_id;
	@DatabaseField
	private int has; // 1 有货
	@DatabaseField
	private int chose_state; // 1 选中

	public shoppingcart() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getHas() {
		return has;
	}

	public void setHas(int has) {
		this.has = has;
	}

	public int getChose_state() {
		return chose_state;
	}

	public void setChose_state(int chose_state) {
		this.chose_state = chose_state;
	}
}
