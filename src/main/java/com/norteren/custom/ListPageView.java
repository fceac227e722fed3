/*
 * A ListView that asks a listener for the next page when the user stops scrolling with the last
 * row in view. onScroll records whether the bottom is reached and the listener agrees, and
 * onScrollStateChanged turns that into a page request once scrolling goes idle. setAdapter
 * installs the view as its own scroll listener and adds a footer holding a spinner and a message.
 * That footer is then shown or hidden through setProggressBarVisible. setLoadMessage and
 * setPageSize must be called before the values are needed: the message is copied into the footer
 * only when it is built.
 */
package com.norteren.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ListPageView extends ListView implements AbsListView.OnScrollListener {

    private static String Tag = ListPageView.class.getSimpleName();
    
    private OnPageLoadListener listener;
    
    /**
     * Recomputed on every onScroll and read when the scroll state changes; true only while the
     * last row is visible and the listener allows loading.
     */
    private Boolean canLoad = false;

    /**
     * Incremented before each request, so the first request asks for page 1 and each later one for
     * the next page; nothing here resets it.
     */
    private int currentPageIndex = 0;
    
    private int pageSize = 0;
    
    private String loadMessage = "Loading....";
    
    private LinearLayout footerLayout;
    
    public ListPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ListPageView(Context context) {
        super(context);
    }
    
    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }
    
    public void setLoadMessage(String msg){
        this.loadMessage = msg;
    }
    
    /**
     * The footer is added before super.setAdapter because older ListView versions accept footer
     * views only before an adapter is attached.
     */
    @Override
    public void setAdapter(ListAdapter adapter){
        this.setOnScrollListener(this);
        this.BuildProgressBar();
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 20 items and rows 12 to 19 visible, onScroll sees 12 + 8 == 20 and asks
        // canLoadData; if that returns true, settling to idle raises the index from 0 to 1 and
        // calls onPageChanging(pageSize, 1).
        if(canLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if(listener != null){
                currentPageIndex++;
                listener.onPageChanging(pageSize, currentPageIndex);
                Log.v(Tag, String.valueOf(currentPageIndex));
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Reset first so that scrolling away from the bottom, or having no listener, cancels a
        // pending load.
        canLoad = false;
        if(listener != null){
            if(firstVisibleItem+visibleItemCount==totalItemCount){
                canLoad = listener.canLoadData();
            }
        }
    }

    public void setProggressBarVisible(Boolean isVisible){
        if(this.footerLayout!=null){
            int visible = View.GONE;
            if(isVisible){
                visible = View.VISIBLE;
            }
            // Requires an adapter, which holds whenever footerLayout exists since it is built
            // inside setAdapter; jumps to the end of the list so the footer comes into view.
            setSelection(getAdapter().getCount());
            this.footerLayout.setVisibility(visible);
            for(int i=0;i<this.footerLayout.getChildCount();i++){
                View v = this.footerLayout.getChildAt(i);
                v.setVisibility(visible);
            }
        }
    }
    
    private void BuildProgressBar() {
        // Builds the footer only when no footer exists yet, so repeated setAdapter calls reuse the
        // first one; if another footer was added earlier, footerLayout stays null and
        // setProggressBarVisible does nothing.
        if (getFooterViewsCount() == 0) {
        	footerLayout = new LinearLayout(this.getContext());
        	footerLayout.setGravity(Gravity.CENTER);
        	footerLayout.setPadding(0, 0, 0, 0);
        	//设置水平显示
        	footerLayout.setOrientation(LinearLayout.HORIZONTAL);
            //添加进度条样式的view
            ProgressBar bar = new ProgressBar(this.getContext());
            footerLayout.addView(bar);
            //添加提示文本
            TextView txt = new TextView(this.getContext());
            txt.setBackgroundColor(Color.RED);
            txt.setText(this.loadMessage);
            footerLayout.addView(txt);
            //设置消处本身
            footerLayout.setVisibility(View.GONE);
            this.addFooterView(footerLayout);
        }
    }
    
    public void setOnPageLoadListener(OnPageLoadListener listener){
        this.listener = listener;
        
    }
    
    /**
     * canLoadData is queried each time the last row becomes visible during scrolling;
     * onPageChanging then receives the configured page size and the new page index.
     */
    public interface OnPageLoadListener{
        
        public void onPageChanging(int pageSize, int pageIndex);
        
        public boolean canLoadData();
    }
}
