/*
 * Shows the subcategories of one parent category in a grid and opens a goods list for the one
 * tapped. onCreate reads the parent id and name from the launching intent, builds the grid and its
 * adapter, shows the loading page and asks PackedUtil.getCategory for data, with mHandler as the
 * reply target. The handler parses the reply into bean_Secondary, points list_secondcategoryID at
 * the bean's id list and refreshes the grid. The adapter and the click listener both index that
 * list by grid position and look up the details by id. Tapping the error page sends the same
 * request again.
 */
package com.norteren.module.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_Secondary;
import com.norteren.custom.ElasticScrollView;
import com.norteren.custom.MyGridView;
import com.norteren.http.ORDER;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationScale;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_CategoryList extends Activity{

	private RelativeLayout backBtn;
	private RelativeLayout useBtn;
	private TextView titleText;
	private TextView useText;
	/**
	 * Parent category id read from the intent extras (Bundle.getInt gives 0 when the key is
	 * absent), sent as the request parameter in loadData.
	 */
	private int category_id;
	private ImageView logeView;
	private Context context;
	private RelativeLayout loadPage;
	private RelativeLayout notlayout;
	private RelativeLayout errorPage;
	private RelativeLayout contentPage;
	private ImageView loadimage;
	private MyAdapter adapter;
	
	/**
	 * Grid order of subcategory ids; after a successful reply it is the same list object as
	 * bean_Secondary.getList(), and getCount and both position lookups read it.
	 */
	private ArrayList<Integer> list_secondcategoryID = new ArrayList<Integer>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Holds the ids and per-id details from every successful reply; the handler only adds to it
	 * and never clears it.
	 */
	private Bean_Secondary bean_Secondary = new Bean_Secondary();

	/**
	 * Created on the main thread while the activity is built, so with no looper given it delivers
	 * replies on the main thread and handleMessage may touch views directly; any other message
	 * code passes through untouched.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 16: 二级分类数据返回
			if (msg.what == ORDER.DOWNLOAD_CATEGORIES) {
				JSONObject response = (JSONObject) msg.obj;
				try {
					if (response.getBoolean("success")) {

						JSONArray jsonArray = response.getJSONArray("data");
						// Each element needs id, descript, goodsname, goodsimg and pid, and a
						// missing key throws into the catch below; a repeated id is added to the
						// list twice, and both cells show the same details because lookups go by
						// id.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							int id = json.getInt("id");
							// 动态存储二级分类的id
							bean_Secondary.getList().add(id);
							// 存储二级分类的详细数据
							bean_Secondary.getDescript().put(id,json.getString("descript"));
							bean_Secondary.getGoodsname().put(id,json.getString("goodsname"));
							bean_Secondary.getGoodsimg().put(id,json.getString("goodsimg"));
							bean_Secondary.getPid().put(id,json.getString("pid"));
						}
						list_secondcategoryID = bean_Secondary.getList();
						// getCount reads list_secondcategoryID, so the grid resizes to the list
						// just assigned.
						adapter.notifyDataSetChanged();

						// 关闭加载动画页面
						OperationPage.setContent(loadimage, contentPage,loadPage, errorPage);
						
						// Checked after setContent so that an empty reply ends on the empty layout
						// instead of a blank content page.
						if (list_secondcategoryID.size() <= 0) {
							contentPage.setVisibility(View.GONE);
							notlayout.setVisibility(View.VISIBLE);
						}

					} else {
						// 失败开启加载失败界面
						OperationPage.setErrorPage(loadimage, contentPage,loadPage, errorPage, 1);
						OperationUtil.setToast(context,
								response.getString("emsg"));
					}
				} catch (Exception e) {
					// A malformed response lands here and opens the error page, as a failed one does.
					e.printStackTrace();
					OperationPage.setErrorPage(loadimage, contentPage,loadPage, errorPage, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The error page and the back button share one listener and are told apart by
			// identity.
			if (v == errorPage) {
				loadData();
			} else if (v == backBtn) {
				finish();
			} 
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			intent.setClass(context, Activity_GoodsList.class);
			Bundle bl = new Bundle();
			// The grid position picks the id from list_secondcategoryID, and that id then keys the
			// name lookup; both are handed to Activity_GoodsList.
			bl.putInt("category_id", list_secondcategoryID.get(position));
			bl.putString("category_name", bean_Secondary.getGoodsname()
					.get(list_secondcategoryID.get(position)));
			intent.putExtras(bl);
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_CategoryList"); 
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_CategoryList");  
		MobclickAgent.onPause(this);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_categorylist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		
		context = Activity_CategoryList.this;

		// 启动友盟统计点击事件
		PushAgent.getInstance(context).onAppStart();
		
		// 初始化一二级分类页面
		init();

		ElasticScrollView scrollView = (ElasticScrollView) findViewById(R.id.scrollview);

		MyGridView gv = (MyGridView) findViewById(R.id.gridview);
		// Must exist before loadData below runs, because the reply handler calls
		// adapter.notifyDataSetChanged.
		adapter = new MyAdapter(context);
		// A transparent selector, so pressed cells show no highlight.
		gv.setSelector(new ColorDrawable(0));
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(onItemClickListener);
		gv.setFocusable(false);
		scrollView.smoothScrollTo(0, 20);
		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists only from level
		// 9.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9){
			scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		loadPage = (RelativeLayout) findViewById(R.id.loadlayout);
		notlayout = (RelativeLayout) findViewById(R.id.notlayout);
		errorPage = (RelativeLayout) findViewById(R.id.errorlayout);
		contentPage = (RelativeLayout) findViewById(R.id.contentlayout);
		loadimage = (ImageView) findViewById(R.id.loadimage);

		// 点击加载失败页面，重新加载数据
		errorPage.setOnClickListener(onClickListener);
		// 开启加载动画页面
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, 1);
		
		loadData();
	}

	/**
	 * Also triggered by tapping the error page; each successful reply appends to bean_Secondary.
	 */
	public void loadData() {
		// 由加载失败页面点击触发时，加载动画也随之重新开启
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, 1);

		PackedUtil.getCategory(context, mHandler, category_id);

	}
	
	public void init() {

		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		// getExtras returns null for an intent without extras, and then this line throws, so every
		// launcher must supply category_id and category_name.
		category_id = bl.getInt("category_id");
		String category_name = bl.getString("category_name");
		titleInit(category_name);

		// All three placeholder states use the same drawable, and images are cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.secondary_error)
			.showImageForEmptyUri(R.drawable.secondary_error)
			.showImageOnFail(R.drawable.secondary_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true).build();
	}

	public void titleInit(String title) {

		logeView = (ImageView) findViewById(R.id.logoView);
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(onClickListener);
		titleText.setText(title);

	}

	class MyAdapter extends BaseAdapter {

		private Context context;

		MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return list_secondcategoryID.size();
		}

		/**
		 * getItem and getItemId both return the position itself; the real id always comes from
		 * list_secondcategoryID.
		 */
		public Object getItem(int item) {
			return item;
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * Cells are recycled through ViewHolder, and the image and both texts are set again on
		 * every call, so a reused cell never keeps the previous item's content.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.grid_shoptab, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.dec = (TextView) convertView.findViewById(R.id.dec);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OperationScale.setCategoryImage((Activity)context, holder.image);
			int id = list_secondcategoryID.get(position);
			// The regex matches a single backslash, and each one becomes two forward slashes; for
			// example a\b becomes a//b.
			String ImageURL = bean_Secondary.getGoodsimg().get(id).replaceAll("\\\\", "//");

			imageLoader.displayImage(ImageURL, holder.image, options);
			holder.name.setText(bean_Secondary.getGoodsname().get(id));
			String decript = bean_Secondary.getDescript().get(id);
			holder.dec.setText(decript);
			return convertView;
		}
	}

	/**
	 * Stored as the cell's tag so that a recycled cell skips the findViewById calls.
	 */
	public final class ViewHolder {

		public ImageView image;
		private TextView name;
		private TextView dec;
	}
}
