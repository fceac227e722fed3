/*
 * Confirmation screen titled as a successful order, offering two ways on. Tapping tomain starts
 * FragmentActivity_Main with CLEAR_TOP and SINGLE_TOP and an extra i of 0. Tapping toorder opens
 * FragmentActivity_OrderList and finishes this screen.
 */
package com.norteren.module.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticTouchListener;
import com.norteren.module.basic.FragmentActivity_OrderList;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class Activity_OrderComplete extends Activity {

	private TextView titleText;
	private TextView useText;
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;
	private Button tomain;
	private Button toorder;
	private Context context;
	private ImageView logeView;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_OrderComplete");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_OrderComplete");
		MobclickAgent.onPause(this);
	}	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		//页面
        View view=getLayoutInflater().inflate(R.layout.activity_ordercomplete, null);	//布局
        // Inflated by hand rather than by layout id so ElasticTouchListener can be attached to the
        // root view before it becomes the content.
        view.setOnTouchListener(new ElasticTouchListener());
        setContentView(view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);	//标题
       
        JKApplication.getInstance().addActivity(this);
        context=this;
    	PushAgent.getInstance(this).onAppStart();
    	init();
	}
    
    public void init(){
    	titleInit();
    	tomain=(Button)findViewById(R.id.tomain);
    	toorder=(Button)findViewById(R.id.toorder);
    	tomain.setOnClickListener(onClickListener);
    	toorder.setOnClickListener(onClickListener);
    	
    }
    /**
     * Only the title text is made visible and set; the back and use buttons are looked up but keep
     * the title layout's own visibility and get no listeners.
     */
    public void titleInit(){	//标题
        logeView=(ImageView)findViewById(R.id.logoView);
    	titleText=(TextView)findViewById(R.id.titletext);
    	useText=(TextView)findViewById(R.id.usetext);
    	backBtn=(RelativeLayout)findViewById(R.id.backBtn);
    	useBtn=(RelativeLayout)findViewById(R.id.useBtn);
    	titleText.setVisibility(View.VISIBLE);
    	titleText.setText("订单成功");
    }
    
    
    
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v==tomain) {
				Intent intent =new Intent(Activity_OrderComplete.this, FragmentActivity_Main.class);
				// CLEAR_TOP closes activities above an existing main instance, this screen
				// included, and SINGLE_TOP hands it this intent through onNewIntent instead of
				// recreating it; if none exists a new one starts.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bl=new Bundle();
				bl.putInt("i", 0);
				intent.putExtras(bl);
				startActivity(intent);
			}else if (v==toorder) {
				Intent intent =new Intent(Activity_OrderComplete.this, FragmentActivity_OrderList.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so back from the order list
				// skips it.
				finish();
			}
		}
	};
	
}
