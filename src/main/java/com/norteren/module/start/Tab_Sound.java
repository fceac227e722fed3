/*
 * Lets the user place an order either as typed text or as a voice clip recorded while a button is
 * held. Both paths store the order in isSound and its fields. sendOrder then either opens login or
 * asks PackedUtil.soundOrders for the default address. mHandler reads the reply and, depending on
 * its "type", opens the address editor, the address list over the order page, or the order page
 * directly, passing the stored text or clip. Recording runs through startRecord and stopRecord,
 * with recordDialog showing its state.
 */
package com.norteren.module.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.http.ORDER;
import com.norteren.module.order.Activity_AddAddress;
import com.norteren.module.order.Activity_AddressList;
import com.norteren.operation.OperationFilter;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * 语音下单tab：文字下单，或按住按钮录音下单。发送前查询默认地址（31），再进入文字或语音下单确认页
 */
public class Tab_Sound extends Fragment {

	/**
	 * Set to the hosting activity in onCreateView and used by the handler, the listeners and the
	 * record dialog.
	 */
	private static Context context;

	private RelativeLayout sendtextRel;
	private EditText textedit;
	private Button send_text_btn;
	private Button send_sound_btn;

	private MediaRecorder mediaRecorder;
	private Dialog recordDialog;
	private ImageView recordImage;
	private TextView recordText;
	/**
	 * elapsedRealtime at the moment recording actually started; ACTION_UP measures the clip from
	 * it.
	 */
	private long startTime;

