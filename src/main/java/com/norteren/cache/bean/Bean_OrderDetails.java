package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One order's details: receiver, voice or text content, and the goods as an ordered id list plus
 * one map per attribute keyed by goods id.
 */
public class Bean_OrderDetails {

	private String name;
	private String tel;
	private String address;
	private String url;
	private String time;
	private String content;
	private List<Integer> list = new ArrayList<Integer>();
	private Map<Integer, String> mapImg = new HashMap<Integer, String>();
	private Map<Integer, String> mapName = new HashMap<Integer, String>();
	private Map<Integer, Integer> mapNum = new HashMap<Integer, Integer>();
	private Map<Integer, String> mapPrice = new HashMap<Integer, String>();

	public Bean_OrderDetails() {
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Integer> getList() {
		return list;
	}

	public Map<Integer, String> getMapImg() {
		return mapImg;
	}

	public Map<Integer, String> getMapName() {
		return mapName;
	}

	public Map<Integer, Integer> getMapNum() {
		return mapNum;
	}

	public Map<Integer, String> getMapPrice() {
		return mapPrice;
	}
}
