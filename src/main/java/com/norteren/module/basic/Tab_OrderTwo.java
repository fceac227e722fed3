/*
 * Shows a paged list of the user's orders, fetched through PackedUtil with iftime 2, and lets the
 * user open, cancel or delete an order. Replies come back on mHandler and are routed by msg.what.
 * bean_OrderList is the shared store: an id list plus per-id maps that the handler fills and the
 * adapter and click listeners read. Before a cancel or delete request, orderId (and for cancel,
 * curImg and curText) is recorded so the reply branch knows which order to update. onCreateView
 * must bind the views before the first loadData, since the handler writes to them.
 */
package com.norteren.module.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

/**
 * The fragment is its own scroll listener: onScroll records whether the end is near, and
 * onScrollStateChanged acts on that record once scrolling stops.
 */
public class Tab_OrderTwo extends Fragment implements OnScrollListener {

    /**
     * 自定义listview
     */
    private ElasticListView lv;
    /**
     * Reads bean_OrderList directly, so every change to that store needs notifyDataSetChanged
     * before the list shows it.
     */
    private ItemAdapter itemAdapter;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 列表尾布局
     */
    private View moreView;
    /**
     * 每页数据量
     */
    private int pageSize = 10;
    /**
     * 当前页数
     */
    private int page = 1;
    /**
     * Footer button, paired with pg: the button is visible while idle, and the spinner replaces it
     * while a page request is out.
     */
    private Button bt;
    /**
     * 当前订单ID
     */
    private String orderId;
    /**
     * 默认类型
     */
    private int iftime = 2;

    /**
     * Set together with curImg only in the cancel confirmation, from the tapped row's holder, and
     * written by the CANCEL_ORDER branch on success.
     */
    private TextView curText;

    private ImageView curImg;
    /**
     * 数据容器
     */
    private Bean_OrderList bean_OrderList = new Bean_OrderList();
    /**
     * 列表长按事件
     */
    OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

