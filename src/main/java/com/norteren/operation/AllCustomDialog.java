/*
 * Shows the confirmation dialog after a product is added to the cart from the detail page. The
 * positive button returns to the main activity with an extra, and the negative button either just
 * closes the dialog or also finishes the current activity, depending on the tag.
 */
package com.norteren.operation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norteren.custom.CustomDialog;
import com.norteren.module.start.FragmentActivity_Main;

/**
 * @类功能 自定义所有的对话框的类
 */
public class AllCustomDialog {

	public static void goodsDetailsAddShoppingCart(final Context context, String tag){
		//“取消”按钮还是“继续逛逛”由tag决定 
		String continue_shopping = "继续逛逛";
		String cancel = "取消";
		final String tag_dialog = tag;
		// tag must not be null, since equals is called on it.
		if(tag_dialog.equals("scan")){
			continue_shopping = cancel;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage("商品成功加入购物车");
		builder.setPositiveButton("去购物车", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, FragmentActivity_Main.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing FragmentActivity_Main to the front,
				// closing activities above it, and delivers this intent to that instance instead
				// of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bl = new Bundle();
				bl.putInt("i", 1);
				intent.putExtras(bl);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(continue_shopping, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Outside the scan flow the context must be an Activity, because it is cast and
				// finished to leave the page that added the product.
				if(!tag_dialog.equals("scan")){
					((Activity) context).finish();
				}
			}
		});
		builder.create().show();
	}
}
