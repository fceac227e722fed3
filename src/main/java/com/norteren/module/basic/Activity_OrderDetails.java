/*
 * Shows one order's details, partly from the intent extras and partly from a server reply.
 * onCreate sets up the title bar and scroll view, then init reads the extras, fills the header
 * fields and shows one of three sections chosen by ordertype: "0" a goods list, "1" a voice clip
 * with a play button, "2" a text note. loadData shows the loading page and passes mHandler to
 * PackedUtil.getOrderDetails. The handler's QUERY_ORDERBY_ID branch fills bean_OrderDetails, the
 * active section and the contact fields, then shows the content or error page. The play button,
 * playvoice, stopVoice and message 1 share playState and mediaPlayer.
 */
package com.norteren.module.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_OrderDetails;
import com.norteren.custom.ElasticScrollView;
import com.norteren.custom.MyListView;
import com.norteren.http.ORDER;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_OrderDetails extends Activity{
	
	private Context context;

	// 标题栏定义内容
	private ImageView logeView;
	private TextView titleText;
	private TextView useText;
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;
	
	private RelativeLayout contentPage;
	private RelativeLayout loadPage;
	private RelativeLayout errorPage;
	private RelativeLayout notlayout;
	private ImageView loadimage;

	private TextView nameView;
	private TextView telView;
	private TextView addressView;
	private MyListView listView;
	
	private String num;
	private String time;
	/**
	 * Order status from the extras: 0 is waiting to be accepted, 1 in delivery, 2 completed, 3
	 * closed; init shows the matching label, and any other value leaves the label unset.
	 */
	private int state;
	private String price;
	private String orderid;
	/**
	 * "0" is a goods order, "1" a voice order, "2" a text order. It picks the visible section in
	 * init and the parsing branch in mHandler.
	 */
	private String ordertype;
	private String iftime;
	private String youfei;

	private LinearLayout layout_text;
	private LinearLayout layout_num;
	private RelativeLayout layout_sound;
	private ItemAdapter itemAdapter;
	
	private Button play_btn;
	private TextView timetext;
	private TextView ordercontent;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private MediaPlayer mediaPlayer;
	/**
	 * True from the tap that starts loading until playback completes, fails, or is stopped by
	 * stopVoice; onClick reads it to decide between starting and stopping.
	 */
	private boolean playState;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_OrderDetails"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_OrderDetails"); 
		MobclickAgent.onPause(this);
		// Stops the clip when the page leaves the foreground, so audio does not keep playing
		// behind another screen.
		stopVoice();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 自定义标题栏
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_orderdetails);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);

		context = this;
		// 推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		// 初始化标题栏
		logeView = (ImageView) findViewById(R.id.logoView);
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		
		// 添加监听器
		backBtn.setOnClickListener(onClickListener);

		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		titleText.setText("订单详情");

		nameView = (TextView) findViewById(R.id.name);
		telView = (TextView) findViewById(R.id.tel);
		addressView = (TextView) findViewById(R.id.address);
		// 弹性滚动控件
		ElasticScrollView scrollView = (ElasticScrollView) findViewById(R.id.scrollview);
		scrollView.smoothScrollTo(0, 20);
		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists from API 9, so
		// older devices skip the call.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}

		// init must run before loadData, because the request sends orderid, iftime and ordertype,
		// which only init reads from the extras.
		init();
		
		loadPage = (RelativeLayout) findViewById(R.id.loadlayout);
		notlayout = (RelativeLayout) findViewById(R.id.notlayout);
		errorPage = (RelativeLayout) findViewById(R.id.errorlayout);
		contentPage = (RelativeLayout) findViewById(R.id.contentlayout);
		
		loadimage = (ImageView) findViewById(R.id.loadimage);
		
		errorPage.setOnClickListener(onClickListener);

		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage,
				1);
	
		loadData();
	}
	
	/**
	 * Also called when the error page is tapped, so a failed load can be retried; each call shows
	 * the loading page again first.
	 */
	public void loadData(){
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage,
				1);
		PackedUtil.getOrderDetails(context, mHandler, orderid, iftime, ordertype);
	}
	
	public void init(){
		Intent intent = getIntent();
		// All of these keys are expected. price and youfei must parse as floats, and ordertype
		// must be non-null, or init throws before any section is shown.
		Bundle bl = intent.getExtras();
		num = bl.getString("num");
		time = bl.getString("time");
		state = bl.getInt("state");
		price = bl.getString("price");
		orderid = bl.getString("orderid");
		ordertype = bl.getString("ordertype");
		iftime = bl.getString("iftime");
		youfei = bl.getString("youfei");
		
		TextView tnum = (TextView) findViewById(R.id.num);
		TextView ttime = (TextView) findViewById(R.id.time);
		TextView tstate = (TextView) findViewById(R.id.state);
		TextView tprice = (TextView) findViewById(R.id.price);
		TextView torderid = (TextView) findViewById(R.id.orderid);
		
		tnum.setText(num);
		ttime.setText(time);
		
		layout_text = (LinearLayout) findViewById(R.id.layout_text);
		layout_num = (LinearLayout) findViewById(R.id.layout_num);
		layout_sound = (RelativeLayout) findViewById(R.id.layout_sound);
		
		// Goods price plus delivery fee, e.g. price "12.5" and youfei "8" give 20.5f and the
		// string "20.5", which is then formatted by OperationUtil.getPrice.
		String allprice = String.valueOf(Float.parseFloat(price) + Float.parseFloat(youfei));
		
		// Only the section for this ordertype is made visible. Goods orders always show the total;
		// voice and text orders show it only when state is 2 and otherwise show "暂无". An unknown
		// ordertype shows no section and leaves the price empty.
		if (ordertype.equals("0")) {
			listView = (MyListView) findViewById(R.id.list);
			itemAdapter = new ItemAdapter();
			listView.setAdapter(itemAdapter);
			listView.setFocusable(false);
			listView.setVisibility(View.VISIBLE);
			layout_num.setVisibility(View.VISIBLE);
			tprice.setText("¥ " + OperationUtil.getPrice(allprice) + "  (含快递费" + youfei  + "元)");
		} else if(ordertype.equals("1")){
			// play_btn is assigned only here, so stopVoice and message 1, which both change its
			// icon, only run meaningfully for voice orders.
			play_btn = (Button) findViewById(R.id.play_btn);
			play_btn.setOnClickListener(onClickListener);
			timetext = (TextView) findViewById(R.id.timetext);
			layout_sound.setVisibility(View.VISIBLE);
			if (state == 2) {
				tprice.setText("¥ " + OperationUtil.getPrice(allprice) + "  (含快递费" + youfei  + "元)");
			}else{
				tprice.setText("暂无");
			}
		} else if(ordertype.equals("2")){
			ordercontent = (TextView) findViewById(R.id.ordercontent);
			layout_text.setVisibility(View.VISIBLE);
			if (state == 2) {
				tprice.setText("¥ " + OperationUtil.getPrice(allprice) + "  (含快递费" + youfei  + "元)");
			}else{
				tprice.setText("暂无");
			}
		}
		
		if (state == 0) {
			tstate.setText("等待接单");
		} else if(state == 1){
			tstate.setText("正在配送");
		}else if(state == 2){
			tstate.setText("已经完成");
		}else if(state == 3){
			tstate.setText("订单关闭");
		}
		
		torderid.setText(orderid);
		
		// One placeholder image covers loading, an empty URI and failure; thumbnails are cached in
		// memory and on disk for reuse by the list rows.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goodssmall_error)
				.showImageForEmptyUri(R.drawable.goodssmall_error)
				.showImageOnFail(R.drawable.goodssmall_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}
	/**
	 * prepare() blocks until the audio loads, so this is started from a new thread. playState is
	 * already true while the audio loads; on any caught exception message 1 resets it and the
	 * button. Each call makes a new MediaPlayer.
	 */
	public void playvoice(String url){
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			// 播放
			mediaPlayer.start();
			playState = true;
			 // 设置音频播放完成的监听
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Only a playback still marked as active sends message 1 to restore the play
					// icon.
					if (playState) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// The error is reported through mHandler so the button and playState are reset on the
			// thread that created mHandler, the UI thread, rather than on the loading thread.
			mHandler.sendEmptyMessage(1);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(1);
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(1);
		}
	}
	public void stopVoice(){
		// mediaPlayer stays null until the first play, so nothing happens on pages that never
		// played. The icon is reset whether or not audio was still playing.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				// 停止播放
				mediaPlayer.stop();
				playState = false;
			}else{
				playState = false;
			}
			play_btn.setBackgroundResource(R.drawable.play_btn);
		}
	}
	
	// OnClickListener
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves the back button, the error page and the play button, told
				// apart by view identity.
				if (v == backBtn) {
					finish();
				} else if (v == errorPage) {
					loadData();
				} else if (v == play_btn) {
					// playState picks the action: false starts loading and playing, true stops
					// what plays. It and the pause icon are set before the audio loads, and a tap
					// while it loads does nothing, so no second player is started.
					if (!playState) {
						playState = true;
						OperationUtil.setToast(context, "正在加载语音消息...");
						play_btn.setBackgroundResource(R.drawable.pause_btn);
						new Thread(){
							public void run() {
								playvoice(bean_OrderDetails.getUrl());
							};
						}.start();
					}else if (mediaPlayer != null && mediaPlayer.isPlaying()){
						stopVoice();
					}
				} 
			}
		};
		
		Handler mHandler = new Handler() {
			// Message 1 comes from playvoice and restores the idle play state. QUERY_ORDERBY_ID
			// carries the order reply as a JSONObject. A missing key throws, which is caught and
			// printed, and the page switch at the end of the branch is then skipped.
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					play_btn.setBackgroundResource(R.drawable.play_btn);
					playState = false;
				} else if(msg.what == ORDER.QUERY_ORDERBY_ID){
					JSONObject response = (JSONObject) msg.obj;
					try {
						// On failure the error page is shown, so a tap can retry, and the server's
						// emsg is shown as a toast.
						if (response.getBoolean("success")) {
							JSONObject info = response.getJSONObject("info");
							bean_OrderDetails.setName(info.getString("name"));
							bean_OrderDetails.setTel(info.getString("tel"));
							bean_OrderDetails.setAddress(info.getString("address"));
							
							//0码单 1语音 2简文
							if (ordertype.equals("0")) {
								// Each goods entry is keyed by its id: the list keeps row order
								// and the maps hold image, name, count and price. A repeated id
								// adds a second row, while the maps keep the later entry's values.
								JSONArray jsonArr = response.getJSONArray("data");
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject json = jsonArr.getJSONObject(i);
									int goods_id = json.getInt("id");
									bean_OrderDetails.getList().add(goods_id);
									bean_OrderDetails.getMapImg().put(goods_id, json.getString("imgpath"));
									bean_OrderDetails.getMapName().put(goods_id, json.getString("goodsname"));
									bean_OrderDetails.getMapNum().put(goods_id, json.getInt("goodsnum"));
									bean_OrderDetails.getMapPrice().put(goods_id, json.getString("goodsprice"));
									itemAdapter.notifyDataSetChanged();
									if (bean_OrderDetails.getList().size() <= 0) {
										contentPage.setVisibility(View.GONE);
										notlayout.setVisibility(View.VISIBLE);
									}
								}
							}else if(ordertype.equals("1") || ordertype.equals("2")){
								// Voice and text orders share one reply shape: both read qturl,
								// voicelength and content, but only the view for the current type
								// is updated. For example, voicelength "15" shows "15秒".
								JSONObject json = response.getJSONObject("data");
								bean_OrderDetails.setUrl(json.getString("qturl"));
								bean_OrderDetails.setTime(json.getString("voicelength"));
								bean_OrderDetails.setContent(json.getString("content"));
								if (ordertype.equals("1")) {
									timetext.setText(json.getString("voicelength") + "秒");
								}else if(ordertype.equals("2")){
									ordercontent.setText(json.getString("content"));
								}
							}
							
							nameView.setText(bean_OrderDetails.getName());
							telView.setText(bean_OrderDetails.getTel());
							addressView.setText(bean_OrderDetails.getAddress());
							
							OperationPage.setContent(loadimage, contentPage, loadPage, errorPage);
						}else{
							OperationPage.setErrorPage(loadimage, contentPage, loadPage, errorPage, 1);
							OperationUtil.setToast(context, response.getString("emsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Holds the parsed reply. ItemAdapter reads its rows from it, and the play button reads
		 * the voice URL from it.
		 */
		private Bean_OrderDetails bean_OrderDetails = new Bean_OrderDetails();
	
	/**
	 * Rows come from bean_OrderDetails.getList(); getItem and getItemId both return the position
	 * itself.
	 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bean_OrderDetails.getList().size();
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
			View view = convertView;
			ViewHolder holder;
			// Rows are inflated once and then reused through the tag, so each lookup is done only
			// per new view.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_submitorder, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.price = (TextView) view.findViewById(R.id.price);
				holder.num = (TextView) view.findViewById(R.id.num);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			Integer goods_id = bean_OrderDetails.getList().get(position);
			
			String goods_name = bean_OrderDetails.getMapName().get(goods_id);
			String goods_price = bean_OrderDetails.getMapPrice().get(goods_id);
			int goods_num = bean_OrderDetails.getMapNum().get(goods_id);
			
			holder.name.setText(goods_name);
			holder.price.setText("¥ " + OperationUtil.getPrice(goods_price));
			holder.num.setText("数量：" + goods_num);
			
			String ImageURL = bean_OrderDetails.getMapImg().get(goods_id);
			// Builds the thumbnail URL by putting "_160" before the last four characters, e.g.
			// "a/b.jpg" becomes "a/b_160.jpg"; the path must be at least four characters long.
			String suffix = ImageURL.substring(ImageURL.length() - 4);
			ImageURL = ImageURL.substring(0, ImageURL.length() - 4);
			ImageURL += "_160" + suffix;
			imageLoader.displayImage(ImageURL, holder.image, options);
			
			return view;
		}
	}

	/**
	 * Caches a row's views so getView avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		TextView name;
		TextView price;
		TextView num;
		ImageView image;
	}
}
