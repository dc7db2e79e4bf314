/*
 * Shows saved favorite news as title rows, reusing the maintenance-knowledge item layout and its
 * TextView id. Titles are parsed as HTML before display, and the row's TextView is kept as the
 * view tag so recycled rows rebind without findViewById.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.NewsFavoriteModel;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class NewsFavoriteListAdapter extends SimpleBaseAdapter<NewsFavoriteModel> {

    public NewsFavoriteListAdapter(Context context, List<NewsFavoriteModel> list){
        super(context, list);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        TextView textView = null;
        if(convertView == null){
            // Because this layout is shared, the favorites list looks like the maintenance
            // knowledge list, and a change to that layout or its text id affects both lists.
            convertView = View.inflate(mContext, R.layout.maintenance_knowledge_item_layout, null);
            textView = (TextView) convertView.findViewById(R.id.maintenance_knowledge_item_layout_name);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        NewsFavoriteModel favorite = getList().get(position);
        String name = favorite.getTitle();
        if(name != null){
            textView.setText(Html.fromHtml(name));
        }
        return convertView;
    }

}
