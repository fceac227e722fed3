/*
 * Shows one category's products as a paged list, fetching pageSize items per request and appending
 * each page to a shared Bean_GoodsList. init reads the category from the launching intent, wires
 * the title bar and list, and calls loadData. loadData requests the current page, and mHandler
 * parses the reply, fills the bean's id list and per-id maps, refreshes ItemAdapter and advances
 * page. Further pages come from the footer button or from scrolling to the bottom while idle, and
 * the footer is dropped once a short page shows the category is exhausted. Tapping a row opens its
 * details, and the row's cart icon adds it to the cart.
 */
package com.norteren.module.product;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_GoodsList;
import com.norteren.custom.ElasticListView;
import com.norteren.http.ORDER;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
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

public class Activity_GoodsList extends Activity implements AbsListView.OnScrollListener {

	private ElasticListView lv;

	private RelativeLayout loadPage;
	private RelativeLayout contentPage;
	private RelativeLayout errorPage;
	private RelativeLayout notlayout;

	private View moreView;// 加载更多
	private Button bt; // 加载更多
	private ProgressBar pg;
	private ImageView loadimage;

	/**
	 * Ids in display order; after each reply it refers to the bean's id list, and both the adapter
	 * and the item click index into it by position.
	 */
	private ArrayList<Integer> listid = new ArrayList<Integer>();
	private Bean_GoodsList bean_GoodsList = new Bean_GoodsList();
	private int pageSize = 10;
	/**
	 * The 1-based page the next request asks for; it advances only after a successful reply, so a
	 * retry after an error asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Filled from the intent extra; Bundle.getInt yields 0 when the key is absent.
	 */
	private int category_id=0;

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
		MobclickAgent.onPageStart("Activity_GoodsList");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_GoodsList");
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_goodslist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		context = this;
		init();
	}

	public void init() {
		
		Intent intent=getIntent();
		// The launching intent must carry extras; without them bl is null and init throws before
		// any view is set up.
		Bundle bl=intent.getExtras();
		category_id=bl.getInt("category_id");
		String titletext=bl.getString("category_name");
		
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		// 初始化显示头部及显示初始文字
		titleText.setVisibility(View.VISIBLE);// title
		backBtn.setVisibility(View.VISIBLE);// 返回按钮
		useText.setText("购物车");
		useText.setVisibility(View.VISIBLE);
		useBtn.setVisibility(View.VISIBLE);// 使用按钮
		useBtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		titleText.setText(titletext);

		lv = (ElasticListView) findViewById(R.id.list);
		moreView = getLayoutInflater().inflate(R.layout.foot_moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		itemAdapter = new ItemAdapter();

		// 先添加footview，数据不足一页时再移除
		lv.addFooterView(moreView);
		lv.setAdapter(itemAdapter);
		lv.setOnItemClickListener(onItemClickListener);
		lv.setOnScrollListener(this);

		bt.setOnClickListener(onClickListener);
		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists only from API
		// 9, so older devices skip it.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		loadPage = (RelativeLayout) findViewById(R.id.loadlayout);
		notlayout = (RelativeLayout) findViewById(R.id.notlayout);
		errorPage = (RelativeLayout) findViewById(R.id.errorlayout);
		contentPage = (RelativeLayout) findViewById(R.id.contentlayout);
		loadimage = (ImageView) findViewById(R.id.loadimage);
		// Tapping the error page calls loadData again with the unchanged page number.
		errorPage.setOnClickListener(onClickListener);
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage,
				errorPage, page);
		loadData();
	}

	/** 网络加载数据接口 */
	public void loadData() {
		// Puts the screen into its loading state, then asks for page number page of pageSize
		// products in category_id; mHandler handles the reply as ORDER.QUERY_PRODUCT_LIST.
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage,
				errorPage, page);
		PackedUtil.getProductListData(context, mHandler, category_id,
				pageSize, page);
	}

	/** 回调接口处理 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 商品列表
			case ORDER.QUERY_PRODUCT_LIST:
				// Every outcome below ends with the footer button visible and its spinner hidden,
				// so another load can start after success, failure or a parse error.
				JSONObject response = (JSONObject) msg.obj;
				try {
					boolean success = response.getBoolean("success");
					if (success) {
						JSONArray jsonArray = response.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							// Ids arrive as strings and are parsed to int; every other field is
							// stored as its raw string in a map keyed by that id, which getView
							// reads back.
							int product_id = Integer.parseInt(json
									.getString("id"));
							bean_GoodsList.getListid().add(product_id);
							bean_GoodsList.getMapBar().put(product_id,
									json.getString("bar_code"));
							bean_GoodsList.getMapBrand().put(product_id,
									json.getString("product_brand"));
							bean_GoodsList.getMapPrice().put(product_id,
									json.getString("product_price"));
							bean_GoodsList.getMapCategory().put(product_id,
									json.getString("product_category"));
							bean_GoodsList.getMapImg().put(product_id,
									json.getString("product_img"));
							bean_GoodsList.getMapName().put(product_id,
									json.getString("product_name"));
							bean_GoodsList.getMapYHPrice().put(product_id,
									json.getString("promotionprice"));
						}
						listid = bean_GoodsList.getListid();
						// Example with pageSize 10: page 1 returns 10 ids, 10 is a multiple of 10
						// and equals 1*10, so the footer stays. If page 2 returns 4, the size is
						// 14 and 14 % 10 = 4, so it is removed. If page 2 returns nothing, the
						// size stays 10, which passes the modulo test but differs from 2*10 = 20,
						// so the second check removes it.
						if (listid.size() % pageSize != 0) {// 设置是否加载更多
							lv.removeFooterView(moreView);
						}
						int num = page * pageSize;
						if (listid.size() != num) {
							lv.removeFooterView(moreView);
						}
						itemAdapter.notifyDataSetChanged();
						OperationPage.setContent(loadimage, contentPage,
								loadPage, errorPage);
						// For an empty first page, 0 % 10 is 0 but 0 differs from 10, so the
						// footer is already gone; the content area is then swapped for the
						// empty-result layout.
						if(listid.size()<=0){
							contentPage.setVisibility(View.GONE);
							notlayout.setVisibility(View.VISIBLE);
						}
						// Incremented only on success and after the footer checks, which rely on
						// the page just loaded.
						++page;
					} else {
						// A failed reply shows the error page plus the server's emsg text.
						OperationPage.setErrorPage(loadimage, contentPage,
								loadPage, errorPage, page);
						OperationUtil.setToast(context,
								response.getString("emsg"));
					}
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					OperationPage.setErrorPage(loadimage, contentPage,
							loadPage, errorPage, page);
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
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
			// The row position indexes listid directly; tag 1 is passed to the details screen
			// unchanged.
			bl.putInt("goods_id", listid.get(arg2));
			bl.putInt("tag", 1);
			intent.putExtras(bl);
			startActivity(intent);
		}
	};

	/** 处理点击事件 **/
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == bt) {
				// The footer button swaps itself for the spinner before loading, and the visible
				// spinner also keeps the scroll trigger from requesting the same page again.
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// 进行网络加载操作
				loadData();
			} else if (v == errorPage) {
				loadData();
			} else if (v == backBtn) {
				Activity_GoodsList.this.finish();// 返回
			} else if (v == useBtn) {
				Intent intent = new Intent(Activity_GoodsList.this,
						FragmentActivity_Main.class);
				// CLEAR_TOP with SINGLE_TOP returns to a FragmentActivity_Main already on the back
				// stack and closes the screens above it, rather than stacking a new one; the extra
				// i is set to 1.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bl = new Bundle();
				bl.putInt("i", 1);
				intent.putExtras(bl);
				startActivity(intent);
			}
		}
	};

	/** 滚动操作逻辑 */
	boolean isLastRow = false;

	/**
	 * Marks the bottom as reached when the last visible row is at or one before the final row, and
	 * totalItemCount includes the footer. With 10 products plus footer the total is 11, and first
	 * 3 with count 7 gives 10 >= 10, so isLastRow becomes true. An empty list (total 0) never sets
	 * it.
	 */
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
				&& totalItemCount > 0) {
			isLastRow = true;
		} else {
			isLastRow = false;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only once scrolling settles; a fling past the bottom requests nothing
		// until it stops.
		if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
			// The footer is gone once the last page is reached, so loading stops there. While the
			// spinner shows, a page is on its way and is not asked for again. isLastRow is cleared
			// so a second idle event does not request again.
			if (lv.getFooterViewsCount() != 0 && pg.getVisibility() != View.VISIBLE) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				this.loadData();
				isLastRow = false;
			}
		}
	}

	/** ListView Adapter 定义开始 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count follows listid alone; the ListView adds the footer row on top of this.
			return Activity_GoodsList.this.listid.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a product.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// New rows are inflated against the list parent without attaching, and a recycled row
			// reuses the ViewHolder kept in its tag.
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.item_goodslist,
						arg2, false);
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

			// Row data is looked up by product id, so a recycled view always shows the product at
			// this position.
			final int id = listid.get(position);
			holder.name.setText(bean_GoodsList.getMapName().get(id));
			holder.price.setText("¥ "
					+ OperationUtil.getPrice(bean_GoodsList.getMapPrice().get(
							id)));
			try {
				// A promotionprice of "0" hides the second price, and any other value is shown
				// struck through. If the lookup yields null, the call throws and the catch hides
				// it too.
				if (bean_GoodsList.getMapYHPrice().get(id).equals("0")) {
					holder.oldprice.setVisibility(View.GONE);
				} else {
					holder.oldprice.setVisibility(View.VISIBLE);
					holder.oldprice
							.setText(OperationUtil.getPrice(bean_GoodsList
									.getMapYHPrice().get(id)) + "元");
					holder.oldprice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.oldprice.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so a recycled row's cart icon adds the product
			// it currently shows, captured as id.
			holder.imagego.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ADDGoodsToShoppingCart.addGoodsList(context,id,bean_GoodsList);
				}
			});
			// 加载商品图片
			String ImageURL = bean_GoodsList.getMapImg().get(id);
			LoadGoodsImage.loadImaeg_160(ImageURL, holder.image);
			return view;
		}
	}

	/** 缓存列表 Item 控件的 ViewHolder */
	private static class ViewHolder {
		/**
		 * Views found once per inflated row and reused whenever the row is recycled.
		 */
		TextView name,price,oldprice;
		ImageView image,imagego;
	}

}
