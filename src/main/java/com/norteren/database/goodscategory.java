package com.norteren.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One goods category row. The id is generated, so rows of two catalogue versions with the same
 * category_id can stand side by side until the old version is deleted.
 */
@DatabaseTable(tableName = "goodscategory")
public class goodscategory {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int category_id;
	@DatabaseField
	private String category_name;
	@DatabaseField
	private int parent_id;
	@DatabaseField
	private String category_img;
	@DatabaseField
	private String category_des;
	@DatabaseField
	private String category_ver;

	public goodscategory() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getCategory_img() {
		return category_img;
	}

	public void setCategory_img(String category_img) {
		this.category_img = category_img;
	}

	public String getCategory_des() {
		return category_des;
	}

	public void setCategory_des(String category_des) {
		this.category_des = category_des;
	}

	public String getCategory_ver() {
		return category_ver;
	}

	public void setCategory_ver(String category_ver) {
		this.category_ver = category_ver;
	}
}
