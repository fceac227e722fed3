/*
 * Keeps an ordered list of item ids with seven String-valued maps keyed by the same ids, one per
 * attribute. It has the same layout as Bean_ADList. The collections are created empty, read and
 * written through the returned references, and reset together by clearData.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_GoodsList {

	/**
	 * Duplicates are kept in this list, but a repeated id can hold only one value per map. In that
	 * case both list entries would show the same, last-written data.
	 */
	private ArrayList<Integer> listid;
	private HashMap<Integer, String> mapName;
	private HashMap<Integer, String> mapPrice;
	private HashMap<Integer, String> mapImg;
	private HashMap<Integer, String> mapBar;
	private HashMap<Integer, String> mapBrand;
	private HashMap<Integer, String> mapCategory;
	/**
	 * Prices are stored as Strings like every other column, so any arithmetic needs parsing by the
	 * caller.
	 */
	private HashMap<Integer, String> mapYHPrice;

	public Bean_GoodsList() {
		listid = new ArrayList<Integer>();
		mapName = new HashMap<Integer, String>();
		mapPrice = new HashMap<Integer, String>();
		mapImg = new HashMap<Integer, String>();
		mapBar = new HashMap<Integer, String>();
		mapBrand = new HashMap<Integer, String>();
		mapCategory = new HashMap<Integer, String>();
		mapYHPrice = new HashMap<Integer, String>();
	}
	public HashMap<Integer, String> getMapYHPrice() {
		return mapYHPrice;
	}
	public void setMapYHPrice(HashMap<Integer, String> mapYHPrice) {
		this.mapYHPrice = mapYHPrice;
	}
	/**
	 * Empties the eight collections in place instead of allocating new ones. Objects returned by
	 * earlier getter calls are cleared too, and null fields are skipped.
	 */
	public void clearData() {
		if (null != listid)
			listid.clear();
		if (null != mapName)
			mapName.clear();
		if (null != mapPrice)
			mapPrice.clear();
		if (null != mapImg)
			mapImg.clear();
		if (null != mapBar)
			mapBar.clear();
		if (null != mapBrand)
			mapBrand.clear();
		if (null != mapCategory)
			mapCategory.clear();
		if (null != mapYHPrice)
			mapYHPrice.clear();
	}

	public ArrayList<Integer> getListid() {
		return listid;
	}

	public void setListid(ArrayList<Integer> listid) {
		this.listid = listid;
	}

	public HashMap<Integer, String> getMapName() {
		return mapName;
	}

	public void setMapName(HashMap<Integer, String> mapName) {
		this.mapName = mapName;
	}

	public HashMap<Integer, String> getMapPrice() {
		return mapPrice;
	}

	public void setMapPrice(HashMap<Integer, String> mapPrice) {
		this.mapPrice = mapPrice;
	}

	public HashMap<Integer, String> getMapImg() {
		return mapImg;
	}

	public void setMapImg(HashMap<Integer, String> mapImg) {
		this.mapImg = mapImg;
	}

	public HashMap<Integer, String> getMapBar() {
		return mapBar;
	}

	public void setMapBar(HashMap<Integer, String> mapBar) {
		this.mapBar = mapBar;
	}

	public HashMap<Integer, String> getMapBrand() {
		return mapBrand;
	}

	public void setMapBrand(HashMap<Integer, String> mapBrand) {
		this.mapBrand = mapBrand;
	}

	public HashMap<Integer, String> getMapCategory() {
		return mapCategory;
	}

	public void setMapCategory(HashMap<Integer, String> mapCategory) {
		this.mapCategory = mapCategory;
	}

}
