/*
 * Parses the rotation-image JSON array saved by OperationAccount.homeData into static collections
 * shared across the app: an ordered id list, per-id maps of name, image URL and oimgurl, and a
 * name-to-oimgurl map. dealAnalysisRotationImage must run before the getters return anything, and
 * each call rebuilds the collections from the current stored string. The getters return the static
 * collections themselves, so callers see later rebuilds.
 */
package com.norteren.operation;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受到的数据 结果如下 {"id":4,"name":"手机","imgurl":"...", 
 *  "goodsid":"89", 
 *  "oimgurl":"..."
 *  }*/
public class AnalysisRotationImage {
	private static ArrayList<Integer> imageid = new ArrayList<Integer>();
	private static HashMap<String,String> nameandurl = new HashMap<String,String>();
	private static HashMap<Integer,String> imagename = new HashMap<Integer,String>();
	private static HashMap<Integer,String> imageurl = new HashMap<Integer,String>();
	private static HashMap<Integer,String> oimageurl = new HashMap<Integer,String>();
	public AnalysisRotationImage(){
		
	}
	public static void dealAnalysisRotationImage(Context context){
		// Everything is cleared first, so a null, empty or unparseable stored string leaves the
		// collections empty rather than stale; a JSON error mid-array keeps the entries parsed
		// before it.
		imageid.clear();
		imagename.clear();
		imageurl.clear();
		oimageurl.clear();
		nameandurl.clear();
		
		try {
			if(OperationUtil.getRotationimg(context)!=null&&!"".equals(OperationUtil.getRotationimg(context))){
				JSONArray json=new JSONArray(OperationUtil.getRotationimg(context));
				for(int i=0;i<json.length();i++){
					JSONObject temp=json.getJSONObject(i);
					int temp_id = temp.getInt("id");
					// A repeated id is appended to the list again while its map entries are
					// overwritten; a repeated name keeps only the last oimgurl.
					imageid.add(temp_id);
					imageurl.put(temp_id, temp.getString("imgurl"));
					imagename.put(temp_id, temp.getString("name"));
					oimageurl.put(temp_id, temp.getString("oimgurl"));
					nameandurl.put(temp.getString("name"), temp.getString("oimgurl"));
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	public static ArrayList<Integer> getImageid() {
		return imageid;
	}


	public static HashMap<Integer, String> getImagename() {
		return imagename;
	}


	public static HashMap<Integer, String> getImageurl() {
		return imageurl;
	}


	public static HashMap<Integer, String> getOimageurl() {
		return oimageurl;
	}

	public static HashMap<String, String> getNameandurl() {
		return nameandurl;
	}
	
}
