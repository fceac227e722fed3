/*
 * Lets the user add a new delivery address or edit an existing one, with a province and city
 * picked from a two-column popup. onCreate reads the "tag" extra to choose the mode, fills the
 * fields from the shared address list when editing, and loads area data either from the local
 * database or through a request whose reply reaches mHandler. The save button runs the input
 * checks in order, then loadData sends an add or update request. mHandler handles the reply by
 * writing the result either into the shared address list or into the global default address, and
 * then opens the next screen. The chosen province and city live in static fields: the popup writes
 * them, and loadData and the handler read them.
 */
package com.norteren.module.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_AddressArea;
import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticTouchListener;
import com.norteren.http.ORDER;
import com.norteren.map.AddressLocation;
import com.norteren.module.start.Activity_SendSound;
import com.norteren.module.start.Activity_SendText;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.InputValidation;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 添加和修改地址
 */
public class Activity_AddAddress extends Activity {
	
	/**
	 * Assigned only in titleInit, so every use of context depends on titleInit having run first in
	 * onCreate.
	 */
	private Context context;
    private RelativeLayout backBtn;
    private TextView titleText;
    
	private Button saveBtn,locationbtn;
	private EditText nameEdit,addressEdit,telEdit;
	private TextView regional;

	
	/**
	 * A new popup is built every time the area label is tapped.
	 */
	private PopupWindow popupWindow;
	/**
	 * Starts empty and is replaced by OperationDB.loadAreaData; the picker reads its id list,
	 * parent-id map and name map.
	 */
	private Bean_AddressArea bean_AddressArea = new Bean_AddressArea();
	/**
	 * Holds the ids of top-level areas (parent id -1) shown in the left column; list_cs holds the
	 * ids of the children of the selected left entry, shown in the right column.
	 */
	private ArrayList<Integer> list_sf=new ArrayList<Integer>();
	private ArrayList<Integer> list_cs=new ArrayList<Integer>();
	/**
	 * Static, so the values outlive a single instance of this screen; both are "-" until a pick or
	 * edit mode sets them. They are trimmed when stored locally but sent untrimmed by loadData.
	 */
	public static String provinceName="-",countryName="-";
	/**
	 * Positions in list_sf and list_cs, reset to 0 each time the popup opens.
	 */
	public static int leftid = 0,rightid = 0;
	
