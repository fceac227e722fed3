/*
 * Shows an order confirmation screen for the cart entries whose state is 1. It totals their
 * quantity and price, applies a delivery fee below a free-delivery threshold, and submits the
 * order. onCreate calls titleInit, which binds the views and calls init to fill list, goods_all
 * and price_all. onResume copies the shared default address onto the screen and into bean_Order.
 * Either submit button calls xiadan, which passes mHandler to PackedUtil.submitOrder. The
 * SUBMIT_ORDER branch of that handler clears the submitted items from the local cart on success.
 */
package com.norteren.module.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_DefaultAddress;
import com.norteren.cache.bean.Bean_Order;
import com.norteren.cache.bean.Bean_ShopingCart;
import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticScrollView;
import com.norteren.custom.MyListView;
import com.norteren.http.ORDER;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Activity_SubmitOrder extends Activity {
	private RelativeLayout contentPage, loadPage, errorPage;
	private ImageView loadimage;
	private TextView titleText, useText;
	private RelativeLayout backBtn, useBtn;
	private MyListView listView;
	private ItemAdapter itemAdapter;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Bean_ShopingCart bean_ShopingCart;
	private TextView name, tel, address, goodsnum, pricetv, allpricetv,
			youfeitv, youfeitiptv;
	private Button btn, submitbtn;
	/**
	 * The reference is read once, when the activity is constructed. onResume rereads this object's
	 * fields each time, so edits to this same object show on return, but a different object later
	 * assigned to the application field would not.
	 */
	private Bean_DefaultAddress bean_DefaultAddress = JKApplication.bean_DefaultAddress;
	/**
	 * Filled only in init, then read by the adapter for rows and by xiadan for submission.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>(); // 下单商品ID的列表
	private Bean_Order bean_Order = new Bean_Order();
	/**
	 * The totals accumulate in init and are never reset, so init must run only once per instance
	 * or they would double.
	 */
	private int goods_all = 0;
	private float price_all = 0;

	/**
	 * Each reply arrives as a JSONObject carrying "success" and "emsg", and msg.what picks the
	 * request it answers.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ORDER.ADD_DELIVERY_ADDRESS) {
				try {
					JSONObject obj = (JSONObject) msg.obj;
					boolean success = obj.getBoolean("success");
					if (success == true) {
						// Both outcomes of the address request show the server's emsg text.
						OperationUtil.setToast(context, obj.getString("emsg"));
					} else
						OperationUtil.setToast(context, obj.getString("emsg"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == ORDER.SUBMIT_ORDER) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					boolean success = obj.getBoolean("success");
					if (success) {
						// Cart rows are deleted from the local database only after the server
						// accepts the order. finish keeps Back from returning to an already
						// submitted order.
						for (int i : list) {
							OperationDB.deleteShopingData(context, i);
						}
						Intent intent = new Intent(context,
								Activity_OrderComplete.class);
						startActivity(intent);
						finish();
					} else
						OperationUtil.setToast(context, obj.getString("emsg"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		name.setText(bean_DefaultAddress.getName());
		tel.setText(bean_DefaultAddress.getTel());
		// A community of "-" means the regional and community parts are left out. The parts are
		// joined with no separator.
		if (bean_DefaultAddress.getCommunity().equals("-"))
			address.setText(bean_DefaultAddress.getProvinces()
					+ bean_DefaultAddress.getCounties()
					+ bean_DefaultAddress.getAddress());
		else
			address.setText(bean_DefaultAddress.getProvinces()
					+ bean_DefaultAddress.getCounties()
					+ bean_DefaultAddress.getRegional()
					+ bean_DefaultAddress.getCommunity()
					+ bean_DefaultAddress.getAddress());

		// Set again on every resume, so an address changed while this screen was hidden is the one
		// submitted. The payment id is always reset to 0.
		bean_Order.setAddress_id(bean_DefaultAddress.getId());
		bean_Order.setPay_id(0);
		MobclickAgent.onPageStart("Activity_SubmitOrder");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_SubmitOrder");
		MobclickAgent.onPause(this);
	}

	public void titleInit() {
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		backBtn.setOnClickListener(onClickListener);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		useBtn.setVisibility(View.VISIBLE);
		titleText.setText("确认订单");
		useText.setText("下单");
		useText.setVisibility(View.VISIBLE);
		useBtn.setOnClickListener(onClickListener);

		name = (TextView) findViewById(R.id.name);
		tel = (TextView) findViewById(R.id.tel);
		address = (TextView) findViewById(R.id.address);
		goodsnum = (TextView) findViewById(R.id.goodsnum);
		pricetv = (TextView) findViewById(R.id.price);
		allpricetv = (TextView) findViewById(R.id.allprice);
		youfeitv = (TextView) findViewById(R.id.youfei);
		youfeitiptv = (TextView) findViewById(R.id.youfeitip);
		// init writes to the summary TextViews found just above, so it must follow them. It also
		// runs before the adapter is made, so list is already filled when the rows are counted.
		init();
		submitbtn = (Button) findViewById(R.id.submitbtn);
		btn = (Button) findViewById(R.id.addaddress);
		btn.setOnClickListener(onClickListener);
		submitbtn.setOnClickListener(onClickListener);
		listView = (MyListView) findViewById(R.id.list);
		itemAdapter = new ItemAdapter();
		listView.setAdapter(itemAdapter);
		listView.setFocusable(false);

		ElasticScrollView scrollView = (ElasticScrollView) findViewById(R.id.scrollview);
		scrollView.smoothScrollTo(0, 20);
		// Build.VERSION.SDK is a string holding the API level, and setOverScrollMode exists from
		// level 9.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9)
			scrollView.setOverScrollMode(ElasticScrollView.OVER_SCROLL_NEVER);
	}

	public void init() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goodssmall_error)
				.showImageForEmptyUri(R.drawable.goodssmall_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		bean_ShopingCart = JKApplication.getBean_ShoppingCart();
		HashMap<Integer, Integer> mapState = bean_ShopingCart.getMapState();
		for (Map.Entry<Integer, Integer> entry : mapState.entrySet()) {
			// Only selected entries (state 1) count. For example, 2 × "12.5" and 1 × "30" give
			// goods_all 3 and price_all 55.0.
			if (entry.getValue() == 1) {
				list.add(entry.getKey());
				int num = bean_ShopingCart.getMapNum().get(entry.getKey());
				float price = Float.parseFloat(bean_ShopingCart.getMapPrice()
						.get(entry.getKey()));
				goods_all += num;
				price_all += (num * price);
			}
		}
		// The pattern always gives two decimals and at least one integer digit, so 55 becomes
		// "55.00" and 0.5 becomes "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		String all_price = fnum.format(price_all);
		String allprice = fnum.format(price_all
				+ Float.parseFloat(OperationUtil.getDeliveryprice(context)));

		String youfei = fnum.format(Float.parseFloat(OperationUtil
				.getDeliveryprice(context)));
		goodsnum.setText("共" + goods_all + "件商品，");
		pricetv.setText(all_price);
		// With a threshold of "99" and a fee of "10", price_all 55 shows a fee of 10.00 and a
		// total of 65.00. At 99 or more the fee shows 0 and the total equals the goods price.
		if (price_all >= Float.parseFloat(OperationUtil
				.getDeliveryrange(context))) {
			youfeitv.setText("快递费：0元");
			allpricetv.setText(all_price);
		} else {
			youfeitv.setText("快递费：" + youfei + "元");
			allpricetv.setText(allprice);
		}
		// A threshold of 0 hides the tip, and since price_all is never negative, delivery is then
		// always free.
		if (Float.parseFloat(OperationUtil.getDeliveryrange(context)) != 0)
			youfeitiptv.setText("注："
					+ OperationUtil.getDeliveryrange(context)
					+ "以上免邮，"
					+ OperationUtil.getDeliveryrange(context)
					+ "以下快递费"
					+ OperationUtil.getDeliveryprice(context)
					+ "元");
		else
			youfeitiptv.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView, and the
		// title layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_submitorder);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		context = this;
		PushAgent.getInstance(this).onAppStart();
		titleInit();

		contentPage = (RelativeLayout) findViewById(R.id.contentlayout);
		contentPage.setVisibility(View.VISIBLE);

	}

	/**
	 * Position n shows the product whose id is list.get(n). getItem returns the position, not a
	 * product.
	 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused, with their child views cached in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_submitorder, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int id = list.get(position);
			String name = bean_ShopingCart.getMapName().get(id);
			holder.price.setText("¥ "
					+ OperationUtil.getPrice(bean_ShopingCart.getMapPrice()
							.get(id)));
			holder.name.setText(Html.fromHtml(name));
			holder.num.setText("数量："
					+ String.valueOf(bean_ShopingCart.getMapNum().get(id)));

			// 使用160px缩略图：在扩展名前插入"_160"
			String ImageURL = bean_ShopingCart.getMapImg().get(id);
			// The URL must end in a dot plus a three-letter extension: ".../a.jpg" becomes
			// ".../a_160.jpg".
			String suffix = ImageURL.substring(ImageURL.length() - 4);
			ImageURL = ImageURL.substring(0, ImageURL.length() - 4);
			ImageURL = ImageURL + "_160" + suffix;
			imageLoader.displayImage(ImageURL, holder.image, options);

			return convertView;
		}

	}

	private static class ViewHolder {
		TextView name;
		TextView price;
		TextView num;
		ImageView image;
	}

	/**
	 * The title button and the bottom button both submit through xiadan. The address button opens
	 * the address list with tag 2.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == useBtn) {
				xiadan();
			} else if (v == btn) {
				Intent intent = new Intent(context, Activity_AddressList.class);
				Bundle bl = new Bundle();
				bl.putInt("tag", 2);
				intent.putExtras(bl);
				startActivity(intent);
			} else if (v == backBtn) {
				finish();
			} else if (v == submitbtn) {
				xiadan();
			}
		}
	};

	/**
	 * Below the free-delivery threshold, a dialog lets the user go back shopping or submit anyway.
	 * At or above it, the order is submitted at once. The goods price sent is price_all, which
	 * never includes the delivery fee.
	 */
	public void xiadan() {
		if (price_all < Float.parseFloat(OperationUtil
				.getDeliveryrange(context))) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage("亲，订单总额满"
					+ OperationUtil.getDeliveryrange(context) + "元免快递费哦！");
			builder.setPositiveButton("再凑凑",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(
									Activity_SubmitOrder.this,
									FragmentActivity_Main.class);
							// With both flags, an existing main activity in the task is brought
							// forward and everything above it, this screen included, is finished.
							// Nothing is submitted on this path.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							Bundle bl = new Bundle();
							bl.putInt("i", 0);
							intent.putExtras(bl);
							startActivity(intent);
						}
					});
			builder.setNegativeButton("坚决下单",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The totals are copied into the order only now, just before sending,
							// so bean_Order carries the values computed once in init.
							bean_Order.setGoods_num(goods_all);
							bean_Order.setGoods_price(price_all);
							PackedUtil.submitOrder(context, mHandler, list,
									bean_Order);
						}
					});
			builder.create().show();
		} else {
			bean_Order.setGoods_num(goods_all);
			bean_Order.setGoods_price(price_all);
			PackedUtil.submitOrder(context, mHandler, list, bean_Order);
		}
	}

}
