/*
 * Lets the user review a recorded voice order, play it back and submit it for delivery to the
 * current default address. The file path and duration come from the starting Intent. Submitting
 * checks the service hours and asks for confirmation outside them. It then shows a loading dialog
 * and requests an upload token, which reaches mHandler. sendSound uploads the file under a
 * generated key and, when the upload succeeds, posts the order on a worker thread with the address
 * id, the address text, the key and the duration. Leaving by the back button, the cancel button or
 * the back key always goes through a confirmation dialog.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticTouchListener;
import com.norteren.custom.PrivateMyDialog;
import com.norteren.http.DOPost;
import com.norteren.http.ORDER;
import com.norteren.module.order.Activity_AddressList;
import com.norteren.module.order.Activity_OrderComplete;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_SendSound extends Activity{
	
	private Context context;
	
	/**
	 * Length of the recording in seconds, read from the "time" extra; it is shown as the number
	 * followed by 秒 and sent with the order as a string.
	 */
	private int time;
	/**
	 * Local audio file used both for playback and as the upload source in sendSound.
	 */
	private String path;
	
	/**
	 * True while the button shows the pause image; it is reset on completion or on a second press.
	 */
	private boolean playState = false;
	
	private TextView titleText;
	private RelativeLayout backBtn;
	
	private TextView name;
	private TextView tel;
	private TextView address;
	
	private TextView dp;
	
	private Button submitbtn;
	private Button cancel_btn;
	private Button play_btn;
	private TextView othertv;
	
	/**
	 * At most one player is kept; the previous one is released before a new one is created, and
	 * again in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v == backBtn){
				setDialog();
			}else if(v==cancel_btn){
				setDialog();
			}else if(v==submitbtn){
				// Both branches end in the same loading dialog and token request; outside service
				// hours there is only an extra confirmation step.
				if(OperationUtil.checkTime(context)){
					Dialog dlg = PrivateMyDialog.createLoadingDialog(context, "正在下单...");
					dlg.show();
					PackedUtil.getUploadToken(context, mHandler);
				}else{
					CustomDialog.Builder builder = new CustomDialog.Builder(context);
					// Dashes become colons and the first five characters are kept, for example
					// "08-30-00" becomes "08:30"; a string shorter than five characters throws.
					String starttime = OperationUtil.getStartTime(context).replaceAll("-", ":").substring(0, 5);
					String endtime = OperationUtil.getEndTime(context).replaceAll("-", ":").substring(0, 5);
					builder.setMessage("服务时间："+starttime+" 至 "+endtime+" \n您的订单将会明日送到，是否继续下单？");
					builder.setPositiveButton("下单", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							Dialog dlg = PrivateMyDialog.createLoadingDialog(context, "正在下单...");
							dlg.show();
							PackedUtil.getUploadToken(context, mHandler);
						}
					});
					builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}else if(v ==othertv){
				// When the user returns, onResume reads bean_DefaultAddress again, so an address
				// chosen there shows up here.
				Intent intent = new Intent(context,Activity_AddressList.class);
				Bundle bl = new Bundle();
				bl.putInt("tag", 2);
				intent.putExtras(bl);
				startActivity(intent);
			}else if(v ==play_btn){
				if(!playState){
					// 上一次播放的播放器先释放
					if(mediaPlayer != null){
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					try {
						File file = new File(path);
						FileInputStream fis = new FileInputStream(file);  
						// The descriptor can be closed once setDataSource returns, which is why
						// fis is closed before prepare.
						mediaPlayer.setDataSource(fis.getFD());
						fis.close();
						mediaPlayer.prepare();
						mediaPlayer.start();
						play_btn.setBackgroundResource(R.drawable.pause_btn);
						playState = true;
						// Resets the button only if playState is still true, so a press that
						// already stopped playback is not undone.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								if(playState){
									play_btn.setBackgroundResource(R.drawable.play_btn);
									playState = false;
								}
							}
						});
					} catch (IllegalArgumentException e) {
						// On any failure playState stays false, so the next press retries with a
						// fresh player.
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) { 
						e.printStackTrace();
					}
				}else{
					// The player is stopped but not released here; the next play press or
					// onDestroy releases it.
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
						playState = false;
					}else{
						playState = false;
					}
					play_btn.setBackgroundResource(R.drawable.play_btn);
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		name.setText(JKApplication.bean_DefaultAddress.getName());
		tel.setText(JKApplication.bean_DefaultAddress.getTel());
		// A regional value of "-" drops the regional and community parts of the address; sendSound
		// builds the same text, and the two must stay in step.
		if(JKApplication.bean_DefaultAddress.getRegional().equals("-")){
			address.setText(JKApplication.bean_DefaultAddress.getProvinces()+JKApplication.bean_DefaultAddress.getCounties()+JKApplication.bean_DefaultAddress.getAddress());
		}else{
			address.setText(JKApplication.bean_DefaultAddress.getProvinces()+JKApplication.bean_DefaultAddress.getCounties()+JKApplication.bean_DefaultAddress.getRegional()+JKApplication.bean_DefaultAddress.getCommunity()+JKApplication.bean_DefaultAddress.getAddress());
		}
		MobclickAgent.onPageStart("Activity_SendSound");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_SendSound");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		View view = getLayoutInflater().inflate(R.layout.activity_sendsound,null);
		view.setOnTouchListener(new ElasticTouchListener()); 
		setContentView(view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		context=this;
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		time = bl.getInt("time");
		path = bl.getString("path");
		TextView timetext = (TextView)findViewById(R.id.timetext);
		timetext.setText(time+"秒");
		othertv = (TextView)findViewById(R.id.othertv);
		othertv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		othertv.setOnClickListener(onClickListener);
		
		play_btn = (Button)findViewById(R.id.play_btn);
		play_btn.setOnClickListener(onClickListener);
		submitbtn = (Button)findViewById(R.id.submitbtn);
		submitbtn.setOnClickListener(onClickListener);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(onClickListener);
		name = (TextView)findViewById(R.id.name);
		tel = (TextView)findViewById(R.id.tel);
		address = (TextView)findViewById(R.id.address);
		dp = (TextView)findViewById(R.id.dp);
		// A price or range of "0" means free delivery; otherwise, for example, low price 20, range
		// 50 and price 5 give "20元起送，满50元免费配送，低于50元收取5元配送费".
		if(OperationUtil.getDeliveryprice(context).equals("0")){//免费配送
			dp.setText(OperationUtil.getLowPrice(context)+"元起送，免配送费");
		}else{
			if(OperationUtil.getDeliveryrange(context).equals("0")){//免费配送
					dp.setText(OperationUtil.getLowPrice(context)+"元起送，免配送费");
			}else{
					dp.setText(OperationUtil.getLowPrice(context)+"元起送，"+"满"+OperationUtil.getDeliveryrange(context)+"元免费配送，"+"低于"+OperationUtil.getDeliveryrange(context)+"元收取"+OperationUtil.getDeliveryprice(context)+"元配送费");
			}
		}
		titleInit();
	}
	
	public void titleInit(){
		titleText = (TextView)findViewById(R.id.titletext);
		backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(onClickListener);
		titleText.setText("语音下单");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super swallows the back key, so leaving depends on the
		// confirmation dialog.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared by the back button, the cancel button and the back key; on confirm it stops playback
	 * and finishes, and release is left to onDestroy.
	 */
	public void setDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(context); 
		builder.setMessage("是否取消语音订单？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				}
				dialog.dismiss();
				Activity_SendSound.this.finish();
			}
		});
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	 /**
	  * Handles the GET_UPLOADTOKEN reply; on success it passes "uptoken" to sendSound and leaves
	  * the loading dialog open until the upload and order complete.
	  */
	 Handler mHandler = new Handler(){
		 public void handleMessage(Message msg) {
			if(msg.what==ORDER.GET_UPLOADTOKEN){
			    JSONObject response = (JSONObject)msg.obj;
	    			try { 
						if(response.getBoolean("success")){
				    		String uploadtoken=response.getString("uptoken");
				    		sendSound(uploadtoken); 
						}else{
							PrivateMyDialog.closeDialog();
							OperationUtil.setToast(context,response.getString("emsg"));
						}
					} catch (Exception e) {
						PrivateMyDialog.closeDialog();
						// Reading "emsg" can fail too, for example when the response lacks it, so
						// it has its own catch.
						try {
							OperationUtil.setToast(context,response.getString("emsg"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					} 
		    	}
			super.handleMessage(msg);
		 }
	};
	
	/************************************************
	 * 发送语音订单
	 ***********************************************/
	private String key;
	public void sendSound(String token){
		// Address id, an underscore and the current milliseconds, for example id 12 at 1000 ms
		// gives "12_1000.amr"; it is kept in a field so the worker thread below can send it.
		key = JKApplication.bean_DefaultAddress.getId()+"_"+System.currentTimeMillis()+".amr";
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(new File(path), key, token,
        		new UpCompletionHandler() {
					public void complete(String arg0, ResponseInfo info,
							JSONObject arg2) {
						Log.i("qiniu", info.toString());
						// If the upload fails, no order is posted; only the dialog is closed and a
						// failure toast shown.
						if (info.isOK()) {
							String ad;
							if(JKApplication.bean_DefaultAddress.getRegional().equals("-")){
								ad = JKApplication.bean_DefaultAddress.getProvinces()+JKApplication.bean_DefaultAddress.getCounties()+JKApplication.bean_DefaultAddress.getAddress();
							}else{
								ad = JKApplication.bean_DefaultAddress.getProvinces()+JKApplication.bean_DefaultAddress.getCounties()+JKApplication.bean_DefaultAddress.getRegional()+JKApplication.bean_DefaultAddress.getCommunity()+JKApplication.bean_DefaultAddress.getAddress();
							}
							// A final copy is needed for the anonymous Thread to capture it.
							final String str = ad;
							new Thread(){
								public void run() {
									// The blocking order post runs on its own thread with a
									// prepared Looper. As in registration, quitSafely before
									// loop() lets the thread end right after the work.
									Looper.prepare();
									String result=DOPost.doPostSubmitQTOrder(context, JKApplication.bean_DefaultAddress.getId()+"", str, key,time+"");
					    			try {
										JSONObject response =new JSONObject(result);
										// The dialog is closed before checking success, so both
										// outcomes dismiss it once the reply parses.
										PrivateMyDialog.closeDialog(); 
										if(response.getBoolean("success")){
											OperationUtil.setToast(context,response.getString("emsg"));
											Intent intent = new Intent(context,Activity_OrderComplete.class);
							               	startActivity(intent);
							               	// The order-complete screen is started before this one
							               	// finishes, so the user lands there rather than on the
							               	// previous screen.
							               	Activity_SendSound.this.finish();
										}else{
											OperationUtil.setToast(context,response.getString("emsg"));
										}
									} catch (Exception e) {  
										e.printStackTrace();
									}  
					    			Looper.myLooper().quitSafely();
					    			Looper.loop();
								};
							}.start();
						} else {
							PrivateMyDialog.closeDialog();
							OperationUtil.setToast(context,"下单失败");
						}
					}
				}, null);
	}
}
