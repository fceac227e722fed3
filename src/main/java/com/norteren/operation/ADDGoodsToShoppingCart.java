/*
 * Adds a product to the shopping cart database from either a product detail page or a product
 * list. When the product id is already in the application-wide cart bean, it increments the
 * quantity; otherwise it inserts a new row. Both paths build a shoppingcart row owned by the
 * logged-in user's phone number, marked with has 1 and chose_state 1, and hand it to OperationDB.
 * The detail path reports success through AllCustomDialog's confirmation dialog, and the list path
 * through a toast.
 */
package com.norteren.operation;

import android.content.Context;

import com.norteren.cache.bean.Bean_GoodsDetails;
import com.norteren.cache.bean.Bean_GoodsList;
import com.norteren.cache.bean.Bean_ShopingCart;
import com.norteren.database.shoppingcart;
import com.norteren.module.start.JKApplication;

/**
 * @类功能 添加商品到购物车
 */
public class ADDGoodsToShoppingCart {
	public ADDGoodsToShoppingCart(){
		
	}
	
	/**
	 * edit_num is the quantity typed on the detail page; tag is passed unchanged to the dialog,
	 * where "scan" changes the negative button.
	 */
	public static void addGoodsDetails(Context context,String edit_num, Bean_GoodsDetails bean_GoodsDetails, String tag){
		boolean b = false;
		Bean_ShopingCart bean_ShopingCart = JKApplication.getBean_ShoppingCart();
		// An edit_num that does not parse as an int writes nothing and shows the failure toast.
		int num;
		try {
			num = Integer.parseInt(edit_num);
		} catch (NumberFormatException e) {
			OperationUtil.setToast(context, "加入购物车失败");
			return;
		}
		// The choice between incrementing and inserting rests on the id list cached in the
		// application's cart bean, not on a database query.
		if(bean_ShopingCart.getListGoodsid().contains(bean_GoodsDetails.getId())){
			b = OperationDB.plusShoppingNum(context, bean_GoodsDetails.getId(), num, 1, bean_GoodsDetails.getProduct_price());
		} else{
			shoppingcart shoping = new shoppingcart();
			shoping.setGoods_id(bean_GoodsDetails.getId());
			shoping.setGoods_name(bean_GoodsDetails.getProduct_name());
			shoping.setGoods_price(bean_GoodsDetails.getProduct_price());
			shoping.setGoods_img(bean_GoodsDetails.getProduct_img());
			shoping.setUser_id(OperationUtil.getUserTel(context));
			shoping.setHas(1);
			shoping.setGoods_num(num);
			shoping.setChose_state(1);
			b = OperationDB.insertShopingData(context, shoping);
		}
		
		if(b){
			AllCustomDialog.goodsDetailsAddShoppingCart(context, tag);
		} else{
			OperationUtil.setToast(context, "加入购物车失败");
		}
	}
	
	/**
	 * Always adds exactly one unit, and looks up name, price and image in the list bean's per-id
	 * maps by goods_id rather than taking them as arguments.
	 */
	public static void addGoodsList(Context context, int goods_id, Bean_GoodsList bean_GoodsList){
		boolean b = false;
		Bean_ShopingCart bean_ShopingCart = JKApplication.getBean_ShoppingCart();
		if(bean_ShopingCart.getListGoodsid().contains(goods_id)){
			b = OperationDB.plusShoppingNum(context, goods_id, 1, 1, bean_GoodsList.getMapPrice().get(goods_id));
		} else{
			shoppingcart shoping = new shoppingcart();
			shoping.setGoods_id(goods_id);
			shoping.setGoods_name(bean_GoodsList.getMapName().get(goods_id));
			shoping.setGoods_price(bean_GoodsList.getMapPrice().get(goods_id));
			shoping.setGoods_img(bean_GoodsList.getMapImg().get(goods_id));
			shoping.setUser_id(OperationUtil.getUserTel(context));
			shoping.setHas(1);
			shoping.setGoods_num(1);
			shoping.setChose_state(1);
			b = OperationDB.insertShopingData(context, shoping);
		}
		
		if(b){
			OperationUtil.setToast(context, "加入购车成功");
		} else{
			OperationUtil.setToast(context, "加入购车失败");
		}
	}
}
