/*
 * Shows maintenance knowledge titles as text rows and parses each title as HTML, so markup in it
 * is rendered rather than printed. The row's TextView itself is stored as the view tag, so
 * recycled rows skip findViewById.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.MaintenanceKnowledge;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class MaintenanceKnowledgeAdapter extends SimpleBaseAdapter<MaintenanceKnowledge>{

	public MaintenanceKnowledgeAdapter(Context context, List<MaintenanceKnowledge> list){
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView textView = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.maintenance_knowledge_item_layout, null);
			textView = (TextView) convertView.findViewById(R.id.maintenance_knowledge_item_layout_name);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		MaintenanceKnowledge knowledge = getList().get(position);
		String name = knowledge.getTitle();
		// Only a non-null title is set; a null title leaves the TextView's current text in place.
		if(name != null){
			textView.setText(Html.fromHtml(name));
		}
		return convertView;
	}

}
