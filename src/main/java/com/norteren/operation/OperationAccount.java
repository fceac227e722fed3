/*
 * Handles account-level data: the cart item count for the current user and the parsing of two
 * server responses. homeData turns the home-page JSON into a Bean_Home and saves versions, prices,
 * ad paths and the raw rotation-image string through OperationUtil. It also keeps the launch image
 * file in the app files directory in step with its URL and rebuilds the goodscategory table when
 * the category version changes. downloadArea replaces the deliveryarea table with a new version,
 * and each database step releases its DataBaseUtil helper in a finally block.
 */
package com.norteren.operation;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.norteren.cache.bean.Bean_Home;
import com.norteren.database.deliveryarea;
import com.norteren.database.goodscategory;
import com.norteren.database.shoppingcart;
import com.norteren.database.util.DataBaseUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperationAccount {
	
	/**
	 * @方法 获取购物车数量
	 * @param context
	 * @return
	 */
	public static int getShopCarNum(Context context){
		DataBaseUtil db = new DataBaseUtil(context);
		int totalNumber = 0;
		int goodsNumber = 0;
		try {
			shoppingcart sc = new shoppingcart();
			Dao<shoppingcart, Integer> shoppingcartDao = db.getHelper()
					.getShoppingCartDao();
			List<shoppingcart> list = shoppingcartDao.queryForEq("user_id",
					OperationUtil.getUserTel(context));
			shoppingcart shoping;
			for (int i =0 ; i<list.size();i++) {
				shoping = list.get(i);
				
				goodsNumber = shoping.getGoods_num();
				System.out.println("shoping.getGoods_num()     " + shoping.getGoods_id());
				if(shoping.getHas() == 1){
				
					System.out.println("shoping.getGoods_id()     " + shoping.getGoods_id());
					totalNumber = totalNumber +goodsNumber;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.releaseHelper();
		}
		return totalNumber;
	}
	
	/**
	 * @方法 解析首页Json数据
	 * @description 如果获取首页数据成功，则把所有数据存到Bean_Home bean中，把分类数据存入数据库中
	 *              若图片链接变化，则删除原来图片，并下载后存入本地文件夹中
	 * @param context
	 * @param response
	 * @return Bean_Home bean中包含所有主页常规数据
	 */
	public synchronized static  Bean_Home homeData(Context context, JSONObject response){ 
		Bean_Home bean_Home = new Bean_Home();
		try {
			if (response.getBoolean("success")) {
				//清空bean中之前存储的数据
				bean_Home.clearData();
				//json中data为待解析主体
				JSONObject data = response.getJSONObject("data");
				//获取版本号集合
				JSONObject version = data.getJSONObject("version");
				
				bean_Home.setAreaVersion(version.getString("area_ver"));
				bean_Home.setCategoryVersion(version.getString("category_ver"));
				bean_Home.setSoftVersion(version.getString("soft_ver"));
				
				//主页布局风格 
				String style = version.getString("style");
				OperationUtil.setHomeLayout(context, style);
				
				//特价开始时间
				OperationUtil.setStartTime(context, version.getString("starttime"));
				//特价结束时间
				OperationUtil.setEndTime(context, version.getString("endtime"));
				//起送价格
				OperationUtil.setLowPrice(context,Float.parseFloat(version.getString("lowprice")));
				//配送费
				OperationUtil.setDeliveryprice(context,version.getString("deliveryprice"));
				//配送范围
				OperationUtil.setDeliveryrange(context,version.getString("deliveryrange"));
				
				//如果当前保存的图片存储路径和最新获取到的不一致，则把之前的删除之后重新下载一张新的
				if(!version.getString("ipurl").equals(OperationUtil.getIPUrl(context))){
					
						//删除之前的
						//之前存储的启动页图片名
						try {
							String ipurl = OperationUtil.getIPUrl(context);
							String iname = ipurl.substring(
									ipurl.lastIndexOf("/"));
							String tempPath = context.getFilesDir() + iname;
							File f = new File(tempPath);
							if(f.exists()){
								f.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						//保存最新的图片链接
						OperationUtil.setIPUrl(context,
								version.getString("ipurl"));
						//下载
						OperationAdapter.downPic(context,
								version.getString("ipurl"));
				}else{
					//如果之前保存的图片与最新内容一样，则直接判断文件中是否有该图片，没有就重新下载一张，有就不下载
					try {
						String ipurl = OperationUtil.getIPUrl(context);
						String iname = ipurl.substring(
										ipurl.lastIndexOf("/"));
						String tempPath = context.getFilesDir() + iname;
						File f = new File(tempPath);
						if(!f.exists()){
							
							OperationAdapter.downPic(context,
										version.getString("ipurl"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				OperationUtil.setIPStart(context,
						version.getString("ipstart"));
				OperationUtil.setIPEnd(context,
						version.getString("ipend"));
						
				
				//分类版本变化时，清空数据库中的分类并重新插入
				
				DataBaseUtil dbu = new DataBaseUtil(context);
				try {
					Dao<goodscategory, Integer> goodscategoryDao = dbu.getHelper()
							.getGoodsCategoryDao();
					boolean isCategoryAdd=false;
					// The category table is wiped and rebuilt only when the stored category
					// version differs from the response, but the bean's category collections are
					// filled on every call.
					if(!OperationUtil.getCategoryVersion(context).equals(version.getString("category_ver"))){
						isCategoryAdd=true;
					
						//把原本存储的删除
						goodscategoryDao.executeRaw("delete from goodscategory");
					
					}
					JSONArray jsonArray = data.getJSONArray("category");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						bean_Home.getList().add(obj.getInt("id"));
						bean_Home.getDescript().put(obj.getInt("id"),
								obj.getString("descript"));
						bean_Home.getGoodsimg().put(obj.getInt("id"),
								obj.getString("goodsimg"));
						bean_Home.getGoodsname().put(obj.getInt("id"),
								obj.getString("goodsname"));
						bean_Home.getPid().put(obj.getInt("id"),
								obj.getString("pid"));
					if(isCategoryAdd){	
						goodscategory goodscat=new goodscategory();
						goodscat.setCategory_id(obj.getInt("id"));
						goodscat.setCategory_name(obj.getString("goodsname"));
						goodscat.setParent_id(obj.getInt("pid"));
						goodscat.setCategory_img(obj.getString("goodsimg"));
						goodscat.setCategory_des(obj.getString("descript"));
						goodscat.setCategory_ver(version.getString("category_ver"));
						goodscategoryDao.createOrUpdate(goodscat);
					
					}
					}
				} finally {
					dbu.releaseHelper();
				}
				
				// The new category version is stored only after the database step completes, so if
				// inserting throws, the old version remains and the next call rebuilds the table
				// again.
				OperationUtil.setCategoryVersion(context, version.getString("category_ver"));
				
				JSONArray imagepath=data.getJSONArray("imagepath");
				for(int i=0;i<imagepath.length();i++){
					JSONObject jsonObject=imagepath.getJSONObject(i);
					// isshow values 1 to 4 select one of four ad slots; any other value is
					// ignored.
					if(jsonObject.getInt("isshow")==1){
						OperationUtil.setADOnePath(context, jsonObject.getString("adimg"));
					}else if(jsonObject.getInt("isshow")==2){
						OperationUtil.setADTwoPath(context, jsonObject.getString("adimg"));
					}else if(jsonObject.getInt("isshow")==3){
						OperationUtil.setADThreePath(context, jsonObject.getString("adimg"));
					}else if(jsonObject.getInt("isshow")==4){
						OperationUtil.setADFourPath(context, jsonObject.getString("adimg"));
					} 
				}
				String rotationimg=data.getString("rotationimg");
				// Stored as raw JSON text for AnalysisRotationImage to parse later.
				OperationUtil.setRotationimg(context, rotationimg);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean_Home;
	}
	
	/**
	 * @方法 下载配送地址数据(推荐放在线程中执行)
	 * @param context
	 * @param response JSONObject网络返回集
	 * @return boolean 返回更新成功与否
	 */
	public  static  boolean downloadArea(Context context, JSONObject response) {
		boolean isSuccess_DownloadArea = false;
		try {
			if (response.getBoolean("success")) {
				JSONArray jsonArray = response.getJSONArray("data");
				String version = response.getString("version");
				
				DataBaseUtil dbu = new DataBaseUtil(context);
				try {
					Dao<deliveryarea, Integer> deliveryareaDao = dbu.getHelper()
							.getDeliveryAreaDao();
					//删除与最新版本相同的旧数据
					deliveryareaDao.executeRaw("delete from deliveryarea where area_ver=?", version);
					//逐个对区域数据进行解析并插入数据库
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						deliveryarea area = new deliveryarea();
						// id and pid arrive as strings; a non-numeric one throws
						// NumberFormatException, which the outer catch turns into a false result.
						area.setArea_id(Integer.parseInt(obj
								.getString("id")));
						area.setArea_name(obj.getString("name"));
						area.setParent_id(Integer.parseInt(obj
								.getString("pid")));
						area.setArea_dec(obj.getString("description"));
						area.setLatitude(obj.getString("latitude"));
						area.setLongitude(obj.getString("longitude"));
						area.setArea_ver(version);
						deliveryareaDao.createOrUpdate(area);

					}
					OperationUtil.setAreaVersion(context, version);
					// Old versions are deleted only after the new rows are in. With v3 stored and
					// v4 received, the steps are: remove v4 leftovers, insert v4, save v4, then
					// delete v3. A failure mid-loop leaves the v3 rows in place and the saved
					// version unchanged.
					deliveryareaDao.executeRaw("delete from deliveryarea where area_ver!=?", version);
				
				} finally {
					dbu.releaseHelper();
				}
				isSuccess_DownloadArea = true;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess_DownloadArea;
	}
	
}
