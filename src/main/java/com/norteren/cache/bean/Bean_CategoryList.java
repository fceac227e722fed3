/*
 * Holds a set of categories in column form. listid orders the ids, and four maps keyed by id give
 * the name, mapPid, description and image for each id. clearData empties the collections in place
 * so the same bean can be refilled.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_CategoryList {
	
	private HashMap<Integer, String> mapName;
	/**
	 * Maps an id to another Integer. Nothing here checks that the value also appears in listid.
	 */
	private HashMap<Integer, Integer> mapPid;
	private HashMap<Integer, String> mapDes;
	private HashMap<Integer, String> mapImg;
	private ArrayList<Integer> listid;
	
	public Bean_CategoryList()
	{
		mapName = new HashMap<Integer, String>();
		mapPid = new HashMap<Integer, Integer>();
		mapDes = new HashMap<Integer, String>();
		mapImg = new HashMap<Integer, String>();
		listid = new ArrayList<Integer>();
	}	
	
	public HashMap<Integer, String> getMapName() {
		return mapName;
	}
	public void setMapName(HashMap<Integer, String> mapName) {
		this.mapName = mapName;
	}
	public HashMap<Integer, String> getMapDes() {
		return mapDes;
	}
	public void setMapDes(HashMap<Integer, String> mapDes) {
		this.mapDes = mapDes;
	}
	public HashMap<Integer, String> getMapImg() {
		return mapImg;
	}
	public void setMapImg(HashMap<Integer, String> mapImg) {
		this.mapImg = mapImg;
	}
	
	public ArrayList<Integer> getListid() {
		return listid;
	}
	public void setListid(ArrayList<Integer> listid) {
		this.listid = listid;
	}

	public HashMap<Integer, Integer> getMapPid() {
		return mapPid;
	}

	public void setMapPid(HashMap<Integer, Integer> mapPid) {
		this.mapPid = mapPid;
	}
	/**
	 * Works like the other beans: each non-null collection is emptied in place. References held by
	 * callers then point at empty collections.
	 */
	public void clearData()
	{
		if(null != listid)
			listid.clear();
		if(null != mapName)
			mapName.clear();
		if(null !=mapDes)
			mapDes.clear();
		if(null != mapPid)
			mapPid.clear();
		if(null !=mapImg)
			mapImg.clear();
	}
}
