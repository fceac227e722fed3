/*
 * Adapter that shows one text row per Integer id in the given list, looking up the text in the
 * address bean's name map. The tag string selects the row layout, "Left" or "Right". Left rows get
 * a highlighted background when their position equals Activity_AddAddress.leftid. Holders cache
 * the text view so that recycled rows skip findViewById.
 */
package com.norteren.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteren.cache.bean.Bean_AddressArea;
import com.norteren.module.order.Activity_AddAddress;
import com.renrodex.client.R;

import java.util.ArrayList;

public class PopupListAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater listInflater;

    /**
     * Ids in display order; row count and the position-to-id mapping both come from this list.
     */
    private ArrayList<Integer> list;
    
    private String tag;
    
    private Bean_AddressArea bean_AddressArea;

    public PopupListAdapter(Context context, ArrayList<Integer> list,
            String tag,Bean_AddressArea bean_AddressArea) {
        this.context = context;
        this.list = list;
        this.listInflater = LayoutInflater.from(this.context);
        this.tag = tag;
        this.bean_AddressArea = bean_AddressArea;
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Always null, so callers must read ids from the list they passed in rather than through
     * getItem.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inflated layout depends on tag, so tag is expected to be "Left" or "Right"
            // whenever a new row is created.
            if (tag.equals("Left"))
                convertView = listInflater.inflate(R.layout.popup_list_item_left, null);
            else if(tag.equals("Right"))
                convertView = listInflater.inflate(R.layout.popup_list_item_right, null);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The background is set on every bind, not only on inflate, because a recycled row may
        // still carry the highlight from another position.
        if (tag.equals("Left")) {
            if (Activity_AddAddress.leftid == position)
                convertView.setBackgroundResource(R.drawable.chose_leftbg);
            else
            convertView.setBackgroundResource(R.drawable.normal_leftbg);
        } else if (tag.equals("Right")) {
            
        }
        
        
        // Position maps to an id through the list, then to the shown text through the bean's name
        // map; an id missing from the map sets null text.
        String text = bean_AddressArea.getMapName().get(list.get(position));
        viewHolder.text.setText(text);
        return convertView;
    }

    public final class ViewHolder {
        public TextView text;

        public View line;

    }
}