	/**
	 * tag selects the mode: 1 edits addressid; 4, 5 and 6 add an address and then continue to
	 * another screen; any other value adds to the shared list. addressid is only used when tag is
	 * 1.
	 */
	private int tag,addressid;
	/**
	 * time and path are read only for tag 4 and forwarded to Activity_SendSound; textorder is read
	 * only for tag 6.
	 */
	private int time;
	private String path,textorder;
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Page-level analytics start here and end in onPause, so the two calls stay paired.
	    MobclickAgent.onPageStart("Activity_AddAddress");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("Activity_AddAddress");
	    MobclickAgent.onPause(this);
	}
	 @Override
	 public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//注意，要在setContentView前
		 View view=getLayoutInflater().inflate(R.layout.activity_addaddress, null);
         view.setOnTouchListener(new ElasticTouchListener());
		 setContentView(view);
		 // Runs after setContentView; title_jike provides the titletext and backBtn views that
		 // titleInit looks up.
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
		 JKApplication.getInstance().addActivity(Activity_AddAddress.this);
		 PushAgent.getInstance(this).onAppStart();
		 
		 // Must stay before the getAreaVersion call below, because titleInit is what sets context.
		 titleInit();
	        
		 nameEdit=(EditText) findViewById(R.id.name);
		 addressEdit=(EditText) findViewById(R.id.address);
		 telEdit=(EditText) findViewById(R.id.tel);

		saveBtn=(Button) findViewById(R.id.savebtn);
		saveBtn.setOnClickListener(onClickListener);
		regional=(TextView) findViewById(R.id.regional);
		regional.setOnClickListener(onClickListener);
		 locationbtn=(Button) findViewById(R.id.locationbtn);
		 locationbtn.setOnClickListener(onClickListener);
		 

	        
		 Intent intent=getIntent();
		 // If "tag" is missing, getInt returns 0, which falls through to plain add mode; a launch
		 // with no extras at all leaves bundle_get null.
		 Bundle bundle_get=intent.getExtras();
         tag=bundle_get.getInt("tag");
         addressid=bundle_get.getInt("address_id");

         // Edit mode copies the stored entry for addressid out of the shared Activity_AddressList
         // bean.
         if (tag==1) {
        	 String regional=Activity_AddressList.bean_AddressList.getMapRegionalname().get(addressid);
        	 String community=Activity_AddressList.bean_AddressList.getMapCommunityname().get(addressid);
        	 
			nameEdit.setText(Activity_AddressList.bean_AddressList.getMapContacts().get(addressid));
			telEdit.setText(Activity_AddressList.bean_AddressList.getMapContact_number().get(addressid));
			// Community "-" means the address field gets only the stored address; otherwise
			// regional, community and address are joined with no separator, e.g. "A", "B", "C"
			// gives "ABC". A later save stores regional and community as "-".
			if(community.equals("-")){
				addressEdit.setText(Activity_AddressList.bean_AddressList.getMapAddress().get(addressid));
			}else{
				addressEdit.setText(regional+""+community+""+Activity_AddressList.bean_AddressList.getMapAddress().get(addressid));
			}
			// Setting the static names here lets a save without reopening the picker send the
			// stored province and city.
			provinceName=Activity_AddressList.bean_AddressList.getMapProvincesname().get(addressid);
			countryName=Activity_AddressList.bean_AddressList.getMapCountiesname().get(addressid);
			this.regional.setText(provinceName+" "+countryName);
					}else if(tag==4){
						time=bundle_get.getInt("time");
						path=bundle_get.getString("path");
					} else if(tag==6){
						textorder=bundle_get.getString("textorder");
					}
         
         // When the stored area version is "0.0", loadArea requests the data and the QUERY_AREA
         // reply reloads it from the database; otherwise it is read now. Until that reply arrives,
         // bean_AddressArea stays empty.
         if(OperationUtil.getAreaVersion(context).equals("0.0")){
             PackedUtil.loadArea(context, mHandler);
         }else{
             bean_AddressArea=OperationDB.loadAreaData(context);
		 }

	 }
	 /**
	  * One listener serves the save button, area label, location button and title back button,
	  * told apart by reference comparison.
	  */
	 View.OnClickListener onClickListener = new View.OnClickListener() {
	 	public void onClick(View v) {
	 		
	 		if(v== saveBtn){
	 		    
	 		    // Each check runs only if the previous one passed, so the first failing field
	 		    // stops the chain; loadData runs only when all six pass.
	 		    if(InputValidation.checkName(context, getName())){
	                    if(InputValidation.checkMobile(context, getMobile())){
	                        if(InputValidation.checkString(context, getRegional(),"请选择区域")){
                             if(InputValidation.checkString(context, provinceName,"请重新选择区域")){
                                 if(InputValidation.checkString(context, countryName,"请重新选择城市")){
                                         if(InputValidation.checkAddress(context, getAddress()))
                                         { loadData();}
                                 }
                             }

                            }
                        }
                    }

	 
	 		    

	 		    
	 		}else if(v== regional){

	            // Closes the soft keyboard for whichever of the three fields holds it before the
	            // picker opens.
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(telEdit.getWindowToken(), 0);
	            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	            imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
	            initPopuptWindow();
	            
	 		}else if(v== locationbtn){
	 		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	 		    imm.hideSoftInputFromWindow(telEdit.getWindowToken(), 0);
	 		    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	 		    imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
	 		    
	 		    OperationUtil.setToast(context, "开始定位...");

                    // Gets the area label and address field; whatever it writes into them comes
                    // from AddressLocation itself, not from this screen's handler.
                    new AddressLocation(context,regional, addressEdit);

	 		}else if(v== backBtn){
			    Activity_AddAddress.this.finish();
			}
	 	}
	 };
	 
	 /**
	  * Receives replies from the PackedUtil requests, told apart by msg.what, with a JSONObject in
	  * msg.obj. Any exception, such as a missing key, is caught and printed, so the screen stays
	  * open.
	  */
	 Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == ORDER.ADD_DELIVERY_ADDRESS) { //添加地址
				    try {
                        JSONObject response=((JSONObject) msg.obj);
                        // On success, the server's emsg is shown and the new address id is read
                        // from "addressid".
                        if (response.getBoolean("success")) {

                            OperationUtil.setToast(context, response.getString("emsg"));
                            int id=response.getInt("addressid");

                            // Tags 4, 5 and 6 overwrite the global default address with the form
                            // values, setting regional and community to "-", and then start the
                            // screen that tag leads to.
                            if(tag==4){
                                JKApplication.bean_DefaultAddress.setId(id);
                                JKApplication.bean_DefaultAddress.setName(nameEdit.getText().toString());
                                JKApplication.bean_DefaultAddress.setTel(telEdit.getText().toString());
                                JKApplication.bean_DefaultAddress.setProvinces(provinceName.trim());
                                JKApplication.bean_DefaultAddress.setCounties(countryName.trim());
                                JKApplication.bean_DefaultAddress.setRegional("-");
                                JKApplication.bean_DefaultAddress.setCommunity("-");
                                JKApplication.bean_DefaultAddress.setAddress(addressEdit.getText().toString());

                                Intent intent=new Intent(context,Activity_SendSound.class);
                                Bundle bundle=new Bundle();
                                bundle.putInt("time", time);
                                bundle.putString("path", path);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else if(tag==5){
                                JKApplication.bean_DefaultAddress.setId(id);
                                JKApplication.bean_DefaultAddress.setName(nameEdit.getText().toString());
                                JKApplication.bean_DefaultAddress.setTel(telEdit.getText().toString());
                                JKApplication.bean_DefaultAddress.setProvinces(provinceName.trim());
                                JKApplication.bean_DefaultAddress.setCounties(countryName.trim());
                                JKApplication.bean_DefaultAddress.setRegional("-");
                                JKApplication.bean_DefaultAddress.setCommunity("-");
                                JKApplication.bean_DefaultAddress.setAddress(addressEdit.getText().toString());

                                Intent intent=new Intent(context,Activity_SubmitOrder.class);
                                startActivity(intent);
                            }else if(tag==6){
                                JKApplication.bean_DefaultAddress.setId(id);
                                JKApplication.bean_DefaultAddress.setName(nameEdit.getText().toString());
                                JKApplication.bean_DefaultAddress.setTel(telEdit.getText().toString());
                                JKApplication.bean_DefaultAddress.setProvinces(provinceName.trim());
                                JKApplication.bean_DefaultAddress.setCounties(countryName.trim());
                                JKApplication.bean_DefaultAddress.setRegional("-");
                                JKApplication.bean_DefaultAddress.setCommunity("-");
                                JKApplication.bean_DefaultAddress.setAddress(addressEdit.getText().toString());

                                Intent intent=new Intent(context,Activity_SendText.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("textorder", textorder);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else{
                                // 添加到全局list中
                                Activity_AddressList.bean_AddressList.getListid().add(id);
                                Activity_AddressList.bean_AddressList.getMapAddress().put(id,addressEdit.getText().toString());
                                Activity_AddressList.bean_AddressList.getMapContact_number().put(id,telEdit.getText().toString());
                                Activity_AddressList.bean_AddressList.getMapContacts().put(id,nameEdit.getText().toString());
                                Activity_AddressList.bean_AddressList.getMapIs_default().put(id,0);
                                Activity_AddressList.bean_AddressList.getMapCommunityname().put(id,"-");
                                Activity_AddressList.bean_AddressList.getMapRegionalname().put(id,"-");
                                Activity_AddressList.bean_AddressList.getMapCountiesname().put(id,countryName.trim());
                                Activity_AddressList.bean_AddressList.getMapProvincesname().put(id,provinceName.trim());
                            }

                            // Reached after every successful add, whichever branch ran.
                            Activity_AddAddress.this.finish();
                            
                        } else {
                            
                            OperationUtil.setToast(context, response.getString("emsg"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    
                } else if (msg.what == ORDER.UPDATE_DELIVERY_ADDRESS) { //修改地址
                    try {
                        JSONObject response=((JSONObject) msg.obj);
                        // An update overwrites the entries stored under addressid; the id list is
                        // left alone because the id is already in it.
                        if (response.getBoolean("success")) {

                            Activity_AddressList.bean_AddressList.getMapAddress().put(addressid,addressEdit.getText().toString());
                            Activity_AddressList.bean_AddressList.getMapContact_number().put(addressid,telEdit.getText().toString());
                            Activity_AddressList.bean_AddressList.getMapContacts().put(addressid,nameEdit.getText().toString());
                            Activity_AddressList.bean_AddressList.getMapCommunityname().put(addressid,"-");
                            Activity_AddressList.bean_AddressList.getMapRegionalname().put(addressid,"-");
                            Activity_AddressList.bean_AddressList.getMapCountiesname().put(addressid,countryName.trim());
                            Activity_AddressList.bean_AddressList.getMapProvincesname().put(addressid,provinceName.trim());
                            
                            OperationUtil.setToast(context, response.getString("emsg"));
                            Activity_AddAddress.this.finish();
                            
                        } else {
                            OperationUtil.setToast(context, response.getString("emsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == ORDER.QUERY_AREA) { //获取区域数据
				    try {
                        JSONObject response=((JSONObject) msg.obj);
System.out.println("response添加地址成功          "+response);
                        if (response.getBoolean("success")) {
                            
                            // Reloads from the database only when the server reports success; a
                            // picker opened after this sees the new areas.
                            bean_AddressArea=OperationDB.loadAreaData(context);
                            
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
				super.handleMessage(msg);
			}
		};

	 /**
	  * Tag 1 sends an update for addressid; every other tag sends an add. Regional and community
	  * are always sent as "-", matching what the handler then stores locally.
	  */
	 public void loadData(){
	        if(tag==1){ //修改
            PackedUtil.getUpdateAddreaa(context, mHandler, addressEdit.getText().toString(), telEdit.getText().toString(), nameEdit.getText().toString(), "-", "-", countryName, provinceName,addressid);
        } else{
	            PackedUtil.getAddAddressData(context, mHandler, addressEdit.getText().toString(), telEdit.getText().toString(), nameEdit.getText().toString(), "-", "-",countryName, provinceName);
            }
	    }
	    
	       // 标题初始化
	    public void titleInit() {
	        // This is the only assignment of context.
	        context = Activity_AddAddress.this;
	        titleText = (TextView) findViewById(R.id.titletext);
	        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
	        titleText.setVisibility(View.VISIBLE);
	        backBtn.setVisibility(View.VISIBLE);
	        backBtn.setOnClickListener(onClickListener);
	        // The title is "添加地址" in both add and edit mode.
	        titleText.setText("添加地址");
	    }
	    
	    /**
	     * The back key opens the exit confirmation; the method returns false for every key.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // 点击返回
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            exitTip();

	        }
	        return false;
	    }
	    
	    /**
	     * Only the positive button finishes the screen; the negative button just closes the dialog
	     * and keeps the edits.
	     */
	    public void exitTip() {

	        CustomDialog.Builder builder = new CustomDialog.Builder(context);
	        builder.setMessage("您要退出编辑操作吗？");
	        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                Activity_AddAddress.this.finish();
	            }
	        });
	        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        builder.create().show();
	    }

	    /**
	     * 弹出popupWindow
	     */
	    protected void initPopuptWindow() {
	        
	        // Clearing both lists and resetting the positions makes each opening start at the
	        // first top-level area.
	        list_cs.clear();
	        list_sf.clear();
	        leftid = 0;
	        rightid = 0;
	        View popupWindow_view = getLayoutInflater().inflate(
	                R.layout.popup_main, null, false);
	        popupWindow = new PopupWindow(popupWindow_view,
	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
	        popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        // The popup body is 70% of the screen height, e.g. 1920 pixels gives 1344.
	        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
	        LinearLayout popupLayout = (LinearLayout) popupWindow_view.findViewById(R.id.popup);
	        ViewGroup.LayoutParams params = popupLayout.getLayoutParams();
	        params.height=height;

	        
	        // Focusable so the popup view gets key events; the listener below closes the popup on
	        // back-key down and returns false.
	        popupWindow_view.setFocusable(true);
	        popupWindow_view.setFocusableInTouchMode(true);

	        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                    if (keyCode == KeyEvent.KEYCODE_BACK) {
	                        popupWindow.dismiss();
	                    }
	                }
	                return false;
	            }
	        });
	        
	        final ListView list_left = (ListView) popupWindow_view.findViewById(R.id.list_left);
	        final ListView list_right = (ListView) popupWindow_view.findViewById(R.id.list_right);
	        
	        // Top-level areas are those with parent id -1, kept in the order of getListid.
	        for(int i : bean_AddressArea.getListid()){
	            if(bean_AddressArea.getMapPid().get(i)==-1){
	                list_sf.add(i);
	            }
	        }
	        
	        // Fills the right column with the children of the first top-level area;
	        // list_sf.get(leftid) needs at least one top-level entry.
	        for(int i : bean_AddressArea.getListid()){
	            if(list_sf.get(leftid).equals(bean_AddressArea.getMapPid().get(i))){
	                list_cs.add(i);
	            }
	        }
	        // Both adapters hold the same list objects this method fills, so refilling list_cs and
	        // notifying is enough to refresh a column.
	        final com.norteren.custom.PopupListAdapter rightAdapter=new com.norteren.custom.PopupListAdapter(context, list_cs,"Right",bean_AddressArea);
	        list_right.setAdapter(rightAdapter);
	        list_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	                // Looks up both names through the selected ids, shows them as "province city",
	                // stores them in the static fields, then closes the popup.
	                rightid = position;
	                regional.setText(bean_AddressArea.getMapName().get(list_sf.get(leftid))
	                        + " " + bean_AddressArea.getMapName().get(list_cs.get(rightid)));

	                provinceName=bean_AddressArea.getMapName().get(list_sf.get(leftid));
	                countryName=bean_AddressArea.getMapName().get(list_cs.get(rightid));
	                
	                popupWindow.dismiss();
	            }
	        });
	        final com.norteren.custom.PopupListAdapter leftAdapter=new com.norteren.custom.PopupListAdapter(this, list_sf,"Left",bean_AddressArea);
	        list_left.setAdapter(leftAdapter);
	        list_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	                // Choosing a left entry rebuilds list_cs with that area's children; the names
	                // change only when a right entry is clicked.
	                leftid = position;
	                list_cs.clear();
	                for(int i : bean_AddressArea.getListid()){
	                    if(list_sf.get(leftid).equals(bean_AddressArea.getMapPid().get(i))){
	                        list_cs.add(i);
	                    }
	                }

	                leftAdapter.notifyDataSetChanged();
	                rightAdapter.notifyDataSetChanged();

	            }
	        });

	    }
	    
	    /**
	     * Each getter reads the field's current text at call time, so validation always sees the
	     * latest input.
	     */
	    public String getName() {
	        return nameEdit.getText().toString();
	    }
	    public String getMobile() {
	        return telEdit.getText().toString();
	    }
	    public String getRegional() {
	        return regional.getText().toString();
	    }
	    public String getAddress() {
	        return addressEdit.getText().toString();
	    }

	    
	    // 地址弹出列表适配器
	    class PopupListAdapter extends BaseAdapter {
	        private ArrayList<String> list;
	        private LayoutInflater listInflater;
	        private Context context;

	        public PopupListAdapter(Context context, ArrayList<String> list) {
	            this.context = context;
	            this.list = list;
	            listInflater = LayoutInflater.from(this.context);
	        }

	        public int getCount() {
	            return list.size();
	        }

	        public Object getItem(int position) {
	            return null;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        /**
	         * A recycled convertView brings its ViewHolder in its tag, so findViewById runs only
	         * when a row is first inflated.
	         */
	        public View getView(int position, View convertView, ViewGroup paramViewGroup) {
	            ViewHolder viewHolder;
	            if (convertView == null) {
	                viewHolder = new ViewHolder();
	                convertView = listInflater.inflate(R.layout.popup_list_item, null);
	                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
	                convertView.setTag(viewHolder);
	            } else {
	                viewHolder = (ViewHolder) convertView.getTag();
	            }
	            String temp = list.get(position);
	            viewHolder.text.setText(temp);

	            return convertView;
	        }


	        /**
	         * Caches the row's TextView so getView can reach it without searching again.
	         */
	        public final class ViewHolder {
	            public TextView text;

	        }

	    }
	    
}