	/** 本次要下的单：true 为语音单（time、path），false 为文字单（textorder） */
	private boolean isSound = false;
	private String textorder;
	private String path;
	/**
	 * Clip length in whole seconds, passed on together with path.
	 */
	private int time;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ORDER.QUERY_DEFAULT_ADDRESS) {
				try {
					JSONObject response = (JSONObject) msg.obj;
					if (response.getBoolean("success")) {
						// type 0 没有地址：先添加地址（tag 4 语音 / tag 6 文字），添加后进入下单页；
						// type 1 有地址但没有默认地址：打开下单页，并在其上打开地址列表（tag 2）先选地址；
						// type 2 返回默认地址：存为默认地址后打开下单页
						int type = response.getInt("type");
						// Any other type opens nothing; a missing field throws and is only
						// printed.
						if (type == 0) {
							Intent intent = new Intent(context, Activity_AddAddress.class);
							Bundle bl = new Bundle();
							if (isSound) {
								bl.putInt("tag", 4);
								bl.putInt("time", time);
								bl.putString("path", path);
							} else {
								bl.putInt("tag", 6);
								bl.putString("textorder", textorder);
							}
							intent.putExtras(bl);
							startActivity(intent);
						} else if (type == 1) {
							startActivity(orderIntent());
							Intent intent = new Intent(context, Activity_AddressList.class);
							Bundle bl = new Bundle();
							bl.putInt("tag", 2);
							intent.putExtras(bl);
							startActivity(intent);
						} else if (type == 2) {
							JSONObject data = response.getJSONObject("data");
							// The reply's address is copied into the application-wide default
							// address before the order page is started.
							JKApplication.bean_DefaultAddress.setId(data.getInt("id"));
							JKApplication.bean_DefaultAddress.setName(data.getString("name"));
							JKApplication.bean_DefaultAddress.setTel(data.getString("tel"));
							JKApplication.bean_DefaultAddress.setProvinces(data.getString("provinces"));
							JKApplication.bean_DefaultAddress.setCounties(data.getString("counties"));
							JKApplication.bean_DefaultAddress.setRegional(data.getString("regional"));
							JKApplication.bean_DefaultAddress.setCommunity(data.getString("community"));
							JKApplication.bean_DefaultAddress.setAddress(data.getString("address"));
							startActivity(orderIntent());
						}
					} else {
						OperationUtil.setToast(context, response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	/** 文字下单页（textorder）或语音下单页（time、path） */
	private Intent orderIntent() {
		Intent intent;
		Bundle bl = new Bundle();
		if (isSound) {
			intent = new Intent(context, Activity_SendSound.class);
			bl.putInt("time", time);
			bl.putString("path", path);
		} else {
			intent = new Intent(context, Activity_SendText.class);
			bl.putString("textorder", textorder);
		}
		intent.putExtras(bl);
		return intent;
	}

	/** 未登录时先去登录，已登录则查询默认地址 */
	public void sendOrder() {
		if (!OperationUtil.getLogin(context)) {
			Intent intent = new Intent(context, Activity_Login.class);
			startActivity(intent);
		} else {
			// mHandler acts only on a reply whose what is ORDER.QUERY_DEFAULT_ADDRESS.
			PackedUtil.soundOrders(context, mHandler);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == send_text_btn) {
				String text = textedit.getText().toString();
				if (OperationFilter.checkNull(text)) {
					// Set before sendOrder because mHandler reads isSound and textorder only when
					// the reply arrives.
					isSound = false;
					textorder = text;
					sendOrder();
				} else {
					OperationUtil.setToast(context, "请输入您要购买的商品");
				}
			}
		}
	};

	/** 按住录音，松开发送；不足1秒不发送 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for ACTION_DOWN is what makes the button receive the later UP or
			// CANCEL of the same press.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
				// mediaRecorder is null when startRecord failed, so releasing the button after a
				// failed start does nothing.
				if (mediaRecorder != null) {
					// Length is measured before stopping. Under 1000 ms the file is deleted and
					// the dialog shows the too-short hint instead of sending.
					long length = SystemClock.elapsedRealtime() - startTime;
					stopRecord();
					if (length < 1000) {
						new File(path).delete();
						showTooShort();
					} else {
						recordDialog.dismiss();
						isSound = true;
						// Whole seconds, rounded down: a 2700 ms press gives time 2.
						time = (int) (length / 1000);
						sendOrder();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled press discards the clip and closes the dialog without sending.
				if (mediaRecorder != null) {
					stopRecord();
					new File(path).delete();
					recordDialog.dismiss();
				}
				break;
			}
			return true;
		}
	};

	public void startRecord() {
		// a "too short" hint still showing must not close the new recording's dialog
		mHandler.removeCallbacks(dismissRecordDialog);
		// Each recording gets its own file in JKApplication.path, named by the current time in
		// milliseconds plus ".amr".
		path = new File(JKApplication.path, System.currentTimeMillis() + ".amr").getAbsolutePath();
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any setup failure the recorder is released and set to null, so the touch handler
			// ignores the rest of the press.
			mediaRecorder.release();
			mediaRecorder = null;
			OperationUtil.setToast(context, "无法录音，请检查麦克风");
			return;
		}
		// Set only after start() succeeds, so setup time is not counted in the clip length.
		startTime = SystemClock.elapsedRealtime();
		send_sound_btn.setText("松开 发送");
		recordImage.setImageResource(R.drawable.record_bg);
		recordText.setText("正在录音，松开发送");
		recordDialog.show();
	}

	public void stopRecord() {
		try {
			mediaRecorder.stop();
		} catch (Exception e) {
			// stop() throws when nothing was recorded yet
			e.printStackTrace();
		}
		// Released and set to null even when stop() threw, so each start gets a fresh recorder and
		// later UP or CANCEL events see none.
		mediaRecorder.release();
		mediaRecorder = null;
		send_sound_btn.setText("按住 说话");
	}

	Runnable dismissRecordDialog = new Runnable() {
		@Override
		public void run() {
			recordDialog.dismiss();
		}
	};

	/** 录音太短：提示一秒后关闭 */
	public void showTooShort() {
		recordImage.setImageResource(R.drawable.voice_to_short);
		recordText.setText("录音时间太短");
		// The dialog stays open with this hint and closes after 1000 ms, unless startRecord
		// removes the pending close first.
		mHandler.postDelayed(dismissRecordDialog, 1000);
	}

	/** 录音提示框：图片加一行文字 */
	private void initRecordDialog() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(0xcc000000);
		// Padding of 20 dp and a 96 dp square image, converted to pixels for this screen; the text
		// sits half the padding below the image.
		int padding = OperationUtil.dip2px(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		recordImage = new ImageView(context);
		int size = OperationUtil.dip2px(context, 96);
		layout.addView(recordImage, new LinearLayout.LayoutParams(size, size));
		recordText = new TextView(context);
		recordText.setTextColor(0xffffffff);
		recordText.setPadding(0, padding / 2, 0, 0);
		layout.addView(recordText);
		recordDialog = new Dialog(context, R.style.Dialog);
		recordDialog.setContentView(layout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_sound, null);
		context = getActivity();
		sendtextRel = (RelativeLayout) view.findViewById(R.id.sendtextRel);
		textedit = (EditText) view.findViewById(R.id.textedit);
		send_text_btn = (Button) view.findViewById(R.id.send_text_btn);
		send_sound_btn = (Button) view.findViewById(R.id.send_sound_btn);
		send_text_btn.setOnClickListener(onClickListener);
		send_sound_btn.setOnTouchListener(onTouchListener);
		initRecordDialog();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs when the tab adapter resumes this tab on a tab switch, not only when the
		// activity itself resumes.
		FragmentActivity_Main.setTitle();
		MobclickAgent.onPageStart("Tab_Sound");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tab_Sound");
	}
}
