/*
 * Builds the home tab: a rotating image slider, a grid of categories and three banner images shown
 * in one of two layouts picked by a stored setting. onCreateView shows a loading panel and starts
 * a worker thread. That thread fills bean_Home from OperationDB and posts message 1 to mHandler,
 * which calls loadData. loadData hands mHandler to PackedUtil, and the ORDER.INITIALIZE branch of
 * mHandler rebuilds bean_Home from a JSON reply, refreshes banners and slider, and calls checkdata
 * to swap the loading panel for the content. bean_Home is shared by the grid adapter, the item
 * click listener and the handler, and an app-update check runs once per day.
 */
package com.norteren.module.start;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_Home;
import com.norteren.custom.ElasticScrollView;
import com.norteren.custom.MyGridView;
import com.norteren.http.ORDER;
import com.norteren.module.basic.Activity_Message;
import com.norteren.module.product.Activity_CategoryList;
import com.norteren.operation.AnalysisRotationImage;
import com.norteren.operation.OperationAccount;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationImage;
import com.norteren.operation.OperationScale;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.norteren.slider.BaseSliderView;
import com.norteren.slider.PagerIndicator;
import com.norteren.slider.SliderLayout;
import com.norteren.slider.TextSliderView;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Tab_Home extends Fragment implements BaseSliderView.OnSliderClickListener {
	/**
	 * Image ids currently in the slider; loadImg compares them with AnalysisRotationImage's ids
	 * and rebuilds the slides only when the two lists differ.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();
	/**
	 * Cleared by the loading thread before it reads stored data and set back to true after each
	 * INITIALIZE message is handled; the thread loads only while it is true.
	 */
	public boolean flagload = true;
	private Context context = null;
	/**
	 * Data behind the grid: getList holds category ids in display order, and getGoodsname and
	 * getGoodsimg map each id to its name and image URL; the whole object is replaced by the
	 * loading thread and by each successful reply.
	 */
	public Bean_Home bean_Home = new Bean_Home();
	/**
	 * setADImage fills ad_two to ad_four, which are shown with layout_one; setADImage2 fills
	 * ad_five to ad_seven, shown with layout_two, using the same three stored URLs.
	 */
	private ImageView ad_two, ad_three, ad_four, ad_five, ad_six, ad_seven;
	private SliderLayout ssv;
	private RelativeLayout grideplace;
	private RelativeLayout loadPage;
	private RelativeLayout contentPage;
	private TextView tiptext;
	private LinearLayout layout_one, layout_two;
	public MyAdapter adapter;

	/**
	 * Views are found and listeners set before the worker thread starts, because its message leads
	 * to loadData and checkdata, which use tiptext, loadPage, contentPage and grideplace.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_home, null);
		context = getActivity();
		updatesoft();
		MyGridView gv = (MyGridView) view.findViewById(R.id.gridview);
		// A fully transparent selector removes the default highlight on pressed grid cells.
		gv.setSelector(new ColorDrawable(0));
		adapter = new MyAdapter(context);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(onItemClickListener);

		ssv = (SliderLayout) view.findViewById(R.id.slideshowView);

		layout_one = (LinearLayout) view.findViewById(R.id.layout_one);
		layout_two = (LinearLayout) view.findViewById(R.id.layout_two);
		ad_two = (ImageView) view.findViewById(R.id.ad_two);
		ad_three = (ImageView) view.findViewById(R.id.ad_three);
		ad_four = (ImageView) view.findViewById(R.id.ad_four);
		ad_five = (ImageView) view.findViewById(R.id.ad_five);
		ad_six = (ImageView) view.findViewById(R.id.ad_six);
		ad_seven = (ImageView) view.findViewById(R.id.ad_seven);
		// The stored setting picks the banner set: "1" shows layout_one, "2" shows layout_two, and
		// any other value leaves both as the layout file declares them.
		if (OperationUtil.getHomeLayou(context).equals("1")) {
			// 显示布局1
			setADImage();
			layout_one.setVisibility(View.VISIBLE);
			layout_two.setVisibility(View.GONE);
		} else if (OperationUtil.getHomeLayou(context).equals("2")) {
			// 显示布局2
			setADImage2();
			layout_two.setVisibility(View.VISIBLE);
			layout_one.setVisibility(View.GONE);
		}

		ElasticScrollView scrollView = (ElasticScrollView) view
				.findViewById(R.id.scrollview);
		// Over-scroll mode exists only from API level 9, so older devices skip the call;
		// Build.VERSION.SDK holds that level as a string.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		grideplace = (RelativeLayout) view.findViewById(R.id.grideplace);
		OperationScale.setAdoneScale(getActivity(), ssv);
		OperationScale.setAdtwoScale(getActivity(), ad_two);
		OperationScale.setAdthreeScale(getActivity(), ad_three);
		OperationScale.setAdfourScale(getActivity(), ad_four);
		ad_two.setOnClickListener(onClickListener);
		ad_three.setOnClickListener(onClickListener);
		ad_four.setOnClickListener(onClickListener);
		OperationScale.setAdfiveScale(getActivity(), ad_five);
		// ad_five, ad_six and ad_seven are all sized with the same scale routine.
		OperationScale.setAdfiveScale(getActivity(), ad_six);
		OperationScale.setAdfiveScale(getActivity(), ad_seven);
		ad_five.setOnClickListener(onClickListener);
		ad_six.setOnClickListener(onClickListener);
		ad_seven.setOnClickListener(onClickListener);
		loadPage = (RelativeLayout) view.findViewById(R.id.loadlayout);
		contentPage = (RelativeLayout) view.findViewById(R.id.contentlayout);
		tiptext = (TextView) view.findViewById(R.id.tiptext);
		tiptext.setText("正在读取数据，请稍后...");
		// The loading panel stays until checkdata finds at least one category, and it is clickable
		// so a tap retries through loadData.
		loadPage.setVisibility(View.VISIBLE);
		contentPage.setVisibility(View.GONE);
		loadPage.setOnClickListener(onClickListener);
		// Reads stored category data off the main thread, then posts message 1 so that mHandler
		// calls loadData on the main thread to request the home data.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				if (flagload) {
					flagload = false;
					bean_Home = OperationDB.loadCategoryData(context, mHandler);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
		// 新的轮播控件还没有图片
		list.clear();
		// Emptying list first makes loadImg rebuild the slides unless the stored id list is itself
		// empty.
		loadImg();
		return view;
	}

	/**
	 * Refreshes the rotation-image data. Only when its id list differs from list is the slider
	 * cleared and one TextSliderView made per id, each with the caption and image URL for that id
	 * and the id stored under "extra" for onSliderClick. Slide order follows HashMap key order,
	 * not the id list. Example: list [3,5] and new ids [3,5] leaves mapTemp empty, so only the
	 * slider settings are applied again; new ids [3,7] rebuilds the slider with two slides.
	 */
	public void loadImg() {
		AnalysisRotationImage.dealAnalysisRotationImage(context);
		HashMap<Integer, TextSliderView> mapTemp = new HashMap<Integer, TextSliderView>();
		if (!list.equals(AnalysisRotationImage.getImageid())) {
			ssv.removeAllSliders();
			list.clear();
			for (int i : AnalysisRotationImage.getImageid()) {
				TextSliderView textSliderView = new TextSliderView(context);
				mapTemp.put(i, textSliderView);
				list.add(i);
			}
		}
		for (int i : mapTemp.keySet()) {
			mapTemp.get(i)
					.description(AnalysisRotationImage.getImagename().get(i))
					.image(AnalysisRotationImage.getImageurl().get(i))
					.setOnSliderClickListener(this);
			mapTemp.get(i).getBundle().putInt("extra", i);
			ssv.addSlider(mapTemp.get(i));
		}
		ssv.setPresetTransformer(SliderLayout.Transformer.Accordion);
		ssv.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		ssv.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		ssv.setDuration(3000);
	}

	/**
	 * Shows the content when bean_Home has at least one category: it notifies the adapter and
	 * gives the grid container 20-pixel margins on the left, top and right. Otherwise it keeps the
	 * loading panel, with tip as its message, which doubles as the retry prompt.
	 */
	public void checkdata(String tip) {
		if (bean_Home.getList().size() > 0) {
			adapter.notifyDataSetChanged();
			LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgvwDimens.setMargins(20, 20, 20, 0);
			grideplace.setLayoutParams(imgvwDimens);
			loadPage.setVisibility(View.GONE);
			contentPage.setVisibility(View.VISIBLE);
		} else {
			tiptext.setText(tip);
			loadPage.setVisibility(View.VISIBLE);
			contentPage.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the current panel state before requesting data, and passes mHandler so the reply can
	 * come back to handleMessage.
	 */
	public void loadData() {
		checkdata("正在加载数据,请稍后...");
		PackedUtil.getHomeData(context, mHandler);
	}

	/**
	 * Loads the three stored banner URLs with the home banner display options; setADImage2 does
	 * the same for the second layout's views.
	 */
	public void setADImage() {
		String urltwo = OperationUtil.getADTwoPath(context);
		String urlthree = OperationUtil.getADThreePath(context);
		String urlfour = OperationUtil.getADFourPath(context);
		OperationImage.getImageLoader().displayImage(urltwo, ad_two,
				OperationImage.getHomeADOptions());
		OperationImage.getImageLoader().displayImage(urlthree, ad_three,
				OperationImage.getHomeADOptions());
		OperationImage.getImageLoader().displayImage(urlfour, ad_four,
				OperationImage.getHomeADOptions());
	}

	public void setADImage2() {
		String urltwo = OperationUtil.getADTwoPath(context);
		String urlthree = OperationUtil.getADThreePath(context);
		String urlfour = OperationUtil.getADFourPath(context);
		OperationImage.getImageLoader().displayImage(urltwo, ad_five,
				OperationImage.getHomeADOptions());
		OperationImage.getImageLoader().displayImage(urlthree, ad_six,
				OperationImage.getHomeADOptions());
		OperationImage.getImageLoader().displayImage(urlfour, ad_seven,
				OperationImage.getHomeADOptions());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each banner pair opens Activity_AD with tag 2, 3 or 4, matching the ADTwo, ADThree
			// or ADFour path it shows, so both layouts lead to the same pages.
			if (v == ad_two || v == ad_five) {
				Intent ad_intent = new Intent(context, Activity_AD.class);
				Bundle ad_bundle = new Bundle();
				ad_bundle.putInt("tag", 2);
				ad_intent.putExtras(ad_bundle);
				startActivity(ad_intent);

			} else if (v == ad_three || v == ad_six) {
				Intent ad_intent = new Intent(context, Activity_AD.class);
				Bundle ad_bundle = new Bundle();
				ad_bundle.putInt("tag", 3);
				ad_intent.putExtras(ad_bundle);
				startActivity(ad_intent);
			} else if (v == ad_four || v == ad_seven) {
				Intent ad_intent = new Intent(context, Activity_AD.class);
				Bundle ad_bundle = new Bundle();
				ad_bundle.putInt("tag", 4);
				ad_intent.putExtras(ad_bundle);
				startActivity(ad_intent);
			} else if (v == loadPage) {
				loadData();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity_Main.setTitle();
		MobclickAgent.onPageStart("Tab_Home"); // 统计页面
	}

	/**
	 * Pairs with onPageStart in onResume, so the analytics page timing covers only the time this
	 * tab is shown.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tab_Home");
	}

	/**
	 * Runs the update check at most once per calendar day. The stored date is compared with today
	 * as yyyy-MM-dd and replaced before the update agent is called. With the auto popup off, the
	 * listener shows the dialog itself on status 0 and records that a newer version exists, and
	 * status 1 records that none exists. Other statuses leave the flag as it was. Tab_My reads
	 * this flag for its badge.
	 */
	public void updatesoft() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String time = df.format(new Date());
		if (!OperationUtil.getupdateTime(context).equals(time)) {
			OperationUtil.setupdateTime(context, time);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(context);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent
					.setUpdateListener(new UmengUpdateListener() {
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0:
								UmengUpdateAgent.showUpdateDialog(context,
										updateInfo);
								OperationUtil.setISNewVersion(context, true);
								break;
							case 1:
								OperationUtil.setISNewVersion(context, false);
								break;
							default:
								break;
							}
						}
					});
		}

	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes bean_Home.getList() to get the category id, and the name is looked
			// up by that id, not by position; e.g. list [12, 7] and a tap on position 1 gives
			// category_id 7 and the name mapped to 7.
			Intent intent = new Intent();
			intent.setClass(context, Activity_CategoryList.class);
			Bundle bundle = new Bundle();
			bundle.putInt("category_id", bean_Home.getList().get(position));
			bundle.putString(
					"category_name",
					bean_Home.getGoodsname().get(
							bean_Home.getList().get(position)));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// INITIALIZE carries the JSON reply in msg.obj. On success bean_Home is rebuilt from
			// it, and the layout choice and banners are applied again before checkdata shows the
			// grid.
			if (msg.what == ORDER.INITIALIZE) {
				JSONObject response = (JSONObject) msg.obj;
				try {
					if (response.getBoolean("success")) {
						bean_Home.clearData();
						bean_Home = OperationAccount.homeData(context, response);
						if (OperationUtil.getHomeLayou(context).equals("1")) {
							// 显示布局1
							setADImage();
							layout_one.setVisibility(View.VISIBLE);
							layout_two.setVisibility(View.GONE);
						} else if (OperationUtil.getHomeLayou(context).equals(
								"2")) {
							// 显示布局2
							setADImage2();
							layout_two.setVisibility(View.VISIBLE);
							layout_one.setVisibility(View.GONE);
						}
						checkdata("轻触此处重新加载");
						setADImage();
						// A differing area version starts an area refresh through PackedUtil,
						// again with mHandler.
						if (!bean_Home.getAreaVersion().equals(
								OperationUtil.getAreaVersion(context))) {
							PackedUtil.updateArea(context, mHandler);
						}
						loadImg();

					} else {
						checkdata("轻触此处重新加载");
						OperationUtil.setToast(context,
								response.getString("emsg"));
					}
				} catch (Exception e) {
					// Any exception, such as a missing key or a null msg.obj, falls back to the
					// retry panel.
					checkdata("轻触此处重新加载");
				}
				// Set again whether the reply succeeded or failed.
				flagload = true;

			} else if (msg.what == 1) {
				// Message 1 is posted by the worker thread once the stored data is read.
				loadData();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads straight from the enclosing bean_Home, so notifyDataSetChanged in checkdata picks up a
	 * replaced object; getItem and getItemId return the position itself.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return bean_Home.getList().size();
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// Each cell is inflated once and its views cached in a ViewHolder tag, which recycled
			// cells reuse.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.grid_shap, null);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.text = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Same position-to-id lookup as the item click listener.
			int id = bean_Home.getList().get(position);
			String ImageURL = bean_Home.getGoodsimg().get(id);
			OperationImage.getImageLoader().displayImage(ImageURL,
					holder.image, OperationImage.getFirstCategorOptions());
			holder.text.setText(bean_Home.getGoodsname().get(id));
			return view;
		}
	}

	public final class ViewHolder {
		public ImageView image;
		private TextView text;
	}

	/**
	 * Looks up the link for the slide's id stored under "extra"; a value of "0" means no link. Any
	 * other link opens Activity_Message with the stored user phone and token appended as userid
	 * and token query parameters.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		String url = AnalysisRotationImage.getOimageurl().get(
				slider.getBundle().get("extra"));
		if (!url.equals("0")) {
			Intent intent = new Intent(context, Activity_Message.class);
			Bundle bundle = new Bundle();
			bundle.putString("webaddr",
					url + "?userid=" + OperationUtil.getUserTel(context)
							+ "&token=" + OperationUtil.getToken(context));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