        // arg2 is the tapped position and indexes bean_OrderList's id list. Returning true
        // consumes the long press, so no ordinary item click follows it.
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {

            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setMessage("是否删除订单？");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The DELETE_ORDER branch removes entries by this field, not by anything read
                    // from the reply.
                    orderId = bean_OrderList.getList().get(arg2);
                    PackedUtil.getDeleteOrder(context, mHandler, bean_OrderList.getList().get(arg2),
                            iftime);
                }
            });

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            builder.create().show();
            return true;
        }
    };
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment. All list, cancel and delete replies arrive here.
     */
    Handler mHandler = new Handler() {
        // Reused by every branch; each branch overwrites it before reading.
        JSONObject json;

        public void handleMessage(Message msg) {
            // 加载列表处理
            if (msg.what == ORDER.QUERY_HISTORY_ORDER_TWO) {
                json = (JSONObject) msg.obj;

                // Clearing on page 1 makes a first-page load replace the list rather than append
                // to it. It happens before success is checked, so a failed first page also empties
                // the list.
                if (page == 1) {
                    bean_OrderList.clearData();
                }
                try {
                    if (json.getBoolean("success")) {
                        JSONArray jsonArr = json.getJSONArray("data");

                        // Each entry appends its orderid to the list and keys its fields into the
                        // maps. A repeated orderid would show twice in the list but keep only the
                        // latest values in the maps.
                        if (jsonArr.length() != 0) {
                            JSONObject js;
                            for (int i = 0; i < jsonArr.length(); i++) {
                                js = jsonArr.getJSONObject(i);
                                String orderid = js.getString("orderid");
                                bean_OrderList.getList().add(orderid);
                                bean_OrderList.getMapPrice().put(orderid, js.getString("total_price"));
                                bean_OrderList.getMapCode().put(orderid, js.getString("checkcode"));
                                bean_OrderList.getMapState().put(orderid, js.getString("bill_status"));
                                bean_OrderList.getMapTime().put(orderid, js.getString("createtime"));
                                bean_OrderList.getMapNum().put(orderid, js.getString("goodsnum"));
                                bean_OrderList.getMapDeliveryprice().put(orderid, js.getString("deliveryprice"));
                                bean_OrderList.getMapOrderType().put(orderid, js.getString("ordertype"));
                            }

                            // A full page means more may follow. For example, pageSize 10 and a
                            // page of 7 rows ends paging by removing the footer.
                            if (jsonArr.length() != pageSize) {
                                lv.removeFooterView(moreView);
                            }
                            itemAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page ends paging the same way a short page does, by
                            // removing the footer.
                            System.out.println("无更多数据");
                            lv.removeFooterView(moreView);
                        }

                        // Switches to the content view. If nothing has been loaded at all, the
                        // no-data layout is shown in its place.
                        OperationPage.setContent(loadimage, contentPage, loadPage, errorPage);
                        if (bean_OrderList.getList().size() <= 0) {
                            notlayout.setVisibility(View.VISIBLE);
                            contentPage.setVisibility(View.GONE);
                        }
                        // page advances only after a successful reply, so a failed request leaves
                        // it unchanged for the retry.
                        page++;
                    } else {
                        OperationPage.setErrorPage(loadimage, contentPage, loadPage, errorPage, page);
                        OperationUtil.setToast(context, json.getString("emsg"));
                    }

                    // Restores the footer button after either outcome so the user can load again.
                    bt.setVisibility(View.VISIBLE);
                    pg.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    OperationPage.setErrorPage(loadimage, contentPage, loadPage, errorPage, page);
                    bt.setVisibility(View.VISIBLE);
                    pg.setVisibility(View.GONE);
                }
            }
            // 取消订单处理
            else if (msg.what == ORDER.CANCEL_ORDER) {
                json = (JSONObject) msg.obj;
                try {
                    if (json.getBoolean("success")) {
                        // Besides updating the row views directly, state "3" is stored so the next
                        // rebind draws the same icon and label that getView uses for state 3.
                        curImg.setBackgroundResource(R.drawable.btn_buy_icon_finish_order_hd);
                        curText.setText("订单关闭");
                        bean_OrderList.getMapState().put(orderId, "3");
                        itemAdapter.notifyDataSetChanged();
                    } else {
                        OperationUtil.setToast(context, json.getString("emsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 删除订单处理
            else if (msg.what == ORDER.DELETE_ORDER) {
                json = (JSONObject) msg.obj;
                try {
                    if (json.getBoolean("success")) {

                        // Removes the id from the list by value. The price, code, state and time
                        // maps are cleared for it as well.
                        bean_OrderList.getList().remove(orderId);
                        bean_OrderList.getMapCode().remove(orderId);
                        bean_OrderList.getMapPrice().remove(orderId);
                        bean_OrderList.getMapState().remove(orderId);
                        bean_OrderList.getMapTime().remove(orderId);
                        itemAdapter.notifyDataSetChanged();
                    } else {
                        OperationUtil.setToast(context, json.getString("emsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 列表点击事件
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {

        // Copies the tapped row's stored fields into a Bundle for Activity_OrderDetails. The
        // order's id is looked up once and reused as the key for every map.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent intent = new Intent();

            intent.setClass(context, Activity_OrderDetails.class);
            Bundle bl = new Bundle();
            String id = bean_OrderList.getList().get(arg2);
            bl.putString("time", bean_OrderList.getMapTime().get(id));
            bl.putString("orderid", bean_OrderList.getList().get(arg2));
            bl.putString("ordertype", bean_OrderList.getMapOrderType().get(id));
            // State is stored as a string and parsed here, so a non-numeric value throws.
            bl.putInt("state", Integer.parseInt(bean_OrderList.getMapState().get(id)));
            bl.putString("num", bean_OrderList.getMapNum().get(id));
            bl.putString("price", bean_OrderList.getMapPrice().get(id));
            // The "youfei" key carries the deliveryprice value from the map.
            bl.putString("youfei", bean_OrderList.getMapDeliveryprice().get(id));
            // Concatenation turns iftime into text, for example 2 into "2".
            bl.putString("iftime", iftime + "");
            intent.putExtras(bl);
            startActivity(intent);
        }
    };
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The footer button loads the next page as reaching the end does. Tapping the error
            // page retries the current page, which is unchanged after a failure.
            if (v == bt) {
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                loadData();
            } else if (v == errorPage) {
                loadData();
            }
        }
    };
    /**
     * 列表页面
     */
    private RelativeLayout contentPage;
    /**
     * 加载动画页面
     */
    private RelativeLayout loadPage;
    /**
     * 无数据页面
     */
    private RelativeLayout notlayout;
    /**
     * 错误页面
     */
    private RelativeLayout errorPage;
    /**
     * 进度条
     */
    private ProgressBar pg;

    /**
     * Inflating with a null root is why the lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_order, null);

        // The hosting activity serves as the context, and it is cast to Activity just below to
        // reach its inflater.
        context = getActivity();

        lv = (ElasticListView) view.findViewById(R.id.list);

        moreView = ((Activity) context).getLayoutInflater().inflate(R.layout.foot_moredata, null);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);

        itemAdapter = new ItemAdapter(context);

        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set. It is no list item, so a tap on it opens no order.
        lv.addFooterView(moreView, null, false);
        lv.setAdapter(itemAdapter);

        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnScrollListener(this);
        bt.setOnClickListener(onClickListener);
        lv.setOnItemLongClickListener(onItemLongClickListener);

        // Build.VERSION.SDK is a string, so it is parsed. setOverScrollMode exists from API 9
        // onward.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        loadPage = (RelativeLayout) view.findViewById(R.id.loadlayout);
        notlayout = (RelativeLayout) view.findViewById(R.id.notlayout);
        errorPage = (RelativeLayout) view.findViewById(R.id.errorlayout);
        contentPage = (RelativeLayout) view.findViewById(R.id.contentlayout);
        loadimage = (ImageView) view.findViewById(R.id.loadimage);

        errorPage.setOnClickListener(onClickListener);

        OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, page);
        // The first request asks for page 1, the initial value of page.
        loadData();
        return view;
    }

    /**
     * 请求并加载数据
     */
    public void loadData() {
        // Shows the loading state, then sends the request. The result comes back asynchronously
        // through mHandler. Callers other than onScrollStateChanged do not check whether a request
        // is already pending.
        OperationPage.setLoadPage(context, loadimage, contentPage, loadPage, errorPage, page);
        PackedUtil.getUserOrderTwo(context, mHandler, iftime, page, pageSize);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. For example, firstVisibleItem 5, visibleItemCount 6
        // and totalItemCount 12 give 11 >= 11, so the flag is set once the last data row (position
        // 10) is visible, even before the footer (position 11) is.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && totalItemCount > 0) {
            isLastRow = true;
        } else {
            isLastRow = false;
        }
    }

    /**
     * Written by onScroll and read when scrolling settles.
     */
    boolean isLastRow = false;
    /**
     * 加载动画
     */
    private ImageView loadimage;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checking only on SCROLL_STATE_IDLE means a fling past the end triggers at most one load.
        if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // No footer means the last page was already short, so nothing more is requested; a
            // shown spinner means a page is still loading.
            if (lv.getFooterViewsCount() != 0 && pg.getVisibility() != View.VISIBLE) {
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                loadData();
                // The flag is cleared so a further idle event without new scrolling does not
                // request again.
                isLastRow = false;
            }
        }
    }

    /**
     * @ClassName: ItemAdapter
     * @Description: 填充列表
     */
    class ItemAdapter extends BaseAdapter {

        /**
         * The inflater is taken once from the given context and reused for every row.
         */
        public ItemAdapter(Context context) {

            this.listInflater = LayoutInflater.from(context);
        }

        private LayoutInflater listInflater;

        /**
         * Counts only order ids; the ListView accounts for the footer itself.
         */
        public int getCount() {
            return bean_OrderList.getList().size();
        }

        /**
         * Returns the position, not the order; the listeners read bean_OrderList directly instead.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Passing parent with attachToRoot false keeps the row's layout params without
                // attaching it.
                convertView = listInflater.inflate(R.layout.item_order, parent, false);
                holder = new ViewHolder();
                holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
                holder.orderprice = (TextView) convertView.findViewById(R.id.orderprice);
                holder.ordertime = (TextView) convertView.findViewById(R.id.ordertime);
                holder.orderstate = (TextView) convertView.findViewById(R.id.orderstate);
                holder.codetext = (TextView) convertView.findViewById(R.id.code);
                holder.ordertype = (TextView) convertView.findViewById(R.id.ordertype);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String id = bean_OrderList.getList().get(position);

            String price = bean_OrderList.getMapPrice().get(id);
            String youfei = bean_OrderList.getMapDeliveryprice().get(id);
            String time = bean_OrderList.getMapTime().get(id);
            String code = bean_OrderList.getMapCode().get(id);
            // Declared final so the icon's click listener can capture the state as of this bind.
            final int state = Integer.parseInt(bean_OrderList.getMapState().get(id));

            // The goods price and the delivery price are added as floats and turned back into
            // text. For example, "12.5" and "3" give 15.5, which becomes "15.5" before
            // OperationUtil.getPrice formats it.
            String allprice = (Float.parseFloat(price) + Float.parseFloat(youfei)) + "";

            // Type "0" always shows the total. Types "1" and "2" show it only in state 2 and a
            // placeholder otherwise.
            if (bean_OrderList.getMapOrderType().get(id).equals("0")) {
                holder.orderprice.setText("RMB " + OperationUtil.getPrice(allprice));
                holder.ordertype.setText("普通订单");
            } else if (bean_OrderList.getMapOrderType().get(id).equals("1")) {
                holder.ordertype.setText("语音订单");
                if (state == 2) {
                    holder.orderprice.setText("RMB " + OperationUtil.getPrice(allprice));
                } else {
                    holder.orderprice.setText("暂无");
                }
            } else if (bean_OrderList.getMapOrderType().get(id).equals("2")) {
                holder.ordertype.setText("文字订单");
                if (state == 2) {
                    holder.orderprice.setText("RMB " + OperationUtil.getPrice(allprice));
                } else {
                    holder.orderprice.setText("暂无");
                }
            }

            // 状态处理
            if (state == 0) {
                holder.image.setBackgroundResource(R.drawable.btn_buy_icon_cancel_order_hd);
                holder.orderstate.setText("取消订单");
            } else if (state == 1) {
                holder.image.setBackgroundResource(R.drawable.btn_buy_icon_delivery_order_hd);
                holder.orderstate.setText("正在配送");
            } else if (state == 2) {
                holder.image.setBackgroundResource(R.drawable.btn_buy_icon_done_order_hd);
                holder.orderstate.setText("已经完成");
            } else if (state == 3) {
                holder.image.setBackgroundResource(R.drawable.btn_buy_icon_finish_order_hd);
                holder.orderstate.setText("订单关闭");
            }

            holder.orderid.setText(id);
            holder.ordertime.setText(time);
            holder.codetext.setText(code);

            // A final copy of the holder that the inner listeners can capture.
            final ViewHolder clickHolder = holder;

            // The listener is replaced on every bind, so it always carries the id and state of the
            // row's current position.
            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only state 0 can be cancelled from here; any other state just shows a toast.
                    if (state == 0) {

                        CustomDialog.Builder builder = new CustomDialog.Builder(context);
                        builder.setMessage("是否取消订单？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // These three fields must be set before the request so the
                                // CANCEL_ORDER branch updates this order and this row.
                                orderId = id;
                                curImg = clickHolder.image;
                                curText = clickHolder.orderstate;
                                PackedUtil.getCancelOrder(context, mHandler, id, iftime);
                            }
                        });

                        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        OperationUtil.setToast(context, "该状态下订单不可操作");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views and lives in that row's tag.
     */
    private static class ViewHolder {

        TextView orderid;

        TextView orderprice;

        TextView ordertime;

        TextView orderstate;

        TextView codetext;

        ImageView image;

        TextView ordertype;
    }

    /**
     * Starts the page timing under the name "Tab_OrderTwo". onPause ends it under the same name,
     * so the two calls stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Tab_OrderTwo");
    }

    @Override
    public void onPause() {
        // Closes the timing that onResume opened.
        super.onPause();
        MobclickAgent.onPageEnd("Tab_OrderTwo");
    }
}
