/*
 * Shows the user's delivery addresses fetched from the server and lets the user pick, add, edit or
 * delete one. onCreate clears the shared static bean_AddressList and calls loadData, whose reply
 * reaches mHandler as a DELIVERY_ADDRESS_LIST message. The handler fills the bean, and ItemAdapter
 * draws one row per id in the bean's id list, reading every other field from maps keyed by that
 * id. The int tag from the launching intent decides what a row tap does and whether delete icons
 * show. The add and edit screens are opened with request code 1, and onResume redraws the list
 * from the bean.
 */
package com.norteren.module.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.norteren.cache.bean.Bean_AddressList;
import com.norteren.cache.bean.Bean_DefaultAddress;
import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticListView;
import com.norteren.http.ORDER;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_AddressList extends Activity {

	private TextView titleText;
	private TextView useText;
	private RelativeLayout backBtn;
	private RelativeLayout useBtn;
	private Context context;
	private ElasticListView listView;
	/**
	 * Counts and binds rows straight from bean_AddressList, so it must be notified after any
	 * change to the bean's id list.
	 */
	private ItemAdapter itemAdapter =new ItemAdapter();
	/**
	 * Id of the address whose delete was confirmed; the handler reads only the JSON from the
	 * reply, so it needs this to know which id to drop.
	 */
	private int cur_id=0;
	/**
	 * Static and shared with any other code reading this class; onCreate calls clearData on it
	 * before each load.
	 */
	public  static Bean_AddressList bean_AddressList=new Bean_AddressList();
	private  int tag;	//0:只查看列表使用 1:下单时使用 2：个人地址管理使用
	
	/**
	 * Created with the looper of the thread that builds the activity, so replies are handled where
	 * the adapter and views may be touched; messages with any other what value only reach
	 * super.handleMessage.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==ORDER.DELIVERY_ADDRESS_LIST){
				JSONObject jsonObject=(JSONObject)msg.obj;
				try {
					// On success each entry of data becomes one id in the id list plus one entry
					// in each per-field map; on failure the error page is shown with the server's
					// emsg as a toast. A missing field throws, is printed, and skips the
					// page-state update below.
					if (jsonObject.getBoolean("success")) {
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						if (jsonArray.length()!=0) {
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								String address = jsonObject2.getString("address");
								String communityName =jsonObject2.getString("communityName");
								String contact_number = jsonObject2.getString("contact_number");
								String contacts = jsonObject2.getString("contacts");
								String countryName = jsonObject2.getString("countryName");
								String provinceName = jsonObject2.getString("provinceName");
								String regionalName = jsonObject2.getString("regionalName");
								int id = jsonObject2.getInt("id");
								int is_default = jsonObject2.getInt("is_default");
								
								
								// Each default is inserted at index 0, so with server order 5, 8
								// (default), 9 the list becomes 8, 5, 9 and the default draws
								// first.
								if (is_default==1) {
									bean_AddressList.getListid().add(0, id);		//放在列表开头
								}else{
									bean_AddressList.getListid().add(id);
								}
								bean_AddressList.getMapAddress().put(id, address);
								bean_AddressList.getMapContact_number().put(id, contact_number);
								bean_AddressList.getMapContacts().put(id, contacts);
								bean_AddressList.getMapIs_default().put(id, is_default);
								bean_AddressList.getMapCommunityname().put(id, communityName);
								bean_AddressList.getMapRegionalname().put(id, regionalName);
								bean_AddressList.getMapCountiesname().put(id, countryName);
								bean_AddressList.getMapProvincesname().put(id, provinceName);
							}
							itemAdapter.notifyDataSetChanged();
						}else {
							// An empty list sends a logged-in user straight to the add screen; a
							// user who is not logged in just sees the empty list.
							if (OperationUtil.getLogin(context)) {
								//没有地址，则直接进入添加界面
								Intent intent = new Intent(context, Activity_AddAddress.class);
								Bundle bl=new Bundle();
								bl.putInt("tag", 0);	//新建
								intent.putExtras(bl);
								startActivityForResult(intent, 1);
							}
						}
						// Reached for both a filled and an empty list, swapping the loading view
						// for the content view.
						OperationPage.setContent(loadimage, contentPage, loadPage, errorPage);
					}else {
						OperationPage.setErrorPage(loadimage, contentPage, loadPage, errorPage, 1);
						OperationUtil.setToast(context, jsonObject.getString("emsg"));
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
			}else if (msg.what==ORDER.DELETE_DELIVERY_ADDRESS) {
				try {
					JSONObject jsonObject=(JSONObject)msg.obj;
					if (jsonObject.getBoolean("success")) {
						// Wrapping in Integer makes List.remove match by value instead of treating
						// cur_id as an index. The map entries for the id stay, but rows are driven
						// only by the id list, so the address disappears.
						Integer integer=new Integer(cur_id);
						bean_AddressList.getListid().remove(integer);
						itemAdapter.notifyDataSetChanged();
						OperationUtil.setToast(context, jsonObject.getString("emsg"));
					}else {
						OperationUtil.setToast(context, jsonObject.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Position arg2 indexes the id list directly, as in getView. In modes 1 and 2 the tapped
	 * address is copied into JKApplication.bean_DefaultAddress and the screen closes; only mode 1
	 * also opens Activity_SubmitOrder first, and mode 0 ignores taps.
	 */
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			if (tag!=0) {	//是从下单过来的先判断 tag是否为0
				int address_id=bean_AddressList.getListid().get(arg2);
				
				Bean_DefaultAddress bean_DefaultAddress=JKApplication.bean_DefaultAddress;
				bean_DefaultAddress.setId(address_id);
				bean_DefaultAddress.setName(bean_AddressList.getMapContacts().get(address_id));
				bean_DefaultAddress.setTel(bean_AddressList.getMapContact_number().get(address_id));
				bean_DefaultAddress.setProvinces(bean_AddressList.getMapProvincesname().get(address_id));
				bean_DefaultAddress.setCounties(bean_AddressList.getMapCountiesname().get(address_id));
				bean_DefaultAddress.setRegional(bean_AddressList.getMapRegionalname().get(address_id));
				bean_DefaultAddress.setCommunity(bean_AddressList.getMapCommunityname().get(address_id));
				bean_DefaultAddress.setAddress(bean_AddressList.getMapAddress().get(address_id));
				
				Intent intent = null;
				if (tag==1) {
					intent = new Intent(context, Activity_SubmitOrder.class);
					startActivity(intent);
				}
				finish();
			}
		}
	};
	private static class ViewHolder {
		private TextView address;
		private TextView name;
		private TextView tel;
		private TextView defaulttext;

		private ImageView deleteimage;
		private ImageView edit;
	}

	class ItemAdapter extends BaseAdapter
	{


		@Override
		public int getCount() {
			return bean_AddressList.getListid().size();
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
		    ViewHolder holder = null;
		    // Views are looked up once per inflated row and stored in its tag, so recycled rows
		    // only rebind data.
		    if(convertView == null){
		    	view = getLayoutInflater().inflate(R.layout.item_addresslist, parent, false);
		    	holder = new ViewHolder();
		    	holder.address= (TextView) view.findViewById(R.id.address);
		    	holder.name= (TextView) view.findViewById(R.id.name);
		    	holder.tel= (TextView) view.findViewById(R.id.tel);
		    	holder.deleteimage=(ImageView) view.findViewById(R.id.deleteimage);
		    	holder.edit=(ImageView) view.findViewById(R.id.edit);
		    	holder.defaulttext=(TextView) view.findViewById(R.id.defaulttext);
		    	view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			final int id=bean_AddressList.getListid().get(position);
			// The boxed value is unboxed here, so every listed id needs an is_default entry, which
			// the handler adds alongside each id.
			int is_default=bean_AddressList.getMapIs_default().get(id);
			// Rows are recycled, so visibility is reset on every bind before the tag check. The
			// default address shows its label.
			holder.deleteimage.setVisibility(View.VISIBLE);
			holder.defaulttext.setVisibility(is_default == 1 ? View.VISIBLE : View.GONE);
			//个人地址管理时隐藏删除按钮
			if (tag==2) {
				holder.deleteimage.setVisibility(View.GONE);
			}
			// Listeners are set again on every bind so a recycled row acts on its current id,
			// captured in the final local id.
			holder.deleteimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {	//弹出对话框
					CustomDialog.Builder builder = new CustomDialog.Builder(context);
	        		builder.setMessage("您要删除地址？");
	        		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				dialog.dismiss();
	        				// Set before the request so the DELETE_DELIVERY_ADDRESS reply removes
	        				// the right id.
	        				cur_id=id;
	        				PackedUtil.getDeleteAddreaa(context, mHandler, id);
	        			}
	        			});
	        		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				dialog.dismiss();
	        			}
	        		});
	        		builder.create().show();
				}
			});
			holder.edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mintent = new Intent();	 
					mintent.setClass(context,Activity_AddAddress.class);	 
					Bundle bl=new Bundle();
					bl.putInt("tag", 1);	//编辑
					bl.putInt("address_id", id);
					mintent.putExtras(bl);
					// Request code 1 is shared with the add screen; the list is redrawn by
					// onResume on return.
					startActivityForResult(mintent, 1);
				}
			});
			String name=bean_AddressList.getMapContacts().get(id);
			String tel=bean_AddressList.getMapContact_number().get(id);
			String address = null;
			// When the community name is exactly "-", regional and community names are both left
			// out: province P, county C and detail D give "PCD"; otherwise the text is P, C,
			// regional, community, then D.
			if(bean_AddressList.getMapCommunityname().get(id).equals("-")){
				address =bean_AddressList.getMapProvincesname().get(id)+
						bean_AddressList.getMapCountiesname().get(id)
						+ bean_AddressList.getMapAddress().get(id);
			}else{
				address =	bean_AddressList.getMapProvincesname().get(id)+
						bean_AddressList.getMapCountiesname().get(id)
						+ bean_AddressList.getMapRegionalname().get(id)+
						bean_AddressList.getMapCommunityname().get(id)
						+ bean_AddressList.getMapAddress().get(id);
			}
			holder.address.setText(address);
			holder.tel.setText(tel);
			holder.name.setText(name);
			
			return view;
	
		}
		
	}


	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows from the shared bean each time the screen returns to the foreground, such
		// as after the add or edit screen closes.
		itemAdapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("Activity_AddressList");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Activity_AddressList");
		MobclickAgent.onPause(this);
	}	 
	private RelativeLayout loadPage;
	private RelativeLayout errorPage;
	private ImageView loadimage;
	private RelativeLayout contentPage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
        // custom title layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		//页面
		setContentView(R.layout.activity_addresslist);	//布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);	//标题
        
        JKApplication.getInstance().addActivity(this);
    	PushAgent.getInstance(this).onAppStart();
    	titleInit();
    	// Cleared before the adapter is attached and before loadData, so the first getCount sees
    	// an empty list.
    	bean_AddressList.clearData();
    	context=this;
    	listView=(ElasticListView)findViewById(R.id.list);
    	listView.setAdapter(itemAdapter);
    	listView.setOnItemClickListener(onItemClickListener);
    	Intent intent=getIntent();
    	// getExtras is non-null only if the caller put extras, so every launcher must supply tag.
    	tag=intent.getExtras().getInt("tag");		//0:只查看列表使用 1:下单时使用 2：个人地址管理使用
    	
    	// API level 9 is where setOverScrollMode appeared; the legacy string field is parsed to
    	// compare it.
    	if(Integer.parseInt(Build.VERSION.SDK) >= 9) {			//关闭系统自带的越界滚动效果
        	listView.setOverScrollMode(View.OVER_SCROLL_NEVER);			
	    }
    	loadPage =	(RelativeLayout)findViewById(R.id.loadlayout);
		errorPage =	(RelativeLayout)findViewById(R.id.errorlayout);
		contentPage=(RelativeLayout)findViewById(R.id.contentlayout);
		loadimage=(ImageView)findViewById(R.id.loadimage);
		errorPage.setOnClickListener(onClickListener);
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, 1);
		loadData();
	}
    
    /**
     * 加载数据
     */
    
    public void loadData(){
    	// Shows the loading view, then starts the request whose reply arrives at mHandler; the
    	// error page's click handler calls this again to retry.
    	OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, 1);
    	PackedUtil.getAddressListData(context, mHandler);
    }


    
    /**
     * Wires the shared custom title bar: the right-hand use button opens the add screen, and the
     * left-hand back button closes this screen.
     */
    public void titleInit(){	//标题
    	titleText=(TextView)findViewById(R.id.titletext);
    	useText=(TextView)findViewById(R.id.usetext);
    	backBtn=(RelativeLayout)findViewById(R.id.backBtn);
    	useBtn=(RelativeLayout)findViewById(R.id.useBtn);
    	titleText.setVisibility(View.VISIBLE);
    	backBtn.setVisibility(View.VISIBLE);
    	useBtn.setVisibility(View.VISIBLE);
    	titleText.setText("地址列表");
    	useText.setText("新增");
    	useText.setVisibility(View.VISIBLE);
    	useBtn.setOnClickListener(onClickListener);
    	backBtn.setOnClickListener(onClickListener);
    }
    
    
    
	/**
	 * One listener serves both title buttons and the error page, told apart by identity; adding
	 * needs a login and otherwise only shows a toast.
	 */
	View.OnClickListener onClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v==useBtn) {
				boolean islogin=OperationUtil.getLogin(context);
				if (islogin) {
					Intent intent = new Intent(context, Activity_AddAddress.class);
					Bundle bl=new Bundle();
					bl.putInt("tag", 0);
					intent.putExtras(bl);
					startActivityForResult(intent, 1);
				}else {
					OperationUtil.setToast(context, "请先登录");
				}
			}else if (v==backBtn) {
				finish();
			}else if (v==errorPage) {
				loadData();
			}
			
		}
	};
	
}
