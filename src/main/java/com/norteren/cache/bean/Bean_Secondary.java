/*
 * Holds a column-form list like Bean_Home but without the version strings. list orders the Integer
 * ids, and four String maps keyed by those ids hold descript, goodsimg, goodsname and pid.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_Secondary {
	private ArrayList<Integer> list ;
	private HashMap<Integer, String> descript;
	private HashMap<Integer, String> goodsimg;
	private HashMap<Integer, String> goodsname;
	/**
	 * pid values are Strings here, just as in Bean_Home.
	 */
	private HashMap<Integer, String> pid;
	public Bean_Secondary()
	{
		list = new ArrayList<Integer>();
		descript = new HashMap<Integer, String>();
		goodsimg = new HashMap<Integer, String>();
		goodsname = new HashMap<Integer, String>();
		pid = new HashMap<Integer, String>();
	}
	/**
	 * Clears every field the class has, in place. A caller's earlier reference to list or to a map
	 * sees it empty afterwards.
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
