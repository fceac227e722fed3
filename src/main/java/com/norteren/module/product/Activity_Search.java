/*
 * Shows a search box and a grid of suggested keywords, and hands the chosen query to
 * Activity_SearchResult. onCreate builds the view with an ElasticTouchListener, attaches MyAdapter
 * to the grid over list, and asks PackedUtil.getKeyList for keywords. mHandler appends them to
 * list and refreshes the grid. Picking a keyword, or pressing search with non-blank text, starts
 * the result screen with the text under key and finishes this one, so going back skips the search
 * page.
 */
package com.norteren.module.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.ElasticTouchListener;
import com.norteren.custom.MyGridView;
import com.norteren.http.ORDER;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Search extends Activity {

	private EditText edit;
	
	private MyAdapter adapter;

	/**
	 * Keywords shown by the grid in server order; only mHandler adds to it and nothing clears it.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	private Context context;
	private Button searchbtn;
	
	// 头部及其组件
	private ImageView logeView;
	private TextView titleText;
	private TextView useText;
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Activity_Search");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_Search");
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		LayoutInflater inflate = getLayoutInflater();
		View view = inflate.inflate(R.layout.activity_search, null);
		ElasticTouchListener etl = new ElasticTouchListener();
		// The touch listener is set on the root view before it becomes the content view.
		view.setOnTouchListener(etl);
		setContentView(view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_jike);
		JKApplication.getInstance().addActivity(this);
		context=this;
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		MyGridView gv = (MyGridView) findViewById(R.id.gridview);
		// A fully transparent selector removes the default highlight on tapped grid cells.
		gv.setSelector(new ColorDrawable(0));
		adapter=new MyAdapter(context);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(onItemClickListener);
		searchbtn=(Button) findViewById(R.id.searchbtn);
		edit = (EditText) findViewById(R.id.searchedit);
		searchbtn.setOnClickListener(onClickListener);
		edit.setFocusable(true);
		init();
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Called once on creation, so the keyboard is shown if it was hidden when the page opens.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Requested after the grid and adapter exist, because mHandler refreshes adapter when the
		// keywords arrive.
		PackedUtil.getKeyList(context, mHandler);
	}

	public void init() {
		logeView = (ImageView) findViewById(R.id.logoView);
		titleText = (TextView) findViewById(R.id.titletext);
		useText = (TextView) findViewById(R.id.usetext);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		useBtn = (RelativeLayout) findViewById(R.id.useBtn);
		// 初始化显示头部及显示初始文字
		backBtn.setOnClickListener(onClickListener);
		titleText.setVisibility(View.VISIBLE);// title
		backBtn.setVisibility(View.VISIBLE);// 返回按钮
		titleText.setText("搜索");

	}

	android.widget.AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Bundle bl=new Bundle();
			// The tapped keyword is passed under the same key the search button uses, and this
			// screen then closes.
			bl.putString("key",list.get(position));
			Intent intent=new Intent(context,Activity_SearchResult.class);
			intent.putExtras(bl);
			startActivity(intent);
			Activity_Search.this.finish();
		}
	};
	
	public class MyAdapter extends BaseAdapter {
		private Context context;
		
		MyAdapter(Context context){
			// Keeps its own context for View.inflate; the row count comes from the outer list.
			this.context=context;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Rows are inflated with no parent and reuse the ViewHolder kept in the tag.
				convertView = View.inflate(context, R.layout.grid_keylist, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String keyword=list.get(position);
			holder.text.setText(keyword);
			return convertView;
		}
	}

	public final class ViewHolder {

		private TextView text;
	}
	

	/** 处理点击事件 **/
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (arg0 == searchbtn) {
				// Blank or whitespace-only input only shows a toast. Otherwise the text is passed
				// untrimmed, so leading or trailing spaces reach the results screen.
				if(edit.getText().toString().trim().length()>0){
					String key=edit.getText().toString();
					Bundle bl=new Bundle();
					bl.putString("key",key);
					Intent intent=new Intent(context,Activity_SearchResult.class);
					intent.putExtras(bl);
					startActivity(intent);
					Activity_Search.this.finish();
				}else{
					OperationUtil.setToast(context, "请输入关键字");
				}
			} else if (arg0 == backBtn) {
				Activity_Search.this.finish();// 返回
			}
		}
	};
	
	/** 回调接口处理 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 搜索关键字获取
			case 34: // ORDER.GET_KEY_LIST
				JSONObject response = (JSONObject) msg.obj;
				try {
					// Keywords are appended, so a second reply would add duplicates. A false
					// success or a parse error leaves the grid as it was and shows no message.
					boolean success = response.getBoolean("success");
					if (success) {
						JSONArray jsonArray = response.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							list.add(jsonArray.getString(i));
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
