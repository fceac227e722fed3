/*
 * Keeps the local ORMLite tables for goods categories, delivery areas and shopping-cart rows in
 * step with the in-memory beans the rest of the app reads. Category and area data arrive as JSON
 * with a version string: the insert methods write rows tagged with that version, pass the version
 * to OperationUtil, then drop rows of every other version, and the load methods read back only
 * rows whose version column matches what OperationUtil reports. Cart rows are matched by goods id
 * and owner, where the owner is the OperationUtil.getUserTel value when logged in or the literal
 * "none" otherwise, and each cart method changes the table and the shared cart bean from
 * JKApplication together. Each method builds its own DataBaseUtil, and failures are printed and
 * reported as a false return or a bean filled only as far as the work got.
 */
package com.norteren.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.j256.ormlite.dao.Dao;
import com.norteren.cache.bean.Bean_AddressArea;
import com.norteren.cache.bean.Bean_Home;
import com.norteren.cache.bean.Bean_ShopingCart;
import com.norteren.database.deliveryarea;
import com.norteren.database.goodscategory;
import com.norteren.database.shoppingcart;
import com.norteren.database.util.DataBaseUtil;
import com.norteren.module.start.JKApplication;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class OperationDB {

	/**
	 * 加载分类数据
	 * @param context 上下文
	 */
	public static synchronized Bean_Home loadCategoryData(Context context, Handler mHandler){
		Bean_Home bean_Home=new Bean_Home();
		try{
			// A new DataBaseUtil is made for each call, and its helper is released once the rows
			// have been copied into the bean.
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<goodscategory, Integer> goodscategoryDao=dbu.getHelper().getGoodsCategoryDao();
			goodscategory goods=new goodscategory();
			// Only rows tagged with the version OperationUtil reports are read; insertCategoryData
			// tags each saved row with the same version it passes to
			// OperationUtil.setCategoryVersion.
			List<goodscategory> list=goodscategoryDao.queryForEq("category_ver", OperationUtil.getCategoryVersion(context));
			for(int i=0;i<list.size();i++){
				goods=list.get(i);
				int goodsid=goods.getCategory_id();
				bean_Home.getList().add(goodsid);
				bean_Home.getGoodsname().put(goodsid, goods.getCategory_name());
				bean_Home.getGoodsimg().put(goodsid, goods.getCategory_img());
				bean_Home.getDescript().put(goodsid, goods.getCategory_des());
				// The int parent id is turned into its decimal string for the bean, e.g. 7 becomes
				// "7".
				bean_Home.getPid().put(goodsid, goods.getParent_id()+"");
			}
			dbu.releaseHelper();
			return bean_Home;
		}catch(Exception e){
			e.printStackTrace();
			// Failures still return the bean, holding whatever rows were copied before the
			// exception, so callers never see the exception itself.
			return bean_Home;
		}
	}


	/*
	 * 如未登录直接加载数据库中用户为none的数据
	 * 如已登录，将用户为none的数据加载为用户数据，再处理数据库中没有用户的用户为none的数据
	 */
	/**
	 * 加载购物车数据
	 * @param context 上下文
	 */
	public static boolean loadShopingData(Context context){
		// Works on the shared cart bean in place; clearing it first means that afterwards it holds
		// only what this read (and changeUser when logged in) put back, even if the query fails
		// partway.
		Bean_ShopingCart bean_ShopingCart=JKApplication.getBean_ShoppingCart();
		// Scratch bean for guest rows found while logged in; it is handed to changeUser after the
		// loop so those items can be moved to the user.
		Bean_ShopingCart bean_ShopingCart_none=new Bean_ShopingCart();
		bean_ShopingCart.clearData();   //清空数据
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			try{
				Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
				shoppingcart shopping=new shoppingcart();
				// Every cart row is read and the owner is filtered in memory rather than by a
				// user_id query.
				List<shoppingcart> list=shoppingcartDao.queryForAll();
				for(int i=0;i<list.size();i++){
					shopping=list.get(i);
					String user=shopping.getUser_id();
					int goodsid=shopping.getGoods_id();
					// Login state and the phone value are asked of OperationUtil again for each
					// row; rows owned by any other user are skipped in both branches.
					if(OperationUtil.getLogin(context)){    //如果登录
						// A null user_id throws here, and the outer catch turns that into a false
						// return.
						if(user.equals(OperationUtil.getUserTel(context))){
							bean_ShopingCart.getListGoodsid().add(goodsid);
							bean_ShopingCart.getMapName().put(goodsid, shopping.getGoods_name());
							bean_ShopingCart.getMapPrice().put(goodsid, shopping.getGoods_price());
							bean_ShopingCart.getMapState().put(goodsid, shopping.getChose_state());
							bean_ShopingCart.getMapNum().put(goodsid, shopping.getGoods_num());
							bean_ShopingCart.getMapImg().put(goodsid, shopping.getGoods_img());
							bean_ShopingCart.getMapUser().put(goodsid, shopping.getUser_id());
							bean_ShopingCart.getMapHas().put(goodsid, shopping.getHas());
						}else if(user.equals("none")){
							// Guest rows seen while logged in go to the scratch bean, not the
							// cart, so the cart shows them only once changeUser has merged them.
							bean_ShopingCart_none.getListGoodsid().add(goodsid);
							bean_ShopingCart_none.getMapName().put(goodsid, shopping.getGoods_name());
							bean_ShopingCart_none.getMapPrice().put(goodsid, shopping.getGoods_price());
							bean_ShopingCart_none.getMapState().put(goodsid, shopping.getChose_state());
							bean_ShopingCart_none.getMapNum().put(goodsid, shopping.getGoods_num());
							bean_ShopingCart_none.getMapImg().put(goodsid, shopping.getGoods_img());
							bean_ShopingCart_none.getMapUser().put(goodsid, shopping.getUser_id());
							bean_ShopingCart_none.getMapHas().put(goodsid, shopping.getHas());
						}
					}else{
						// When logged out only rows owned by "none" reach the cart; rows of named
						// users stay in the table untouched.
						if(user.equals("none")){
							bean_ShopingCart.getListGoodsid().add(goodsid);
							bean_ShopingCart.getMapName().put(goodsid, shopping.getGoods_name());
							bean_ShopingCart.getMapPrice().put(goodsid, shopping.getGoods_price());
							bean_ShopingCart.getMapState().put(goodsid, shopping.getChose_state());
							bean_ShopingCart.getMapNum().put(goodsid, shopping.getGoods_num());
							bean_ShopingCart.getMapImg().put(goodsid, shopping.getGoods_img());
							bean_ShopingCart.getMapUser().put(goodsid, shopping.getUser_id());
							bean_ShopingCart.getMapHas().put(goodsid, shopping.getHas());
						}
					}
				}
			}finally{
				// The helper is released before changeUser runs, since changeUser opens its own
				// DataBaseUtil.
				dbu.releaseHelper();
			}
			// Merging comes after the whole loop, so the user's own rows are already in the cart
			// when changeUser checks for clashes.
			if(OperationUtil.getLogin(context)){    //如果登录，将用户为none的数据修改为对应用户的数据
				changeUser(context, bean_ShopingCart_none);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, including one thrown by releaseHelper in the finally block, gives
			// false, and the cart may then be left partly filled.
			return false;
		}
		return true;
	}


	/*
	 *   将本地位置的信息转换为该用户的数据
	 *   1.返回列表
	 *   2.用户为none
	 */
	/**
	 * 将购物车数据用户中的是用户为none的数据修改为对应用户的数据
	 * @param context 上下文
	 * @param bean_ShopingCart_none 用户为none的购物车数据
	 */
	public static void changeUser(Context context, Bean_ShopingCart bean_ShopingCart_none){
		// Expects the shared cart to already hold the logged-in user's items, as loadShopingData
		// leaves it, because clashes are judged against that content.
		Bean_ShopingCart bean_ShopingCart=JKApplication.getBean_ShoppingCart();
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			for(Iterator<Integer> it=bean_ShopingCart_none.getListGoodsid().iterator();it.hasNext();){
				int goods_id=it.next();
				// Worked case: guest and user both have goods 5, so the guest row is deleted and
				// the user's quantity stays; only the guest has goods 8, so that row is re-owned
				// and its values copied into the cart.
				if(bean_ShopingCart.getListGoodsid().contains(goods_id)){  //如果当前数据库中有包含none用户的商品
					String sql="delete from shoppingcart where user_id='none' and goods_id='"+goods_id+"'";
					shoppingcartDao.executeRaw(sql);
				}else{
					String sql="update shoppingcart set user_id=? where goods_id ='"+goods_id+"' and user_id = 'none'";
					// The new owner is bound as a parameter from OperationUtil.getUserTel, the
					// same value loadShopingData compares owners against.
					shoppingcartDao.updateRaw(sql, String.valueOf(OperationUtil.getUserTel(context)));
					bean_ShopingCart.getListGoodsid().add(goods_id);
					bean_ShopingCart.getMapName().put(goods_id, bean_ShopingCart_none.getMapName().get(goods_id));
					bean_ShopingCart.getMapPrice().put(goods_id, bean_ShopingCart_none.getMapPrice().get(goods_id));
					bean_ShopingCart.getMapState().put(goods_id, bean_ShopingCart_none.getMapState().get(goods_id));
					bean_ShopingCart.getMapNum().put(goods_id, bean_ShopingCart_none.getMapNum().get(goods_id));
					bean_ShopingCart.getMapImg().put(goods_id, bean_ShopingCart_none.getMapImg().get(goods_id));
					bean_ShopingCart.getMapUser().put(goods_id, bean_ShopingCart_none.getMapUser().get(goods_id));
					bean_ShopingCart.getMapHas().put(goods_id, bean_ShopingCart_none.getMapHas().get(goods_id));
				}
			}
			// The caller's guest bean is emptied only after every id was handled; if an exception
			// stops the loop it keeps its content.
			bean_ShopingCart_none.clearData();
			dbu.releaseHelper();
		}catch(Exception e){
			// Errors are only printed, the caller gets no signal, and rows handled before the
			// failure stay changed in both table and cart.
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like loadCategoryData for delivery areas: rows whose area_ver equals
	 * OperationUtil.getAreaVersion are copied into a fresh bean keyed by area id, and the bean
	 * filled so far is returned if anything throws.
	 */
	public static Bean_AddressArea loadAreaData(Context context){
		Bean_AddressArea bean_AddressArea=new Bean_AddressArea();
		// With no matching rows the caller receives this cleared, empty bean.
		bean_AddressArea.clearData();
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<deliveryarea, Integer> deliveryareaDao=dbu.getHelper().getDeliveryAreaDao();
			List<deliveryarea> list=deliveryareaDao.queryForEq("area_ver", OperationUtil.getAreaVersion(context));
			for(int i=0;i<list.size();i++){
				deliveryarea delivery=list.get(i);
				int id=delivery.getArea_id();
				bean_AddressArea.getListid().add(id);
				bean_AddressArea.getMapName().put(id, delivery.getArea_name());
				bean_AddressArea.getMapDec().put(id, delivery.getArea_dec());
				bean_AddressArea.getMapLat().put(id, delivery.getLatitude());
				bean_AddressArea.getMapLon().put(id, delivery.getLongitude());
				bean_AddressArea.getMapPid().put(id, delivery.getParent_id());
			}
			dbu.releaseHelper();
			return bean_AddressArea;
		}catch(Exception e){
			e.printStackTrace();
			return bean_AddressArea;
		}
	}


	/**
	 * 插入分类数据，并更新分类版本
	 * 执行逻辑：先删除该版本号的数据，再保存，再删除非该版本号的数据
	 * @param context 上下文
	 * @param jsonobject 返回数据，包括版本号和数据
	 */
	public static boolean insertCategoryData(Context context, JSONObject jsonobject){
		try{
			// A false success flag returns false without touching the table; a missing key throws
			// and also ends in false.
			if(jsonobject.getBoolean("success")){
				JSONArray array=jsonobject.getJSONArray("data");
				String version=jsonobject.getString("version");
				DataBaseUtil dbu=new DataBaseUtil(context);
				try{
					Dao<goodscategory, Integer> goodscategoryDao=dbu.getHelper().getGoodsCategoryDao();
					// Removing rows of the incoming version first lets a re-sent version replace
					// its whole set, so a category left out of the response does not survive.
					goodscategoryDao.executeRaw("delete from goodscategory where category_ver=?", version);   //删除该版本数据
					for(int i=0;i<array.length();i++){
						JSONObject json=array.getJSONObject(i);
						// The id arrives as a string and is parsed; a non-numeric id throws
						// NumberFormatException, stopping the loop with earlier rows written and
						// the stored version unchanged.
						int goodsid=Integer.parseInt(json.getString("id"));
						goodscategory goods=new goodscategory();
						goods.setCategory_id(goodsid);
						goods.setCategory_name(json.getString("goodsname"));
						goods.setParent_id(json.getInt("pid"));
						goods.setCategory_img(json.getString("goodsimg"));
						goods.setCategory_des(json.getString("descript"));
						goods.setCategory_ver(version);
						// createOrUpdate inserts a new row or updates the one with the same DAO
						// id, re-tagging it with the new version.
						goodscategoryDao.createOrUpdate(goods);
					}
					// The version is stored before old rows are purged, so if the purge fails
					// loadCategoryData still reads only rows of the new version.
					OperationUtil.setCategoryVersion(context, version);
					// Example: the table holds versions "3" and "4" and the response says "4";
					// version-4 rows are deleted and rewritten, then all version-3 rows are
					// removed.
					goodscategoryDao.executeRaw("delete from goodscategory where category_ver!=?", version);
				}finally{
					dbu.releaseHelper();
				}
				// True only when the success flag was set and every step, including releaseHelper,
				// finished without throwing.
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * 插入购物车数据
	 * @param context 上下文
	 * @param shopping 购物车数据
	 */
	public static boolean insertShopingData(Context context, shoppingcart shopping){
		// Inserts with create rather than createOrUpdate and mirrors the row into the shared cart;
		// the owner is whatever the caller set on the row.
		Bean_ShopingCart bean_ShopingCart=JKApplication.getBean_ShoppingCart();
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			shoppingcartDao.create(shopping);
			// The cart is only touched after create returns, so a failed insert leaves memory
			// unchanged.
			bean_ShopingCart.getListGoodsid().add(shopping.getGoods_id());
			bean_ShopingCart.getMapName().put(shopping.getGoods_id(), shopping.getGoods_name());
			bean_ShopingCart.getMapNum().put(shopping.getGoods_id(), shopping.getGoods_num());
			bean_ShopingCart.getMapPrice().put(shopping.getGoods_id(), shopping.getGoods_price());
			bean_ShopingCart.getMapState().put(shopping.getGoods_id(), shopping.getChose_state());
			bean_ShopingCart.getMapImg().put(shopping.getGoods_id(), shopping.getGoods_img());
			bean_ShopingCart.getMapHas().put(shopping.getGoods_id(), shopping.getHas());
			dbu.releaseHelper();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 插入选定地址区域数据
	 * 1.版本更新
	 * 2.清空数据
	 * 3.存储数据
	 * @param context 上下文，
	 * @param jsonobject 返回的json数据
	 * @return 成功或失败
	 */
	public static boolean insertAreaData(Context context, JSONObject jsonobject){
		try{
			if(jsonobject.getBoolean("success")){
				JSONArray array=jsonobject.getJSONArray("data");
				String version=jsonobject.getString("version");
				DataBaseUtil dbu=new DataBaseUtil(context);
				try{
					Dao<deliveryarea, Integer> deliveryareaDao=dbu.getHelper().getDeliveryAreaDao();
					// Same replace-by-version scheme as insertCategoryData: delete rows of this
					// version, save each entry, store the version, then delete every other
					// version.
					deliveryareaDao.executeRaw("delete from deliveryarea where area_ver=?", version);   //清空数据
					for(int i=0;i<array.length();i++){   //数据入库
						JSONObject json=array.getJSONObject(i);
						// Here the id is read with getInt, which in org.json also accepts a
						// numeric string.
						int goodsid=json.getInt("id");
						deliveryarea delivery=new deliveryarea();
						delivery.setArea_id(goodsid);
						delivery.setArea_name(json.getString("name"));
						delivery.setParent_id(json.getInt("pid"));
						delivery.setArea_dec(json.getString("description"));
						delivery.setLatitude(json.getString("latitude"));
						delivery.setLongitude(json.getString("longitude"));
						delivery.setArea_ver(version);
						deliveryareaDao.createOrUpdate(delivery);
					}
					OperationUtil.setAreaVersion(context, version);   //将版本信息更新
					// Example: stored rows of version "1", response version "2"; the new rows are
					// saved, the version becomes "2", then every version-"1" row is deleted.
					deliveryareaDao.executeRaw("delete from deliveryarea where area_ver!=?", version);   //清空不是这个版本数据
				}finally{
					dbu.releaseHelper();
				}
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}


	/*
	 * 如未登录，从对应数据库(none)中删除数据
	 * 如已登录，从对应数据库(输入参数)中删除数据
	 */
	/**
	 * 删除购物车指定商品数据
	 * @param context 上下文
	 * @param goodsid 商品id
	 */
	synchronized public static boolean deleteShopingData(Context context, int goodsid){
		// Static synchronized, as is loadCategoryData, so those two never run at the same time;
		// the other methods here take no lock.
		Bean_ShopingCart bean_ShopingCart=JKApplication.getBean_ShoppingCart();
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			// The owner is chosen by login state, the OperationUtil phone value or the literal
			// "none", while the goods id is written into the SQL text.
			if(OperationUtil.getLogin(context)){
				shoppingcartDao.executeRaw("delete from shoppingcart where user_id=? and goods_id='"+goodsid+"'", String.valueOf(OperationUtil.getUserTel(context)));
			}else{
				shoppingcartDao.executeRaw("delete from shoppingcart where user_id='none' and goods_id='"+goodsid+"'");
			}
			// Integer.valueOf boxes the id so the element equal to it is removed; a plain int
			// would pick List.remove(int) and treat it as a position.
			bean_ShopingCart.getListGoodsid().remove(Integer.valueOf(goodsid));
			// The maps are keyed by boxed ids, so the int autoboxes and the entry is removed by
			// key.
			bean_ShopingCart.getMapImg().remove(goodsid);
			bean_ShopingCart.getMapName().remove(goodsid);
			bean_ShopingCart.getMapNum().remove(goodsid);
			bean_ShopingCart.getMapPrice().remove(goodsid);
			bean_ShopingCart.getMapState().remove(goodsid);
			bean_ShopingCart.getMapHas().remove(goodsid);
			dbu.releaseHelper();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 插入系统更新的商品数据
	 * @param context 上下文
	 * @param goodsid 商品ID
	 * @param has 库存
	 * @param price 价格
	 * @return 成功或失败
	 */
	public static boolean plusShoppingNum(Context context, int goodsid, int num, int has, String price){
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			Bean_ShopingCart bean_ShopingCart=JKApplication.getBean_ShoppingCart();
			// Adds num to the quantity cached in the cart, not the one in the table, e.g. cached 2
			// plus num 3 gives 5; a goods id missing from MapNum fails on unboxing and the method
			// returns false.
			int num2=bean_ShopingCart.getMapNum().get(goodsid)+num;  //需要更新的数量
			// This overload matches the owner only against OperationUtil.getUserTel, with no
			// "none" branch, and sets stock, quantity and price in one statement.
			shoppingcartDao.updateRaw("update shoppingcart set has='"+has+"', goods_num='"+num2+"', goods_price=? where user_id=? and goods_id='"+goodsid+"'", String.valueOf(price), String.valueOf(OperationUtil.getUserTel(context)));
			// The cart changes only after the table update returns, so a failed update leaves the
			// cached values as they were.
			bean_ShopingCart.getMapNum().put(goodsid, num2);
			bean_ShopingCart.getMapHas().put(goodsid, has);
			bean_ShopingCart.getMapPrice().put(goodsid, price);;
      		dbu.releaseHelper();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/*
	 * 如未登录，插入数据直接更新user为none的数据
	 * 如已登录，更新user为传入data的数据
	 */
	/**
	 * 增加购物车商品数量
	 * @param context 上下文
	 * @param goodsid 购物车ID
	 * @param num 增加的数量
	 * @return 成功或失败
	 */
	public static boolean plusShoppingNum(Context context, int goodsid, int num){
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			Bean_ShopingCart bean_ShopingCart=JKApplication.getBean_ShoppingCart();
			// num is added as given, e.g. cached 4 plus num -1 gives 3; the goods id must already
			// have a cached quantity or unboxing fails and false is returned.
			int num2=bean_ShopingCart.getMapNum().get(goodsid)+num;  //需要更新的数量
			// Owner choice follows deleteShopingData: the phone value when logged in, "none"
			// otherwise.
			if(OperationUtil.getLogin(context)){    //如果已登录的信息
				shoppingcartDao.updateRaw("update shoppingcart set goods_num='"+num2+"' where user_id=? and goods_id='"+goodsid+"'", String.valueOf(OperationUtil.getUserTel(context)));
			}else{
				shoppingcartDao.updateRaw("update shoppingcart set goods_num='"+num2+"' where user_id='none' and goods_id='"+goodsid+"'");
			}
			bean_ShopingCart.getMapNum().put(goodsid, num2);
			dbu.releaseHelper();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/*
	 * 如未登录，修改数据直接更新user为none的数据
	 * 如已登录，更新user为传入data的数据
	 */
	/**
	 * 减少购物车商品数量
	 * @param context 上下文
	 * @param goodsid 商品id
	 * @return 成功或失败
	 */
	public static boolean minusShoppingNum(Context context, int goodsid){
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			Bean_ShopingCart bean_ShopingCart=JKApplication.getBean_ShoppingCart();
			// Always subtracts one from the cached quantity, e.g. 1 becomes 0; the row is kept at
			// that count rather than deleted.
			int num2=bean_ShopingCart.getMapNum().get(goodsid)-1;  //需要更新的数量
			if(OperationUtil.getLogin(context)){    //如果已登录的信息
				shoppingcartDao.updateRaw("update shoppingcart set goods_num='"+num2+"' where user_id=? and goods_id='"+goodsid+"'", String.valueOf(OperationUtil.getUserTel(context)));
			}else{
				shoppingcartDao.updateRaw("update shoppingcart set goods_num='"+num2+"' where user_id='none' and goods_id='"+goodsid+"'");
			}
			
			bean_ShopingCart.getMapNum().put(goodsid, num2);
			dbu.releaseHelper();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	
	/*
	 * 如未登录，更新对应数据库user为none的数据
	 * 如已登录，更新对应数据库user为传入名字的数据
	 */
	/**
	 * 改变购物车商品是否选中状态
	 * @param context 上下文
	 * @param goodsid 商品id
	 * @param state 选中状态
	 * @return 成功或失败
	 */
	public static boolean changeShoppingState(Context context, int goodsid, int state){
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			if(OperationUtil.getLogin(context)){
				// The state value is written into the SQL text as given and then mirrored into
				// MapState.
				shoppingcartDao.updateRaw("update shoppingcart set chose_state='"+state+"' where user_id=? and goods_id='"+goodsid+"'", String.valueOf(OperationUtil.getUserTel(context)));
			}else{
				shoppingcartDao.updateRaw("update shoppingcart set chose_state='"+state+"' where user_id='none' and goods_id='"+goodsid+"'");
			}
			// Unlike the quantity methods, this needs no cached entry for the goods id, since put
			// adds one if absent.
			JKApplication.getBean_ShoppingCart().getMapState().put(goodsid, state);
			dbu.releaseHelper();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 改变购物车商品状态
	 * @param context 上下文
	 * @param goodsid 商品id
	 * @param has 库存
	 * @param price 价格
	 * @return 成功或失败
	 */
	public static boolean changeShopping(Context context, int goodsid, int has, String price){
		try{
			DataBaseUtil dbu=new DataBaseUtil(context);
			Dao<shoppingcart, Integer> shoppingcartDao=dbu.getHelper().getShoppingCartDao();
			if(OperationUtil.getLogin(context)){
				// Price is bound as a parameter while stock goes into the SQL text; the quantity
				// is left as it is, unlike in the four-argument plusShoppingNum.
				shoppingcartDao.updateRaw("update shoppingcart set has='"+has+"', goods_price=? where user_id=? and goods_id='"+goodsid+"'", String.valueOf(price), String.valueOf(OperationUtil.getUserTel(context)));
			}else{
				shoppingcartDao.updateRaw("update shoppingcart set has='"+has+"', goods_price=? where user_id='none' and goods_id='"+goodsid+"'", String.valueOf(price));
			    // Prints the guest-branch statement to standard output with the price written in.
			    System.out.println("update shoppingcart set has='"+has+"', goods_price='"+price+"' where user_id='none' and goods_id='"+goodsid+"'");
			}
			JKApplication.getBean_ShoppingCart().getMapHas().put(goodsid, has);
			JKApplication.getBean_ShoppingCart().getMapPrice().put(goodsid, price);
			dbu.releaseHelper();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
