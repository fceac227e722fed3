/*
 * Lists the products of one advertisement slot, chosen by the int extra "tag". init builds the
 * title bar and list, then loadData shows the loading state and asks PackedUtil.AD for the slot's
 * products. The reply arrives in mHandler, which refills bean_ADList, points listid at its id list
 * and refreshes ItemAdapter. Rows read names, prices and images from bean_ADList by product id;
 * tapping a row opens that product's details, and the row's cart icon adds the product through
 * bean_GoodsList.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_ADList;
import com.norteren.cache.bean.Bean_GoodsList;
import com.norteren.custom.ElasticListView;
import com.norteren.http.ORDER;
import com.norteren.module.product.Activity_GoodsDetails;
import com.norteren.operation.ADDGoodsToShoppingCart;
import com.norteren.operation.LoadGoodsImage;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位商品列表：首页广告图点击进入，extra "tag" 为广告位（2、3、4），数据由 advertisement（32）返回
 */
public class Activity_AD extends Activity {

	private ElasticListView lv;

	private RelativeLayout loadPage;
	private RelativeLayout contentPage;
	private RelativeLayout errorPage;
	private RelativeLayout notlayout;
	private ImageView loadimage;

	/**
	 * Product ids in display order; the adapter's row count and each row's product come from here.
	 * It starts empty, so the list shows nothing until the first successful reply.
	 */
	private ArrayList<Integer> listid = new ArrayList<Integer>();
	private Bean_ADList bean_ADList = new Bean_ADList();
	/** 加入购物车用，与 bean_ADList 共用名称、价格、图片表 */
	private Bean_GoodsList bean_GoodsList = new Bean_GoodsList();
	/**
	 * The advertisement slot sent with every load, retries included.
	 */
	private int tag = 0;

	private Context context;
	private ItemAdapter itemAdapter;

