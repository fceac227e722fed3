package com.norteren.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One delivery area row (province, county or region; parent_id -1 marks a province). The id is
 * generated, so rows of two area versions with the same area_id can stand side by side.
 */
@DatabaseTable(tableName = "deliveryarea")
public class deliveryarea {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int area_id;
	@DatabaseField
	private String area_name;
	@DatabaseField
	private int parent_id;
	@DatabaseField
	private String area_dec;
	@DatabaseField
	private String latitude;
	@DatabaseField
	private String longitude;
	@DatabaseField
	private String area_ver;

	public deliveryarea() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getArea_dec() {
		return area_dec;
	}

	public void setArea_dec(String area_dec) {
		this.area_dec = area_dec;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getArea_ver() {
		return area_ver;
	}

	public void setArea_ver(String area_ver) {
		this.area_ver = area_ver;
	}
}
