/*
 * Shows a screen for placing an order as free text. The order text comes in as the "textorder"
 * intent extra, and the delivery fee rules and the current default address from
 * JKApplication.bean_DefaultAddress are shown alongside it. The submit button passes the address
 * id, the joined address string, the text and the delivery price to PackedUtil.submitQTOrder. The
 * reply comes back to mHandler, which opens the completion screen when the order succeeds. Both
 * the title back button and the hardware back key ask for confirmation before leaving.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticTouchListener;
import com.norteren.http.ORDER;
import com.norteren.module.order.Activity_AddressList;
import com.norteren.module.order.Activity_OrderComplete;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class Activity_SendText extends Activity {

	private Context context;
	private RelativeLayout backBtn;
	private Button submitbtn;
	/**
	 * The textorder field holds the view, while the local variable of the same name in onCreate
	 * holds the extra's string.
	 */
	private TextView titleText, name, tel, address, dp,textorder,othertv;
	private String path;
	/**
	 * Rebuilt in each onResume and sent with the order, so a submit always uses the address shown
	 * on screen.
	 */
	private String addstr;

	@Override
	public void onResume() {
		super.onResume();
		// The address is re-read on every resume, so changes made to the shared default address
		// while another screen was on top show up when this one returns.
		name.setText(JKApplication.bean_DefaultAddress.getName());
		tel.setText(JKApplication.bean_DefaultAddress.getTel());
		// A regional value of "-" means the regional and community parts are skipped. For example,
		// provinces "A", counties "B" and address "C" give "ABC".
		if (JKApplication.bean_DefaultAddress.getRegional().equals("-")) {
			addstr = JKApplication.bean_DefaultAddress.getProvinces()
					+ JKApplication.bean_DefaultAddress.getCounties()
					+ JKApplication.bean_DefaultAddress.getAddress();
		} else {
			addstr = JKApplication.bean_DefaultAddress.getProvinces()
					+ JKApplication.bean_DefaultAddress.getCounties()
					+ JKApplication.bean_DefaultAddress.getRegional()
					+ JKApplication.bean_DefaultAddress.getCommunity()
					+ JKApplication.bean_DefaultAddress.getAddress();
		}
		address.setText(addstr);
		// Paired with the onPageEnd/onPause calls in onPause for analytics page tracking.
		MobclickAgent.onPageStart("Activity_SendText");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_SendText");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, and setFeatureInt after it,
		// for the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		View v = getLayoutInflater()
				.inflate(R.layout.activity_sendtext, null);
		v.setOnTouchListener(new ElasticTouchListener());
		setContentView(v);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		context = this;
		PushAgent.getInstance(this).onAppStart();
		Intent i = getIntent();
		// The launching intent must carry extras; if there are none, getExtras returns null and
		// this line throws.
		String textorder = i.getExtras().getString("textorder");
		this.textorder=(TextView) findViewById(R.id.textorder);
		this.textorder.setText(textorder);
		othertv=(TextView)findViewById(R.id.othertv);
		othertv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		othertv.setOnClickListener(onClickListener);
		submitbtn = (Button) findViewById(R.id.submitbtn);
		submitbtn.setOnClickListener(onClickListener);
		name = (TextView) findViewById(R.id.name);
		tel = (TextView) findViewById(R.id.tel);
		address = (TextView) findViewById(R.id.address);
		dp = (TextView) findViewById(R.id.dp);
		// The fee text has three cases. A delivery price of "0" or a delivery range of "0" both
		// give "minimum order, no delivery fee". Otherwise, with low price 20, range 50 and price
		// 5, it reads: minimum 20, free delivery from 50, and a fee of 5 below 50.
		if (OperationUtil.getDeliveryprice(context).equals("0")) {
			dp.setText(OperationUtil.getLowPrice(context) + "元起送，免配送费");
		} else {
			if (OperationUtil.getDeliveryrange(context).equals("0")) {
				dp.setText(OperationUtil.getLowPrice(context) + "元起送，免配送费");
			} else {
				dp.setText(OperationUtil.getLowPrice(context) + "元起送，"
						+ "满"+OperationUtil.getDeliveryrange(context)+"元免费配送，"
						+ "低于"+OperationUtil.getDeliveryrange(context)
						+ "元收取" + OperationUtil.getDeliveryprice(context)
						+ "元配送费");
			}
		}
		// backBtn stays null until this runs, so it must come after the title layout is set.
		titleInit();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves backBtn, submitbtn and othertv, and tells them apart by
			// reference.
			if (v == backBtn) {
				setDialog();
			} else if (v == submitbtn) {
				// Inside service hours the order is sent at once; outside them the user first
				// confirms next-day delivery.
				if (OperationUtil.checkTime(context)) {
					PackedUtil.submitQTOrder(context, mHandler,
							JKApplication.bean_DefaultAddress.getId(),
							addstr,
							textorder.getText().toString(),
							OperationUtil.getDeliveryprice(context));
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(context);
					// Turns "-" separators into ":" and keeps the first five characters, so
					// "08-30-00" becomes "08:30". A value shorter than five characters makes
					// substring throw.
					String starttime=OperationUtil.getStartTime(context).replaceAll("-", ":").substring(0, 5);
					String endtime=OperationUtil.getEndTime(context).replaceAll("-", ":").substring(0, 5);
					builder.setMessage("服务时间："+starttime+" 至 "+endtime+" \n您的订单将会明日送到，是否继续下单？");
					builder.setPositiveButton("下单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Sends the same arguments as the in-hours path.
							PackedUtil.submitQTOrder(context, mHandler,
									JKApplication.bean_DefaultAddress.getId(),
									addstr,
									textorder.getText().toString(),
									OperationUtil.getDeliveryprice(context));
						}
					});
					
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}else if(v== othertv){
				Intent intent = new Intent(context, Activity_AddressList.class);
				Bundle bundle = new Bundle();
				// Tag 2 tells the address list which caller opened it.
				bundle.putInt("tag", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * This field is initialised when the activity is constructed on the main thread, so
	 * handleMessage runs there and can show toasts and start activities.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ORDER.SUBMIT_QTORDER) {
				JSONObject jsonbody = (JSONObject) msg.obj;
				try {
					// When success is true, the server's emsg is shown, the completion screen
					// opens and this screen closes. Otherwise only emsg is shown. A missing key
					// throws a JSONException, which is caught and printed.
					if (jsonbody.getBoolean("success")) {
						OperationUtil.setToast(context,
								jsonbody.getString("emsg"));
						Intent intent = new Intent(context,
								Activity_OrderComplete.class);
						startActivity(intent);
						finish();
					} else {
						OperationUtil.setToast(context,
								jsonbody.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.handleMessage(msg);
		}
	};

	public void titleInit() {
		titleText = (TextView) findViewById(R.id.titletext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		titleText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(onClickListener);
		titleText.setText("文字下单");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches the superclass handler, so leaving happens only through the
		// dialog's confirm button.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setDialog();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Confirming finishes the activity; cancelling only closes the dialog.
	 */
	public void setDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage("是否取消文字订单？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
