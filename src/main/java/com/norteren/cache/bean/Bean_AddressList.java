/*
 * Holds a list of address records in column form. listid fixes the order of ids, and twelve maps
 * keyed by those ids hold one field each. By their names, four pairs of maps carry an Integer id
 * and a String name for the community, regional, counties and provinces levels of each record,
 * next to address, contact and default-flag maps. The constructor starts everything empty, callers
 * fill through the getters, and clearData resets the bean for reuse.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_AddressList {
	/**
	 * Gives the order in which records are read back. The maps are unordered HashMaps, so
	 * iteration should go through this list, not over a map's keys.
	 */
	private ArrayList<Integer> listid;
	private HashMap<Integer, String> mapAddress;
	private HashMap<Integer, String> mapContact_number;
	private HashMap<Integer, String> mapContacts;
	/**
	 * Holds an Integer per id, and the class sets no limit on its values. Whatever 0, 1 or other
	 * numbers mean is decided by the code that fills it.
	 */
	private HashMap<Integer, Integer> mapIs_default;
	/**
	 * The id maps and the name maps are separate objects. An id and its name match only if callers
	 * put both under the same record key.
	 */
	private HashMap<Integer, Integer> mapCommunityid;
	private HashMap<Integer, Integer> mapRegionalid;
	private HashMap<Integer, Integer> mapCountiesid;
	private HashMap<Integer, Integer> mapProvincesid;
	private HashMap<Integer, String> mapCommunityname;
	private HashMap<Integer, String> mapRegionalname;
	private HashMap<Integer, String> mapCountiesname;
	private HashMap<Integer, String> mapProvincesname;

	/**
	 * Every field gets its own new empty collection, so no two columns share an instance, and
	 * getters return non-null values until a setter stores null.
	 */
	public Bean_AddressList() {
		listid = new ArrayList<Integer>();
		mapAddress = new HashMap<Integer, String>();
		mapContact_number = new HashMap<Integer, String>();
		mapContacts = new HashMap<Integer, String>();
		mapIs_default = new HashMap<Integer, Integer>();
		mapCommunityid = new HashMap<Integer, Integer>();
		mapRegionalid = new HashMap<Integer, Integer>();
		mapCountiesid = new HashMap<Integer, Integer>();
		mapProvincesid = new HashMap<Integer, Integer>();
		mapCommunityname = new HashMap<Integer, String>();
		mapRegionalname = new HashMap<Integer, String>();
		mapCountiesname = new HashMap<Integer, String>();
		mapProvincesname = new HashMap<Integer, String>();
	}
	/**
	 * Empties all thirteen collections in place; the order does not matter because they are
	 * independent. A collection handed out earlier by a getter becomes empty too, and one passed
	 * in through a setter is emptied for its original owner as well.
	 */
	public void clearData() {
		if (null != listid)
			listid.clear();
		if (null != mapAddress)
			mapAddress.clear();
		if (null != mapContact_number)
			mapContact_number.clear();
		if (null != mapContacts)
			mapContacts.clear();
		if (null != mapIs_default)
			mapIs_default.clear();
		if (null != mapCommunityid)
			mapCommunityid.clear();
		if (null != mapRegionalid)
			mapRegionalid.clear();
		if (null != mapCountiesid)
			mapCountiesid.clear();
		if (null != mapProvincesid)
			mapProvincesid.clear();
		if (null != mapCommunityname)
			mapCommunityname.clear();
		if (null != mapRegionalname)
			mapRegionalname.clear();
		if (null != mapCountiesname)
			mapCountiesname.clear();
		if (null != mapProvincesname)
			mapProvincesname.clear();
	}

	public ArrayList<Integer> getListid() {
		return listid;
	}

	public void setListid(ArrayList<Integer> listid) {
		this.listid = listid;
	}

	/**
	 * Returns the stored map itself, not a copy, so a put by the caller changes this bean
	 * directly.
	 */
	public HashMap<Integer, String> getMapAddress() {
		return mapAddress;
	}

	public void setMapAddress(HashMap<Integer, String> mapAddress) {
		this.mapAddress = mapAddress;
	}

	public HashMap<Integer, String> getMapContact_number() {
		return mapContact_number;
	}

	public void setMapContact_number(HashMap<Integer, String> mapContact_number) {
		this.mapContact_number = mapContact_number;
	}

	public HashMap<Integer, String> getMapContacts() {
		return mapContacts;
	}

	public void setMapContacts(HashMap<Integer, String> mapContacts) {
		this.mapContacts = mapContacts;
	}

	public HashMap<Integer, Integer> getMapIs_default() {
		return mapIs_default;
	}

	public void setMapIs_default(HashMap<Integer, Integer> mapIs_default) {
		this.mapIs_default = mapIs_default;
	}

	public HashMap<Integer, Integer> getMapCommunityid() {
		return mapCommunityid;
	}

	public void setMapCommunityid(HashMap<Integer, Integer> mapCommunityid) {
		this.mapCommunityid = mapCommunityid;
	}

	public HashMap<Integer, Integer> getMapRegionalid() {
		return mapRegionalid;
	}

	public void setMapRegionalid(HashMap<Integer, Integer> mapRegionalid) {
		this.mapRegionalid = mapRegionalid;
	}

	public HashMap<Integer, Integer> getMapCountiesid() {
		return mapCountiesid;
	}

	public void setMapCountiesid(HashMap<Integer, Integer> mapCountiesid) {
		this.mapCountiesid = mapCountiesid;
	}

	public HashMap<Integer, Integer> getMapProvincesid() {
		return mapProvincesid;
	}

	public void setMapProvincesid(HashMap<Integer, Integer> mapProvincesid) {
		this.mapProvincesid = mapProvincesid;
	}

	public HashMap<Integer, String> getMapCommunityname() {
		return mapCommunityname;
	}

	public void setMapCommunityname(HashMap<Integer, String> mapCommunityname) {
		this.mapCommunityname = mapCommunityname;
	}

	public HashMap<Integer, String> getMapRegionalname() {
		return mapRegionalname;
	}

	public void setMapRegionalname(HashMap<Integer, String> mapRegionalname) {
		this.mapRegionalname = mapRegionalname;
	}

	public HashMap<Integer, String> getMapCountiesname() {
		return mapCountiesname;
	}

	public void setMapCountiesname(HashMap<Integer, String> mapCountiesname) {
		this.mapCountiesname = mapCountiesname;
	}

	public HashMap<Integer, String> getMapProvincesname() {
		return mapProvincesname;
	}

	public void setMapProvincesname(HashMap<Integer, String> mapProvincesname) {
		this.mapProvincesname = mapProvincesname;
	}

}
