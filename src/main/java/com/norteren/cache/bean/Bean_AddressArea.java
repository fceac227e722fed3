/*
 * Holds a list of records in column form. listid gives the order of ids, and each map gives one
 * attribute per id; mapPid holds Integer values and the other maps hold Strings. Collections start
 * empty, getters return the live objects, and clearData empties them in place for reuse.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_AddressArea {
	private ArrayList<Integer> listid;
	private HashMap<Integer, String> mapName;
	private HashMap<Integer, String> mapLon;
	private HashMap<Integer, String> mapLat;
	/**
	 * Unlike the other columns, this one holds Integer values. A lookup for an id that was never
	 * put returns null, not a default number.
	 */
	private HashMap<Integer, Integer> mapPid;
	private HashMap<Integer, String> mapDec;

	public Bean_AddressArea() {
		listid = new ArrayList<Integer>();
		mapName = new HashMap<Integer, String>();
		mapLon = new HashMap<Integer, String>();
		mapLat = new HashMap<Integer, String>();
		mapPid = new HashMap<Integer, Integer>();
		mapDec = new HashMap<Integer, String>();
	}

	/**
	 * The null checks let clearing run after a setter stored null. A map passed to a setter is the
	 * very one cleared here.
	 */
	public void clearData() {
		if (null != listid)
			listid.clear();
		if (null != mapName)
			mapName.clear();
		if (null != mapLon)
			mapLon.clear();
		if (null != mapLat)
			mapLat.clear();
		if (null != mapPid)
			mapPid.clear();
		if (null != mapDec)
			mapDec.clear();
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

	public HashMap<Integer, String> getMapLon() {
		return mapLon;
	}

	public void setMapLon(HashMap<Integer, String> mapLon) {
		this.mapLon = mapLon;
	}

	public HashMap<Integer, String> getMapLat() {
		return mapLat;
	}

	public void setMapLat(HashMap<Integer, String> mapLat) {
		this.mapLat = mapLat;
	}

	public HashMap<Integer, Integer> getMapPid() {
		return mapPid;
	}

	public void setMapPid(HashMap<Integer, Integer> mapPid) {
		this.mapPid = mapPid;
	}

	public HashMap<Integer, String> getMapDec() {
		return mapDec;
	}

	public void setMapDec(HashMap<Integer, String> mapDec) {
		this.mapDec = mapDec;
	}
}
