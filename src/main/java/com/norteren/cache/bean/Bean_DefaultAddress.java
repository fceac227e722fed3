package com.norteren.cache.bean;

/**
 * The default delivery address. One shared instance lives in JKApplication and is never reset, so
 * the String fields start non-null; "-" means the address has no regional or community part.
 */
public class Bean_DefaultAddress {

	private int id = 0;
	private String name = "";
	private String tel = "";
	private String provinces = "";
	private String counties = "";
	private String regional = "-";
	private String community = "-";
	private String address = "";

	public Bean_DefaultAddress() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvinces() {
		return provinces;
	}

	public void setProvinces(String provinces) {
		this.provinces = provinces;
	}

	public String getCounties() {
		return counties;
	}

	public void setCounties(String counties) {
		this.counties = counties;
	}

	public String getRegional() {
		return regional;
	}

	public void setRegional(String regional) {
		this.regional = regional;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
