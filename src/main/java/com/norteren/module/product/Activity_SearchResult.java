/*
 * Shows paged product search results for a keyword handed in by the launching intent, and lets the
 * user search again, open a product, add one to the cart or go to the cart. loadData sends a
 * request through PackedUtil for the current page, and the reply arrives in mHandler, which
 * appends the items to bean_GoodsList, points listid at its id list and advances page. The adapter
 * and the item click read rows through listid, looking up each field in the bean's maps by product
 * id. Further pages come from the footer button or from stopping a scroll at the bottom, and a
 * page that comes back short removes the footer, which ends both. OperationPage swaps the loading,
 * error and content layouts around each request.
 */
package com.norteren.module.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_GoodsList;
import com.norteren.custom.ElasticListView;
import com.norteren.custom.MyDialog;
import com.norteren.http.ORDER;
import com.norteren.module.start.FragmentActivity_Main;
import com.norteren.module.start.JKApplication;
import com.norteren.operation.ADDGoodsToShoppingCart;
import com.norteren.operation.LoadGoodsImage;
import com.norteren.operation.OperationPage;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_SearchResult extends Activity implements AbsListView.OnScrollListener {
    /**
     * Items asked for per request; the footer logic in mHandler also relies on it to tell whether
     * a page came back full.
     */
    private int pageSize = 10;
    /**
     * One-based number of the next page to request; mHandler advances it only after a successful
     * reply, so a retry asks for the same page again.
     */
    private int page = 1;
    private String keyword;
    /**
     * Row order for the adapter; starts empty and is replaced in mHandler by the bean's own id
     * list.
     */
    private ArrayList<Integer> listid = new ArrayList<Integer>();
    private Button bt;
    private ProgressBar pg;
    private ElasticListView lv;
    private ItemAdapter itemAdapter;
    private View moreView;
    private Context context;
    private RelativeLayout notlayout, loadPage, errorPage, contentPage;
    private ImageView loadimage;
    private Button searchbtn;
    private EditText edit;
    private ImageView logeView;
    private TextView titleText,useText;
    private RelativeLayout backBtn,useBtn;
    /**
     * Holds every loaded product, with one map per field keyed by product id.
     */
    private Bean_GoodsList bean_GoodsList=new Bean_GoodsList();

    @Override
    public void onResume() {
        super.onResume();
        // The page name here must match the one passed to onPageEnd in onPause for the analytics
        // to pair them.
        MobclickAgent.onPageStart("Activity_SearchResult"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Activity_SearchResult");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_searchresult);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_jike);
        JKApplication.getInstance().addActivity(this);
        context = Activity_SearchResult.this;
        PushAgent.getInstance(context).onAppStart();
        searchbtn = (Button) findViewById(R.id.searchbtn);
        edit = (EditText) findViewById(R.id.searchedit);
        searchbtn.setOnClickListener(onClickListener);
        init();
    }

    /**
     * 初始化分页和延伸的Listview
     */
    public void init() {
        // The launching intent must carry a "key" extra, which becomes the first search keyword.
        Intent in = getIntent();
        keyword = in.getExtras().getString("key");
        logeView = (ImageView) findViewById(R.id.logoView);
        titleText = (TextView) findViewById(R.id.titletext);
        useText = (TextView) findViewById(R.id.usetext);
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        useBtn= (RelativeLayout) findViewById(R.id.useBtn);
        backBtn.setOnClickListener(onClickListener);
        useBtn.setOnClickListener(onClickListener);
        titleText.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        useText.setVisibility(View.VISIBLE);
        useBtn.setVisibility(View.VISIBLE);
        titleText.setText("搜索结果");
        useText.setText("购物车");
        lv = (ElasticListView) findViewById(R.id.list);
        // The footer holds the "more" button and its spinner; mHandler removes it once no further
        // pages remain.
        moreView = getLayoutInflater().inflate(R.layout.foot_moredata, null);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        itemAdapter = new ItemAdapter();
        lv.addFooterView(moreView);
        lv.setAdapter(itemAdapter);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnScrollListener(this);
        bt.setOnClickListener(onClickListener);
        // Over-scroll mode is only available from API level 9, so older devices skip this call.
        if (Integer.parseInt(Build.VERSION.SDK)>=9) {
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        notlayout = (RelativeLayout) findViewById(R.id.notlayout);
        loadPage = (RelativeLayout) findViewById(R.id.loadlayout);
        errorPage = (RelativeLayout) findViewById(R.id.errorlayout);
        contentPage = (RelativeLayout) findViewById(R.id.contentlayout);
        loadimage = (ImageView) findViewById(R.id.loadimage);
        errorPage.setOnClickListener(onClickListener);
        OperationPage.setLoadPage(context, loadimage, contentPage,
                loadPage, errorPage, page);
        notlayout.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Starts one request for the current page; the reply is handled asynchronously in mHandler,
     * not here.
     */
    public void loadData() {
        OperationPage.setLoadPage(context, loadimage, contentPage,
                loadPage, errorPage, page);
        notlayout.setVisibility(View.GONE);
        PackedUtil.getProductListForKeyWord(context, mHandler, keyword,
                pageSize, page);
    }

    /**
     * Rows come from listid, and each field is looked up in the bean's maps by that row's product
     * id.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listid.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_goodslist, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.imagego = (ImageView) convertView.findViewById(R.id.imagego);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The product id, not the position, is the key for every map lookup and for the cart
            // button below.
            final int id = listid.get(position);
            holder.name.setText(OperationUtil.changeTitleName(bean_GoodsList.getMapName().get(id)));
            holder.price.setText("¥ " + OperationUtil.getPrice(bean_GoodsList.getMapPrice().get(id)));

            try {
                // A promotion price of "0" hides the struck-through price; any exception while
                // reading or formatting it hides the label too.
                if (bean_GoodsList.getMapYHPrice().get(id).equals("0")) {
                    holder.oldprice.setVisibility(View.GONE);
                } else {
                    holder.oldprice.setVisibility(View.VISIBLE);
                    holder.oldprice.setText(OperationUtil.getPrice(bean_GoodsList.getMapYHPrice().get(id)) + "元");
                    holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.oldprice.setVisibility(View.GONE);
            }

            // A new listener is set on each bind because recycled rows may now show a different
            // product id.
            holder.imagego.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ADDGoodsToShoppingCart.addGoodsList(context, id, bean_GoodsList);
                }
            });
            String imgeURL = bean_GoodsList.getMapImg().get(id);
            LoadGoodsImage.loadImaeg_160(imgeURL, holder.image);
            return convertView;
        }

    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip the findViewById lookups.
     */
    static private class ViewHolder {
        TextView name;
        TextView price;
        TextView oldprice;
        ImageView image;
        ImageView imagego;
    }

    /**
     * Created on the main thread, so replies are handled there and can touch the views directly.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ORDER.SEARCH_PRODUCT:
                    JSONObject response = (JSONObject) msg.obj;
                    try {
                        if (response.getBoolean("success")) {
                            // A first-page reply clears the earlier results, so a new search
                            // replaces them instead of appending.
                            if (page == 1) {
                                bean_GoodsList.clearData();
                            }
                            JSONArray jsonArray = response.getJSONArray("data");
                            JSONObject json;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                json = jsonArray.getJSONObject(i);
                                // The id arrives as a string; a non-numeric value throws and the
                                // catch below shows the error page.
                                int product_id = Integer.parseInt(json.getString("id"));
                                bean_GoodsList.getListid().add(product_id);
                                bean_GoodsList.getMapBar().put(product_id, json.getString("bar_code"));
                                bean_GoodsList.getMapBrand().put(product_id, json.getString("product_brand"));
                                bean_GoodsList.getMapPrice().put(product_id, json.getString("product_price"));
                                bean_GoodsList.getMapCategory().put(product_id, json.getString("product_category"));
                                bean_GoodsList.getMapImg().put(product_id, json.getString("product_img"));
                                bean_GoodsList.getMapName().put(product_id, json.getString("product_name"));
                                bean_GoodsList.getMapYHPrice().put(product_id, json.getString("promotionprice"));
                            }

                            listid = bean_GoodsList.getListid();
                            // Either check removes the footer once a page comes back short. With
                            // pageSize 10 on page 2, seven items give 17, where 17 % 10 is 7; no
                            // items give 10, which is not 2 * 10.
                            if (listid.size()%pageSize !=0) {
                                lv.removeFooterView(moreView);
                            }
                            int num = page * pageSize;
                            if (listid.size() != num) {
                                lv.removeFooterView(moreView);
                            }
                            // The adapter reads listid directly, so this refresh picks up the
                            // appended rows.
                            itemAdapter.notifyDataSetChanged();
                            OperationPage.setContent(loadimage, contentPage, loadPage, errorPage);
                            notlayout.setVisibility(View.GONE);

                            // With no results at all, the content is hidden and the "not found"
                            // layout shown instead.
                            if(listid.size()<=0){
                                contentPage.setVisibility(View.GONE);
                                notlayout.setVisibility(View.VISIBLE);
                            }
                            page++;
                        } else {
                            OperationPage.setErrorPage(loadimage, contentPage,
                                    loadPage, errorPage, page);
                            notlayout.setVisibility(View.GONE);
                            OperationUtil.setToast(context, response.getString("emsg"));
                        }
                        // The button comes back and the spinner goes away after success and
                        // failure alike, so the user can ask again.
                        bt.setVisibility(View.VISIBLE);
                        pg.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        OperationPage.setErrorPage(loadimage, contentPage,
                                loadPage, errorPage, page);
                        bt.setVisibility(View.VISIBLE);
                        pg.setVisibility(View.GONE);
                    }
                    // Closes the loading dialog that the search button opens; this runs on every
                    // outcome, including parse errors.
                    MyDialog.closeDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 单击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            Intent intent = new Intent();
            intent.setClass(context, Activity_GoodsDetails.class);
            Bundle bl = new Bundle();
            // The position indexes listid, so the detail screen gets the product id shown in that
            // row.
            bl.putInt("goods_id", listid.get(position));
            bl.putInt("tag", 3);
            intent.putExtras(bl);
            startActivity(intent);
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // loadData only starts the request. The spinner shows in place of the button until
            // the response arrives, so the same page is not asked for twice.
            if (v == bt) {//更多
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                loadData();

                // This refresh redraws the current rows only; the new page appears when mHandler
                // refreshes again.
                itemAdapter.notifyDataSetChanged();
            } else if (v == searchbtn) {//搜索
                // A blank or whitespace-only entry starts no search and only shows a prompt.
                if (edit.getText().toString().trim().length() > 0) {
                    // Resetting page to 1 makes mHandler clear the old results when the reply
                    // arrives.
                    page = 1;
                    try {
                        // A previous search may already have removed the footer, so its removal is
                        // guarded, and it is then added back so a new search can page again.
                        lv.removeFooterView(moreView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lv.addFooterView(moreView);
                    // The untrimmed text is stored and used for every later page of this search.
                    keyword = edit.getText().toString();
                    MyDialog.createLoadingDialog(context,"正在搜素商品").show();
                    // Page 1 is passed directly; the field was just reset to the same value, and
                    // mHandler advances it on success.
                    PackedUtil.getProductListForKeyWord(context, mHandler, keyword,
                            pageSize, 1);
                } else {
                    OperationUtil.setToast(context, "请输入关键字");
                }
            } else if (v == backBtn) {//返回
                finish();
            } else if (v == errorPage) {//加载
                // Tapping the error layout retries the same page, since page was not advanced
                // after the failure.
                loadData();
            } else if (v==useBtn){//购物车
                Intent intent = new Intent(Activity_SearchResult.this, FragmentActivity_Main.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing main screen, closing what is
                // above it, and passes it i = 1.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle bl = new Bundle();
                bl.putInt("i", 1);
                intent.putExtras(bl);
                startActivity(intent);
            }
        }
    };

    /**
     * Set by onScroll, read and reset by onScrollStateChanged.
     */
    boolean isLastRow = false;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The list's count includes the footer, so this holds when the last visible row reaches
        // the final product. With 10 products plus the footer, 11 in all, a first row of 5 and 5
        // visible rows give 10 >= 10, so it is true.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
                && totalItemCount > 0) {
            isLastRow = true;
        } else {
            isLastRow = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when scrolling stops at the bottom. An attached footer means
        // more pages may remain, and a shown spinner that a page is on its way.
        if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
            if (lv.getFooterViewsCount() != 0 && pg.getVisibility() != View.VISIBLE) {
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                loadData();
                // Resetting the flag keeps a further idle state, before any new scroll, from
                // starting another request.
                isLastRow = false;
            }

        }
    }
}
