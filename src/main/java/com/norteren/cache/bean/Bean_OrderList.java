/*
 * Holds orders in column form, keyed by String instead of Integer. list gives the order of the
 * keys, and ten maps give each key's time, price, state, code, number, delivery price, voice URL,
 * voice length, content and order type, all as Strings. The constructor creates every collection,
 * callers fill them through the getters, and clearData empties them for reuse.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_OrderList 
{
	/**
	 * Keys are Strings, so a map lookup needs a string equal to the one used on put. For example,
	 * a key of "12" does not match the integer 12 or " 12".
	 */
	private ArrayList<String> list;
	private HashMap<String, String> mapTime;
	private HashMap<String, String> mapPrice;
	private HashMap<String, String> mapState;
	private HashMap<String, String> mapCode;
	private HashMap<String, String> mapNum;
	private HashMap<String, String> mapDeliveryprice;
	private HashMap<String, String> mapVoiceUrl;
	private HashMap<String, String> mapContent;
	/**
	 * Voice length is kept as a String like every column here. Turning it into a number is up to
	 * whoever reads the map.
	 */
	private HashMap<String, String> mapVoiceLength;
	private HashMap<String,String> mapOrderType;
	
	/**
	 * The maps are created in a different order than they are declared. This has no effect because
	 * none depends on another.
	 */
	public Bean_OrderList() {
		list = new ArrayList<String>();
		mapTime = new HashMap<String, String>();
		mapPrice = new HashMap<String, String>();
		mapState = new HashMap<String, String>();
		mapCode = new HashMap<String, String>();
		mapNum = new HashMap<String, String>();
		mapDeliveryprice = new HashMap<String, String>();
		mapVoiceUrl=new HashMap<String, String>();
		mapVoiceLength=new HashMap<String, String>();
		mapContent=new HashMap<String, String>();
		mapOrderType=new HashMap<String,String>();
		
	}
	/**
	 * Clears in yet another order, which is harmless since the collections are independent. Each
	 * reference a caller holds then points to an empty collection.
	 */
	public void clearData() {
		if (null != list)
			list.clear();
		if (null != mapVoiceUrl)
			mapVoiceUrl.clear();
		if (null != mapContent)
			mapContent.clear();
		if (null != mapVoiceLength)
			mapVoiceLength.clear();
		if (null != mapOrderType)
			mapOrderType.clear();
		if (null != mapTime)
			mapTime.clear();
		if (null != mapPrice)
			mapPrice.clear();
		if (null != mapState)
			mapState.clear();
		if (null != mapCode)
			mapCode.clear();
		if (null != mapNum)
			mapNum.clear();
		if (null != mapDeliveryprice)
			mapDeliveryprice.clear();
	}
	public HashMap<String, String> getMapVoiceUrl() {
		return mapVoiceUrl;
	}
	public void setMapVoiceUrl(HashMap<String, String> mapVoiceUrl) {
		this.mapVoiceUrl = mapVoiceUrl;
	}
	public HashMap<String, String> getMapContent() {
		return mapContent;
	}
	public void setMapContent(HashMap<String, String> mapContent) {
		this.mapContent = mapContent;
	}
	public HashMap<String, String> getMapVoiceLength() {
		return mapVoiceLength;
	}
	public void setMapVoiceLength(HashMap<String, String> mapVoiceLength) {
		this.mapVoiceLength = mapVoiceLength;
	}
	public HashMap<String, String> getMapOrderType() {
		return mapOrderType;
	}
	public void setMapOrderType(HashMap<String, String> mapOrderType) {
		this.mapOrderType = mapOrderType;
	}
	public HashMap<String, String> getMapDeliveryprice() {
		return mapDeliveryprice;
	}
	public void setMapDeliveryprice(HashMap<String, String> mapDeliveryprice) {
		this.mapDeliveryprice = mapDeliveryprice;
	}
	/**
	 * Returns the live list. Adding a key here without putting values in the maps leaves get on
	 * those maps returning null for that key.
	 */
	public ArrayList<String> getList() {
		return list;
	}
	public void setList(ArrayList<String> list) {
		this.list = list;
	}
	public HashMap<String, String> getMapTime() {
		return mapTime;
	}
	public void setMapTime(HashMap<String, String> mapTime) {
		this.mapTime = mapTime;
	}
	public HashMap<String, String> getMapPrice() {
		return mapPrice;
	}
	public void setMapPrice(HashMap<String, String> mapPrice) {
		this.mapPrice = mapPrice;
	}
	public HashMap<String, String> getMapState() {
		return mapState;
	}
	public void setMapState(HashMap<String, String> mapState) {
		this.mapState = mapState;
	}
	public HashMap<String, String> getMapCode() {
		return mapCode;
	}
	public void setMapCode(HashMap<String, String> mapCode) {
		this.mapCode = mapCode;
	}
	public HashMap<String, String> getMapNum() {
		return mapNum;
	}
	public void setMapNum(HashMap<String, String> mapNum) {
		this.mapNum = mapNum;
	}
	
}
