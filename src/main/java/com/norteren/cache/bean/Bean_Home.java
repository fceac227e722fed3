/*
 * Combines three version Strings with a column-form list of items. list orders the Integer ids,
 * and four maps keyed by those ids hold the descript, goodsimg, goodsname and pid Strings.
 * clearData resets only the item collections, so the version values outlive a refill.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_Home {
	
	/**
	 * The three version strings start null and change only through their setters.
	 */
	private String categoryVersion;
	private String areaVersion;
	private String softVersion;
	
	private ArrayList<Integer> list ;
	private HashMap<Integer, String> descript;
	private HashMap<Integer, String> goodsimg;
	private HashMap<Integer, String> goodsname;
	/**
	 * Here pid values are Strings, whereas several other beans store mapPid as Integers.
	 */
	private HashMap<Integer, String> pid;
	 
	public Bean_Home()
	{
		list = new ArrayList<Integer>();
		descript = new HashMap<Integer, String>();
		goodsimg = new HashMap<Integer, String>();
		goodsname = new HashMap<Integer, String>();
		pid = new HashMap<Integer, String>();
	}
	/**
	 * Empties only the list and the four maps. categoryVersion, areaVersion and softVersion keep
	 * their values across a clear.
	 */
	public void clearData() {
		if(null != list)
			list.clear();
		if(null != descript)
			descript.clear();
		if(null !=goodsimg)
			goodsimg.clear();
		if(null != goodsname)
			goodsname.clear();
		if (null != pid)
			pid.clear();
	}
	public String getAreaVersion() {
		return areaVersion;
	}

	public void setAreaVersion(String areaVersion) {
		this.areaVersion = areaVersion;
	}
	public String getCategoryVersion() {
		return categoryVersion;
	}
	
	public void setCategoryVersion(String categoryVersion) {
		this.categoryVersion = categoryVersion;
	}
	public String getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}
	public ArrayList<Integer> getList() {
		return list;
	}
	public void setList(ArrayList<Integer> list) {
		this.list = list;
	}
	public HashMap<Integer, String> getDescript() {
		return descript;
	}
	public void setDescript(HashMap<Integer, String> descript) {
		this.descript = descript;
	}
	public HashMap<Integer, String> getGoodsimg() {
		return goodsimg;
	}
	public void setGoodsimg(HashMap<Integer, String> goodsimg) {
		this.goodsimg = goodsimg;
	}
	public HashMap<Integer, String> getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(HashMap<Integer, String> goodsname) {
		this.goodsname = goodsname;
	}
	public HashMap<Integer, String> getPid() {
		return pid;
	}
	public void setPid(HashMap<Integer, String> pid) {
		this.pid = pid;
	}
	
}
