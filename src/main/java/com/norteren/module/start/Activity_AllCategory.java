/*
 * Shows a two-level category browser: each list row is a top-level category with a grid of its
 * child categories, and tapping a child opens Activity_GoodsList for it. onCreate sets up the
 * custom title and calls init, which wires the views and calls loadData. loadData shows the
 * loading page and asks PackedUtil.getCategory to reply to mHandler. The handler's
 * DOWNLOAD_CATEGORIES case fills onelistid, pidMap and nameMap, then refreshes ItemAdapter, which
 * rebuilds each row's child list and a MyAdapter for its grid from those three collections. A
 * failed reply shows the error page, and tapping it calls loadData again.
 */
package com.norteren.module.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.norteren.custom.ElasticListView;
import com.norteren.custom.MyGridView;
import com.norteren.http.ORDER;
import com.norteren.module.product.Activity_GoodsList;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_AllCategory extends Activity {
	private TextView titleText;
	private ImageView loadimage;
	private RelativeLayout backBtn,loadPage,errorPage,contentPage,notlayout;
	private Context context;
	private ElasticListView lv;
	private ItemAdapter itemAdapter;
	/**
	 * Ids of the top-level categories (pid -1) in response order; ItemAdapter makes one row per
	 * entry.
	 */
	private ArrayList<Integer> onelistid=new ArrayList<Integer>();
	/**
	 * Category id to display name, filled for every category in the response, top-level and child
	 * alike; both adapters read it.
	 */
	private HashMap<Integer,String> nameMap= new HashMap<Integer,String>();
	/**
	 * Category id to parent id for every category; a row's children are the keys whose value
	 * equals that row's id.
	 */
	private HashMap<Integer,Integer> pidMap= new HashMap<Integer,Integer>();
	/**
	 * MobclickAgent page tracking starts here and ends in onPause under the same page name, so the
	 * two methods must keep matching names.
	 */
	@Override 
	  public void onResume() { 
	    super.onResume(); 
	    MobclickAgent.onPageStart("Activity_AllCategory"); 
	    MobclickAgent.onResume(this); 
	  } 
	  @Override
	  public void onPause() {
	    super.onPause(); 
	    MobclickAgent.onPageEnd("Activity_AllCategory");
	    MobclickAgent.onPause(this);
	  }
	@Override
      public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requestWindowFeature must run before setContentView or Android throws, while the custom
      // title layout can only be installed after the content is set, two lines below.
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.activity_allcategory);
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_jike);
      JKApplication.getInstance().addActivity(this);
  	PushAgent mPushAgent = PushAgent.getInstance(this);
  	mPushAgent.onAppStart();
      context=this;
      init();
  }
      /**
       * Shared by errorPage and backBtn and told apart by identity: a tap on the error page
       * retries the download, and the back button closes the screen.
       */
      View.OnClickListener onClickListener = new View.OnClickListener() {
  		public void onClick(View arg0) {
  			if(arg0==errorPage){
  				loadData();
  			}else if (arg0==backBtn){
  				finish();
  			}
  		}
  	};
      public void init(){
      	titleText=(TextView) findViewById(R.id.titletext);
      	backBtn=(RelativeLayout) findViewById(R.id.backBtn);
      	titleText.setVisibility(View.VISIBLE);
      	backBtn.setVisibility(View.VISIBLE);
      	backBtn.setOnClickListener(onClickListener);
      	titleText.setText("全部分类");
      	lv=(ElasticListView) findViewById(R.id.list);
      	itemAdapter=new ItemAdapter();
      	lv.setAdapter(itemAdapter);
      	// setOverScrollMode exists only from API 9, so older devices skip the call.
      	if (Build.VERSION.SDK_INT >= 9) {
			lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
      	loadPage=(RelativeLayout) findViewById(R.id.loadlayout);
      	notlayout=(RelativeLayout) findViewById(R.id.notlayout);
    	errorPage=(RelativeLayout) findViewById(R.id.errorlayout);
    	contentPage=(RelativeLayout) findViewById(R.id.contentlayout);
    	loadimage=(ImageView) findViewById(R.id.loadimage);   	
    	errorPage.setOnClickListener(onClickListener);
      OperationPage.setLoadPage(context, loadimage,contentPage, loadPage,errorPage,1);
  	loadData();
      }
      /**
       * Switches to the loading page, then starts the request; the reply comes back later on
       * mHandler as a DOWNLOAD_CATEGORIES message. Called from init and again from each error-page
       * tap.
       */
      public void loadData(){
  	OperationPage.setLoadPage(context, loadimage,contentPage, loadPage,errorPage,1);
  	PackedUtil.getCategory(context, mHandler, 0);
      }
      /**
       * Built with no looper argument while the activity is constructed on the main thread, so
       * handleMessage runs on the UI thread and may touch views and the three collections
       * directly.
       */
      Handler mHandler = new Handler() {
  	public void handleMessage(Message msg) {
  		switch (msg.what) {
  		case ORDER.DOWNLOAD_CATEGORIES:
  		JSONObject response = (JSONObject)msg.obj;
  		try {
  		if(response.getBoolean("success")){
  			JSONArray jsonArray = response.getJSONArray("data");
  			// Worked example: entries {id 1, pid -1}, {id 5, pid 1} and {id 6, pid 1} give
  			// onelistid [1] and pidMap {1:-1, 5:1, 6:1}, so row 1 later shows children 5 and 6. An
  			// entry lacking id, pid or goodsname throws JSONException, which the catch below
  			// prints, and the adapter is then not refreshed.
  			for (int i = 0; i < jsonArray.length(); i++) {
  				JSONObject json = jsonArray.getJSONObject(i);
  				int id=json.getInt("id");
  				// a parent id of -1 marks a top-level category
  				if(json.getInt("pid")==-1){
  				onelistid.add(id);
  				}
  				pidMap.put(id, json.getInt("pid"));
  				nameMap.put(id, json.getString("goodsname"));
  			}
  			// Redraws the rows first, then swaps the loading page for the content page.
  			itemAdapter.notifyDataSetChanged();
  			OperationPage.setContent(loadimage, contentPage, loadPage,
  					errorPage);
  			// With no top-level category the list would be blank, so the content page is hidden
  			// and notlayout is shown instead.
  			if(onelistid.size()<=0){
  				contentPage.setVisibility(View.GONE);
  				notlayout.setVisibility(View.VISIBLE);
  			}
  		}else{
  			// Shows the error page and toasts the server's emsg; the error page's click listener
  			// lets the user retry.
  			OperationPage.setErrorPage(loadimage, contentPage, loadPage, errorPage,1);
  			OperationUtil.setToast(context, response.getString("emsg"));
  		}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		break;

  		}
  		super.handleMessage(msg);
  	}
  };
      /**
       * Outer list adapter: position indexes onelistid, and getItem and getItemId just return the
       * position.
       */
      class ItemAdapter extends BaseAdapter {
  		public int getCount() {
  			return onelistid.size();
  		}
  		public Object getItem(int position) {
  			return position;
  		}
  		public long getItemId(int position) {
  			return position;
  		}
  		public View getView(int position, View convertView, ViewGroup parent) {
  			ViewHolder viewHolder;
  			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
  			// is first inflated.
  			if (convertView == null) {
  				convertView = getLayoutInflater().inflate(
  						R.layout.activity_allcategory_grid,
  						parent, false);
  				viewHolder = new ViewHolder();
  				viewHolder.onecate=(TextView) convertView.findViewById(R.id.onecate);
  				viewHolder.gridView=(MyGridView) convertView.findViewById(R.id.gridView);
  				convertView.setTag(viewHolder);
  			} else {
  				viewHolder = (ViewHolder) convertView.getTag();
  			}
  			viewHolder.onecate.setText(nameMap.get(onelistid.get(position)));
  			viewHolder.onecate.getPaint().setFakeBoldText(true);
  			viewHolder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
  			// Children are found by scanning all of pidMap on every bind, so the cost grows with
  			// the total number of categories. Their order follows HashMap iteration order rather
  			// than response order.
  			final ArrayList<Integer> list=new ArrayList<Integer>();
  			for (Map.Entry<Integer, Integer> entry : pidMap.entrySet()) {
  				if(entry.getValue().equals(onelistid.get(position))){
  				list.add(entry.getKey());
  				}
  			}
  			// A fresh grid adapter and click listener are set on each bind because a recycled row
  			// may now stand for a different parent.
  			MyAdapter adapter=new MyAdapter(context,list);
  			viewHolder.gridView.setAdapter(adapter);
  			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  		      @Override
  		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
  		    	  Intent intent=new Intent();
  			    		intent.setClass(context, Activity_GoodsList.class);
  			    		Bundle bl=new Bundle();
  			    		// arg2 is the tapped cell's position, which indexes the same list the grid
  			    		// adapter was built from, so it yields that child's id; its name comes
  			    		// from nameMap.
  			    		bl.putInt("category_id", list.get(arg2));
  			    		bl.putString("category_name", nameMap.get(list.get(arg2)));
  			    		intent.putExtras(bl);
  			    		startActivity(intent);
  			    	}
  			    	});

  			return convertView;
  		}
  	}
  	/**
  	 * Grid adapter for one row's children: each cell shows nameMap's name for the id at that
  	 * position in list.
  	 */
  	public class MyAdapter extends BaseAdapter{  
	    private Context context;    
	    private ArrayList<Integer> list=new ArrayList<Integer>();  
	       
	    MyAdapter(Context context,ArrayList<Integer> list){     
	        this.context = context;     
	        // Keeps the caller's list itself, replacing the empty one from the field initializer.
	        this.list=list;  
	    }     
	    public int getCount() {   
	        return list.size();
	    }   
	    public Object getItem(int item) { 
	        
	        return item;   
	    }     
	    public long getItemId(int id) {  
  
	        return id;   
	    } 
	    public View getView(final int position, View view, ViewGroup parent) {
	    	final ViewHolderGrid holder ;
	        if (view == null) {
	            holder = new ViewHolderGrid();
	            // Inflated with no parent, so the root's layout_ attributes are not applied; the
	            // ViewHolderGrid in the tag saves later lookups.
	            view = View.inflate(context, R.layout.item_allcategory, null);
	            holder.text = (TextView) view.findViewById(R.id.text);
	            view.setTag(holder);
	        } else {
	            holder = (ViewHolderGrid) view.getTag();
	        }
	       holder.text.setText(nameMap.get(list.get(position)));
	       return view;
	    }   
	        
	}
  	/**
  	 * Cached views of one outer row, kept in that row's tag.
  	 */
  	private static class ViewHolder {
  		TextView onecate;
  		MyGridView gridView;
  	}
  	public final class ViewHolderGrid {  
        private TextView text;  
    }  
}
