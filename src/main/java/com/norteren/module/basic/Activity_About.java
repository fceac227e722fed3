/*
 * Shows an about screen whose rows either place a phone call after a confirm dialog, open the
 * terms page in Activity_Message, or run a Umeng update check. One shared click listener handles
 * every tap, including the title bar's back button, by comparing the clicked view with the stored
 * fields. The update check saves its result through OperationUtil, and onResume reads it back to
 * show or hide the new-version badge. Because of that, the badge still reflects the last result
 * after the user leaves and returns.
 */
package com.norteren.module.basic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticTouchListener;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/***
 *
 * 关于我们
 *
 */

public class Activity_About extends Activity{
	private Context context;                   //上下文
	private RelativeLayout ver_layout;   		//检测新版本
	private RelativeLayout protocol_layout;   	//使用条款及隐私权规定
	private RelativeLayout tel_layout;   		//拨打电话

	private RelativeLayout backBtn;   		//点击返回
	private RelativeLayout useBtn;   		//使用说明

	private ImageView logeView;          	//返回后导航栏上的Logo
	private TextView titleText;   		//标题栏
	private TextView useText;    		//使用说明文字
	private ImageView ishasnewversion;			//是否存在新版本

	@Override
	public void onResume() {
		super.onResume();
		// ishasnewversion is found in onCreate, which runs before the first onResume, so it is
		// non-null here. Reading the stored flag on every resume lets a result saved by the update
		// listener show up after the user comes back.
		if(OperationUtil.getISNewVersion(context)){
			ishasnewversion.setVisibility(View.VISIBLE);
		}else{
			ishasnewversion.setVisibility(View.GONE);
		}
		// Umeng page and session tracking started here are closed in onPause, and the page name
		// must be identical in both places.
		MobclickAgent.onPageStart("Activity_About");
		MobclickAgent.onResume(this);
	}
	@Override
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPageEnd("Activity_About");
   	   	MobclickAgent.onPause(this);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView or the platform throws.
        // setFeatureInt then applies the custom title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        View container=getLayoutInflater().inflate(R.layout.activity_about, null);  
        ElasticTouchListener etl = new ElasticTouchListener();
        container.setOnTouchListener(etl); 
        setContentView(container);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
        JKApplication.getInstance().addActivity(this);
        context = this;
        PushAgent.getInstance(this).onAppStart();
        
        ishasnewversion = (ImageView)findViewById(R.id.ishasnewversion);
        
        ver_layout = (RelativeLayout)findViewById(R.id.ver_layout);
        protocol_layout = (RelativeLayout)findViewById(R.id.protocol_layout);
        tel_layout = (RelativeLayout)findViewById(R.id.tel_layout);
       
        ver_layout.setOnClickListener(onClickListener);
        protocol_layout.setOnClickListener(onClickListener);
        tel_layout.setOnClickListener(onClickListener);
		titleInit();
	}
	/**
	 * This field initializer runs before onCreate, so the listener already exists when the rows
	 * are wired. It matches views by reference, so each field must hold the exact view that was
	 * given this listener.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == tel_layout) {
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setMessage("服务热线：400-000-0000");
				builder.setPositiveButton("拨打", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    	// ACTION_CALL dials at once without the dialer's own confirm step, which
                    	// is why the dialog asks first. It needs the CALL_PHONE permission, or
                    	// startActivity throws a SecurityException.
                    	Intent intents = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));  
						context.startActivity(intents);
                    }
                });
                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                });
                builder.create().show();
			}
			else if (v == protocol_layout) {
				Intent getIntent = new Intent(context, Activity_Message.class);
				Bundle bundle = new Bundle();
				// The page address travels in a Bundle under the key "webaddr", and the receiving
				// activity must read that same key.
				String webaddr = "http://www.appvendor.example/protocol/index.htm";
				bundle.putString("webaddr", webaddr);
				getIntent.putExtras(bundle);
				startActivity(getIntent);
			}else if (v == ver_layout) {
				// The check is allowed on mobile data as well as Wi-Fi. With auto popup off the
				// library shows no dialog of its own, so case 0 calls showUpdateDialog itself.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(context);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
						// Only statuses 0, 1 and 3 are handled. Any other status leaves the badge
						// and the stored flag unchanged and shows nothing.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(context, updateInfo);
							OperationUtil.setISNewVersion(context, true);
							ishasnewversion.setVisibility(View.VISIBLE);
							break;
						case 1: // has no update
							OperationUtil.setToast(context,"当前已是最新版.");
							OperationUtil.setISNewVersion(context, false);
							ishasnewversion.setVisibility(View.GONE);
							break;
						case 3: // time out
							OperationUtil.setToast(context,"连接超时，请稍候重试");
							break;
						default:
							break;
						}
					}
				});
				OperationUtil.setToast(context,"正在检测版本...");
			}else if (v == backBtn) {
				finish();
			}
		}
	};
	/**
	 * Must run after setContentView and setFeatureInt so findViewById can resolve the title views.
	 * It also assigns backBtn, which the shared listener compares against.
	 */
	public void titleInit(){  //title栏初始化
		logeView = (ImageView)findViewById(R.id.logoView);
		titleText = (TextView)findViewById(R.id.titletext);
		useText = (TextView)findViewById(R.id.usetext);
		backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		useBtn = (RelativeLayout)findViewById(R.id.useBtn);
		
		backBtn.setOnClickListener(onClickListener);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		
		titleText.setText("关于我们");
	}
}
