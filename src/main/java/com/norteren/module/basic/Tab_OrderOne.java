/*
 * Shows a paged list of the user's orders and lets the user open, cancel or delete them. Requests
 * go out through PackedUtil with mHandler as the callback, and mHandler fills the shared
 * bean_OrderList: an ordered list of order ids plus maps keyed by id. ItemAdapter draws rows from
 * that list by position. Paging runs on the page counter and the footer view: each successful
 * response advances the page, and removing the footer marks the end. Cancel and delete first
 * record their target in orderId (and the row views) so the handler can update it when the reply
 * arrives.
 */
package com.norteren.module.basic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_OrderList;
import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticListView;
import com.norteren.http.ORDER;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_OrderOne extends Fragment implements AbsListView.OnScrollListener {

	private ElasticListView lv;
	private Context context;
	private View moreView;
	private Button bt;
	private ProgressBar pg;
	private ItemAdapter itemAdapter;
	private int lastVisibleIndex;
	/**
	 * Number of orders asked for per request; a response shorter than this is treated as the last
	 * page.
	 */
	private int pageSize = 10;
	/**
	 * Next page to request, starting at 1. It rises only after a successful response, so a failed
	 * request is retried with the same page number.
	 */
	private int page = 1;
	/**
	 * Sent unchanged with every list, cancel and delete request, and passed on to the details
	 * screen as text.
	 */
	private int iftime = 1;
	/**
	 * Holds the order ids in display order, with price, code, state, time, count, delivery price
	 * and type in maps keyed by id. Adapter positions index directly into the id list.
	 */
	private Bean_OrderList bean_OrderList = new Bean_OrderList();
	/**
	 * Id of the order most recently sent for cancelling or deleting; the handler reads it when the
	 * reply comes, so only the latest request's target is remembered.
	 */
	private String orderId;
	/**
	 * Icon and state label of the row whose order was last sent for cancelling, updated in place
	 * when the cancel succeeds.
	 */
	private ImageView curImg;
	private TextView curText;
	private RelativeLayout loadPage;
	private RelativeLayout notlayout;
	private RelativeLayout contentPage;
	private RelativeLayout errorPage;
	private ImageView loadimage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_order, null);

		context = getActivity();

		lv = (ElasticListView) view.findViewById(R.id.list);
		moreView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.foot_moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		itemAdapter = new ItemAdapter(context);
		// The footer is added before setAdapter; older platform versions reject footers added
		// after an adapter is set. It is no list item, so a tap on it opens no order.
		lv.addFooterView(moreView, null, false);

		lv.setAdapter(itemAdapter);

		lv.setOnItemClickListener(onItemClickListener);
		lv.setOnScrollListener(this);
		bt.setOnClickListener(onClickListener);

		lv.setOnItemLongClickListener(onItemLongClickListener);

		// View.setOverScrollMode exists only from API level 9, so the call is guarded by the SDK
		// level parsed from its string form.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
			lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		loadPage = (RelativeLayout) view
				.findViewById(R.id.loadlayout);
		notlayout = (RelativeLayout) view
				.findViewById(R.id.notlayout);
		errorPage = (RelativeLayout)view.findViewById(R.id.errorlayout);
		contentPage = (RelativeLayout)view.findViewById(R.id.contentlayout);
		loadimage = (ImageView)view.findViewById(R.id.loadimage);
		
		errorPage.setOnClickListener(onClickListener);

		// Shows the loading state for page 1 before the first request is sent.
		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage,
				errorPage, page);

		loadData();

		return view;
	}

	/**
	 * Switches the page to its loading state for the current page number and requests that page;
	 * mHandler handles the reply.
	 */
	public void loadData() {

		OperationPage.setLoadPage(context, loadimage, contentPage, loadPage,
				errorPage, page);
		PackedUtil.getUserOrderOne(context, mHandler, iftime, page, pageSize);
	}

	/**
	 * Long-pressing a row offers deletion. Positions match list indices because the list has no
	 * header view and the footer is not selectable.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage("是否删除订单？");
			builder.setPositiveButton("删除",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Stored before sending so the DELETE_ORDER branch of mHandler knows
							// which id to drop.
							orderId = bean_OrderList.getList().get(position);
							PackedUtil.getDeleteOrder(context, mHandler,
									bean_OrderList.getList().get(position),
									iftime);
						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();

			return true;
		}
	};

	/**
	 * Created as a field with no looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment, and all reply handling runs there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 26: order list page, 24: cancel order, 25: delete order
			if (msg.what == ORDER.QUERY_HISTORY_ORDER_ONE) {
				JSONObject response = (JSONObject) msg.obj;
				JSONArray jsonArr;
				// Page 1 replaces the whole list, and the clearing waits until the reply arrives,
				// so old rows stay visible while the first page reloads.
				if (page == 1) {
					bean_OrderList.clearData();
				}
				try {
					// A missing "success" or "data" key throws, and the catch below shows the
					// error page just as a failed request does.
					if (response.getBoolean("success")) {
						jsonArr = response.getJSONArray("data");
						if (jsonArr.length() != 0) {
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject json = jsonArr.getJSONObject(i);
								String orderid = json.getString("orderid");
								// A repeated order id adds a second list entry, while each map
								// keeps only the last values for that id.
								bean_OrderList.getList().add(orderid);
								bean_OrderList.getMapPrice().put(orderid,
										json.getString("total_price"));
								bean_OrderList.getMapCode().put(orderid,
										json.getString("checkcode"));
								bean_OrderList.getMapState().put(orderid,
										json.getString("bill_status"));
								bean_OrderList.getMapTime().put(orderid,
										json.getString("createtime"));
								bean_OrderList.getMapNum().put(orderid,
										json.getString("goodsnum"));
								bean_OrderList.getMapDeliveryprice().put(
										orderid,
										json.getString("deliveryprice"));
								bean_OrderList.getMapOrderType().put(orderid,
										json.getString("ordertype"));
							}

							if (jsonArr.length() != pageSize) {
								// Only a full page may have more after it; a short one was the
								// last page and the footer goes, which also stops further loading.
								// Example: pageSize 10 and a page of 7 means no more pages.
								lv.removeFooterView(moreView);
							}
							itemAdapter.notifyDataSetChanged();

						} else {
							System.out.println("无更多数据");
							lv.removeFooterView(moreView);
						}
						
						// Shows the content first; an empty result then switches to the "no
						// orders" layout instead.
						OperationPage.setContent(loadimage, contentPage, loadPage,
								errorPage);
						
						if(bean_OrderList.getList().size() <=0) {
							notlayout.setVisibility(View.VISIBLE);
							contentPage.setVisibility(View.GONE);
						}

						// Reached only on success, so, for example, after pages 1 and 2 load the
						// next request asks for page 3.
						page++;
					} else {
						OperationPage.setErrorPage(loadimage, contentPage,
								loadPage,
								errorPage, page);
						
						OperationUtil.setToast(context,
								response.getString("emsg"));
					}

					// Restores the footer's button in every outcome so the user can trigger
					// another load.
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					OperationPage.setErrorPage(loadimage, contentPage,
							loadPage,
							errorPage, page);
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				}
			} else if (msg.what == ORDER.CANCEL_ORDER) {
				JSONObject response = (JSONObject) msg.obj;
				try {
					if (response.getBoolean("success")) {
						// Updates the remembered row views at once and also sets state "3" in the
						// map, so a later rebind of that row shows the same closed state.
						curImg.setBackgroundResource(R.drawable.btn_buy_icon_finish_order_hd);
						curText.setText("订单关闭");
						bean_OrderList.getMapState().put(orderId, "3");
						itemAdapter.notifyDataSetChanged();
					} else {
						OperationUtil.setToast(context,
								response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == ORDER.DELETE_ORDER) {
				JSONObject response = (JSONObject) msg.obj;
				try {
					if (response.getBoolean("success")) {

						// orderId is a String, so this is List.remove(Object), which drops the
						// first matching id rather than an index.
						bean_OrderList.getList().remove(orderId);
						bean_OrderList.getMapCode().remove(orderId);
						bean_OrderList.getMapPrice().remove(orderId);
						bean_OrderList.getMapState().remove(orderId);
						bean_OrderList.getMapTime().remove(orderId);
						itemAdapter.notifyDataSetChanged();
					} else {
						OperationUtil.setToast(context,
								response.getString("emsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Intent intent = new Intent();
			intent.setClass(context, Activity_OrderDetails.class);
			Bundle bl = new Bundle();
			// Reads the order at the tapped position and passes its fields to the details screen;
			// a non-numeric state string makes Integer.parseInt throw here.
			String id = bean_OrderList.getList().get(position);
			bl.putString("time", bean_OrderList.getMapTime().get(id));
			bl.putString("orderid", bean_OrderList.getList().get(position));
			bl.putString("ordertype", bean_OrderList.getMapOrderType().get(id));
			bl.putInt("state", Integer.parseInt(bean_OrderList.getMapState().get(id)));
			bl.putString("num", bean_OrderList.getMapNum().get(id));
			bl.putString("price", bean_OrderList.getMapPrice().get(id));
			bl.putString("youfei",bean_OrderList.getMapDeliveryprice().get(id));
			bl.putString("iftime", iftime+"");
			intent.putExtras(bl);
			startActivity(intent);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The footer button loads the next page as reaching the end does; the error page
			// retries.
			if (v == bt) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				loadData();
			} else if (v == errorPage) {
				loadData();
			}
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reads bean_OrderList directly, so notifyDataSetChanged must follow every change to that
	 * list.
	 */
	class ItemAdapter extends BaseAdapter {
		private LayoutInflater listInflater;

		public ItemAdapter(Context context) {
			this.listInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bean_OrderList.getList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers that need the order must look it up in
			// bean_OrderList by that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = listInflater.inflate(R.layout.item_order, parent,
						false);
				holder = new ViewHolder();

				holder.orderid = (TextView) convertView
						.findViewById(R.id.orderid);
				
				holder.orderprice = (TextView) convertView
						.findViewById(R.id.orderprice);
				holder.ordertime = (TextView) convertView
						.findViewById(R.id.ordertime);
				holder.orderstate = (TextView) convertView
						.findViewById(R.id.orderstate);
				holder.codetext = (TextView) convertView
						.findViewById(R.id.code);
				holder.ordertype = (TextView)convertView.findViewById(R.id.ordertype);

				holder.image = (ImageView) convertView
						.findViewById(R.id.image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final String id = bean_OrderList.getList().get(position);
			
			final String price = bean_OrderList.getMapPrice().get(id);
			String youfei = bean_OrderList.getMapDeliveryprice().get(id);
			String time = bean_OrderList.getMapTime().get(id);
			String code = bean_OrderList.getMapCode().get(id);
			// A state that is not numeric throws NumberFormatException while the row is bound.
			final int state = Integer.parseInt(bean_OrderList.getMapState().get(id));
			// Sum of goods price and delivery price, built as a float and turned back into text:
			// "12.5" and "3" give "15.5", which is then formatted by OperationUtil.getPrice.
			String allprice = (Float.parseFloat(price) + Float.parseFloat(youfei)) + "";
			// Type "0" always shows the total. Types "1" and "2" show it only for state 2 and show
			// "暂无" otherwise.
			if(bean_OrderList.getMapOrderType().get(id).equals("0")) {
				holder.orderprice.setText("RMB " + OperationUtil.getPrice(allprice));
				holder.ordertype.setText("普通订单");
			}else if(bean_OrderList.getMapOrderType().get(id).equals("1")) {
				holder.ordertype.setText("语音订单");
				if(state ==2) {
					holder.orderprice.setText("RMB " + OperationUtil.getPrice(allprice));
				}else {
					holder.orderprice.setText("暂无");
				}
			}else if(bean_OrderList.getMapOrderType().get(id).equals("2")) {
				holder.ordertype.setText("文字订单");
				if(state ==2) {
					holder.orderprice.setText("RMB " + OperationUtil.getPrice(allprice));
				}else {
					holder.orderprice.setText("暂无");
				}
			}
			
			// States 0 to 3 each set their own icon and label. A row whose state is outside that
			// range keeps what its recycled view last showed.
			if (state == 0) {
				holder.image
						.setBackgroundResource(R.drawable.btn_buy_icon_cancel_order_hd);
				holder.orderstate.setText("取消订单");

			} else if (state == 1) {
				holder.image
						.setBackgroundResource(R.drawable.btn_buy_icon_delivery_order_hd);
				holder.orderstate.setText("正在配送");
			} else if (state == 2) {
				holder.image
						.setBackgroundResource(R.drawable.btn_buy_icon_finish_order_hd);
				holder.orderstate.setText("已经完成");
			} else if (state == 3) {
				holder.image
						.setBackgroundResource(R.drawable.btn_buy_icon_finish_order_hd);
				holder.orderstate.setText("订单关闭");
			} 
			
			holder.orderid.setText(id);
			holder.ordertime.setText(time);
			holder.codetext.setText(code);

			// The listener is set again on every bind because it captures this row's id and state;
			// a recycled view would otherwise act on the order it showed before.
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only state 0 can be cancelled; every other state just gets a toast.
					if (state == 0) {

						CustomDialog.Builder builder = new CustomDialog.Builder(
								context);
						builder.setMessage("是否取消订单？");
						builder.setPositiveButton(
								"确定",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Records the target id and this row's views before the
										// request, because the CANCEL_ORDER branch of mHandler
										// updates whatever they hold when the reply comes.
										orderId = id;
										curImg = holder.image;
										curText = holder.orderstate;
										PackedUtil.getCancelOrder(context,
												mHandler, id, iftime);
									}
								});

						builder.setNegativeButton(
								"取消",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builder.create().show();

					} else {
						OperationUtil.setToast(context,"该状态下订单不可操作");
					}

				}

			});

			return convertView;
		}

	}
	
	/**
	 * Set by onScroll and read by onScrollStateChanged, so the load waits until scrolling has come
	 * to rest.
	 */
	boolean isLastRow = false;  
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,  
	                     int visibleItemCount, int totalItemCount) {  
	    // totalItemCount includes the footer, and the "- 1" fires one row early. For example, with
	    // 10 orders plus the footer (total 11), first 4 and visible 6 gives 10 ≥ 10, which is
	    // true.
	    if ((firstVisibleItem + visibleItemCount >= totalItemCount-1)  
	            && totalItemCount > 0) {  
	    	
	        isLastRow = true;  
	    }else {  
	    	isLastRow = false;  
	    }  
	} 
	
	// Loads the next page once scrolling stops at the end while the footer is still shown.
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
	    // A remaining footer means more pages may exist; a shown spinner, that a page still loads.
	    if (isLastRow && scrollState == SCROLL_STATE_IDLE && lv.getFooterViewsCount() != 0
	    		&& pg.getVisibility() != View.VISIBLE) {  
	    	// The spinner is shown before loading, so later idle events do not start a second
	    	// request until the reply hides it again.
	    	pg.setVisibility(View.VISIBLE);
			bt.setVisibility(View.GONE);
	    	loadData();
	    	isLastRow = false;
	    }  
	}

	/**
	 * Holds each row's view lookups in the row's tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView orderid;
		TextView orderprice;
		TextView ordertime;
		TextView orderstate;
		TextView codetext;
		TextView ordertype;
		ImageView image;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking; the same page name is used in onPause so that each start is
		// paired with its end.
		MobclickAgent.onPageStart( "Tab_OrderOne" );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tab_OrderOne");
	}
	
}
