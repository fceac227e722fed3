/*
 * Keeps cart data as one list of Integer ids plus seven HashMaps keyed by Integer, holding String
 * or Integer values. Callers share this state directly, because each getter returns the live
 * collection rather than a copy. Each setter swaps in the caller's own collection. clearData
 * empties whatever collections are currently held, so the bean can be reused without being
 * rebuilt.
 */
package com.norteren.cache.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Bean_ShopingCart {


    /**
     * Empties each collection in place instead of creating new ones, so any reference a caller
     * obtained earlier from a getter also sees the empty state afterwards. The null checks matter
     * because a setter may have stored null, and such a field is skipped rather than throwing.
     */
    public void clearData(){
        if(listGoodsid!=null){
            listGoodsid.clear();
        }
        if(mapName!=null){
            mapName.clear();
        }
        if(mapPrice!=null){
            mapPrice.clear();
        }
        if(mapNum!=null){
            mapNum.clear();
        }
        if(mapState!=null){
            mapState.clear();
        }
        if(mapImg!=null){
            mapImg.clear();
        }
        if(mapUser!=null){
            mapUser.clear();
        }
        if(mapHas!=null){
            mapHas.clear();
        }
    }

    public HashMap<Integer, Integer> getMapHas() {
        return mapHas;
    }

    public void setMapHas(HashMap<Integer, Integer> mapHas) {
        this.mapHas = mapHas;
    }

    public HashMap<Integer, String> getMapUser() {
        return mapUser;
    }

    public void setMapUser(HashMap<Integer, String> mapUser) {
        this.mapUser = mapUser;
    }

    /**
     * Every field starts as an empty collection, so a fresh bean never returns null from a getter
     * unless a setter was given null.
     */
    private ArrayList<Integer> listGoodsid = new ArrayList<Integer>();
    private HashMap<Integer, String> mapName = new HashMap<Integer, String>();
    private HashMap<Integer, String> mapPrice = new HashMap<Integer, String>();
    private HashMap<Integer, Integer> mapNum = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> mapState = new HashMap<Integer, Integer>();
    private HashMap<Integer, String> mapImg = new HashMap<Integer, String>();
    private HashMap<Integer, String> mapUser = new HashMap<Integer, String>();
    private HashMap<Integer, Integer> mapHas = new HashMap<Integer, Integer>();


    public ArrayList<Integer> getListGoodsid() {
        return listGoodsid;
    }

    /**
     * Stores the caller's list itself, so the caller and this bean share it from then on: a later
     * clearData also empties the caller's list.
     */
    public void setListGoodsid(ArrayList<Integer> listGoodsid) {
        this.listGoodsid = listGoodsid;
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

    public HashMap<Integer, Integer> getMapNum() {
        return mapNum;
    }

    public void setMapNum(HashMap<Integer, Integer> mapNum) {
        this.mapNum = mapNum;
    }

    public HashMap<Integer, Integer> getMapState() {
        return mapState;
    }

    public void setMapState(HashMap<Integer, Integer> mapState) {
        this.mapState = mapState;
    }


    public HashMap<Integer, String> getMapImg() {
        return mapImg;
    }

    public void setMapImg(HashMap<Integer, String> mapImg) {
        this.mapImg = mapImg;
    }


}