	// 头部及其组件
	private TextView titleText;
	private TextView useText;
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_AD");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_AD");
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ad);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		context = this;
		init();
	}

	public void init() {
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		tag = bl.getInt("tag");

		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		useText.setText("购物车");
		useText.setVisibility(View.VISIBLE);
		useBtn.setVisibility(View.VISIBLE);
		useBtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		titleText.setText("精选商品");

		// bean_GoodsList is handed bean_ADList's name, price and image maps once here, before any
		// load, because the cart action in each row receives bean_GoodsList rather than
		// bean_ADList.
		bean_GoodsList.setMapName(bean_ADList.getMapName());
		bean_GoodsList.setMapPrice(bean_ADList.getMapPrice());
		bean_GoodsList.setMapImg(bean_ADList.getMapImg());

		lv = (ElasticListView) findViewById(R.id.list);
		itemAdapter = new ItemAdapter();
		lv.setAdapter(itemAdapter);
		lv.setOnItemClickListener(onItemClickListener);
		// Build.VERSION.SDK is the API level as a string; over-scroll modes exist from API 9, so
		// older devices skip the call.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		loadPage = (RelativeLayout) findViewById(R.id.loadlayout);
		notlayout = (RelativeLayout) findViewById(R.id.notlayout);
		errorPage = (RelativeLayout) findViewById(R.id.errorlayout);
		contentPage = (RelativeLayout) findViewById(R.id.contentlayout);
		loadimage = (ImageView) findViewById(R.id.loadimage);
		errorPage.setOnClickListener(onClickListener);
		loadData();
	}

	/** 网络加载数据接口 */
	public void loadData() {
		// Switches to the loading state first. The request's reply is handled later in mHandler,
		// and tapping the error page calls this method again.
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage,
				errorPage, 1);
		PackedUtil.AD(context, mHandler, tag);
	}

	/** 回调接口处理 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 广告位商品列表
			case ORDER.ADVERTISEMENT:
				JSONObject response = (JSONObject) msg.obj;
				try {
					boolean success = response.getBoolean("success");
					if (success) {
						// 重新加载时从空列表开始
						bean_ADList.clearData();
						// Each element adds one entry to every map, keyed by the product id parsed
						// from its "id" string. A missing key or a non-numeric id throws, and the
						// catch below then skips the refresh and the page switch.
						JSONArray jsonArray = response.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							int product_id = Integer.parseInt(json
									.getString("id"));
							bean_ADList.getListid().add(product_id);
							bean_ADList.getMapBar().put(product_id,
									json.getString("bar_code"));
							bean_ADList.getMapBrand().put(product_id,
									json.getString("product_brand"));
							bean_ADList.getMapPrice().put(product_id,
									json.getString("product_price"));
							bean_ADList.getMapCategory().put(product_id,
									json.getString("product_category"));
							bean_ADList.getMapImg().put(product_id,
									json.getString("product_img"));
							bean_ADList.getMapName().put(product_id,
									json.getString("product_name"));
							bean_ADList.getMapYHPrice().put(product_id,
									json.getString("promotionprice"));
						}
						// The adapter reads listid, so listid is pointed at the freshly filled
						// list before notifyDataSetChanged.
						listid = bean_ADList.getListid();
						itemAdapter.notifyDataSetChanged();
						// The content state is set first even for an empty result; the check below
						// then swaps the content page for notlayout.
						OperationPage.setContent(loadimage, contentPage,
								loadPage, errorPage);
						// 没有商品时显示提示页
						if (listid.size() <= 0) {
							contentPage.setVisibility(View.GONE);
							notlayout.setVisibility(View.VISIBLE);
						}
					} else {
						// A reply with success false leaves the list as it was and shows the error
						// page, where a tap reloads, together with the server's message.
						OperationPage.setErrorPage(loadimage, contentPage,
								loadPage, errorPage, 1);
						OperationUtil.setToast(context,
								response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** listview item点击监听操作 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(context, Activity_GoodsDetails.class);
			Bundle bl = new Bundle();
			// arg2 is the tapped position, used as an index into listid to get the product id.
			bl.putInt("goods_id", listid.get(arg2));
			// tag 2：广告商品详情
			bl.putInt("tag", 2);
			intent.putExtras(bl);
			startActivity(intent);
		}
	};

	/** 处理点击事件 **/
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == errorPage) {
				loadData();
			} else if (v == backBtn) {
				Activity_AD.this.finish();// 返回
			} else if (v == useBtn) {
				Intent intent = new Intent(Activity_AD.this,
						FragmentActivity_Main.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing main screen has the activities above
				// it finished and receives this intent again instead of being created anew; the
				// extra "i" is 1.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bl = new Bundle();
				bl.putInt("i", 1);
				intent.putExtras(bl);
				startActivity(intent);
			}
		}
	};

	/** ListView Adapter 定义开始 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Activity_AD.this.listid.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are just positions; each row looks up its product through listid.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.item_adlist, arg2, false);
				// 利用ViewHolder优化ListView效果
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.price = (TextView) view.findViewById(R.id.price);
				holder.oldprice = (TextView) view.findViewById(R.id.oldprice);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.imagego = (ImageView) view.findViewById(R.id.imagego);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Every row sets all of its fields below, because a recycled view still holds the
			// previous row's text, visibility and listener.
			final int id = listid.get(position);
			holder.name.setText(bean_ADList.getMapName().get(id));
			holder.price.setText("¥ "
					+ OperationUtil.getPrice(bean_ADList.getMapPrice().get(id)));
			try {
				// 优惠价为"0"时不显示原价
				if (bean_ADList.getMapYHPrice().get(id).equals("0")) {
					holder.oldprice.setVisibility(View.GONE);
				} else {
					holder.oldprice.setText(OperationUtil.getPrice(bean_ADList
							.getMapYHPrice().get(id)) + "元");
					holder.oldprice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
					holder.oldprice.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.oldprice.setVisibility(View.GONE);
			}
			holder.imagego.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// id is this row's final copy of the product id, so a recycled view's new
					// listener adds the product now shown, not the one shown before.
					ADDGoodsToShoppingCart.addGoodsList(context, id, bean_GoodsList);
				}
			});
			// 加载商品图片
			String ImageURL = bean_ADList.getMapImg().get(id);
			LoadGoodsImage.loadImaeg_160(ImageURL, holder.image);
			return view;
		}
	}

	/** 缓存列表 Item 控件的 ViewHolder */
	private static class ViewHolder {
		/**
		 * Found once per inflated row and kept in the view's tag, so rebinding a row skips
		 * findViewById.
		 */
		TextView name, price, oldprice;
		ImageView image, imagego;
	}

}
