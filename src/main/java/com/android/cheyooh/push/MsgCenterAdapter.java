/*
 * Adapter for the row list built by MsgCenterActivity. Rows of type 1 are disabled date headers
 * and the others are messages, each with its own view type and layout. It also drives the pinned
 * header: it reads the next row to decide whether the header is hidden, shown or pushed up, and
 * takes the title from the header row recorded in belongTo.
 */
package com.android.cheyooh.push;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.adapter.SimpleBaseAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.PinnedHeaderListView;

import java.util.List;

public class MsgCenterAdapter extends SimpleBaseAdapter<PushModel>
		implements PinnedHeaderListView.PinnedHeaderAdapter {

	public MsgCenterAdapter(Context context, List<PushModel> list) {
		super(context, list);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// 头部项不可用.
		int type = mList.get(position).getType();
		return type != 1;
	}

	@Override
	public int getItemViewType(int position) {
		// 获取项的类型.
		int type = mList.get(position).getType();
		// Header rows map to view type 0 and messages to 1. The list then only recycles a
		// convertView of the same kind, so the ViewHolder found in either branch matches its
		// layout.
		return type == 1 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushModel model = mList.get(position);
		
		if(model.getType() == 1) { // 头部.
			ViewHolder holder = null;
			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.car_model_list_section, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.car_model_list_header_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titleTv.setText(model.getTitle());
		} else {
			ViewHolder holder = null;
			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.msg_center_item_layout, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.msg_center_item_title_tv);
				holder.contentTv = (TextView) convertView.findViewById(R.id.msg_center_item_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(model.isRead()) {
				// Grey title for read messages, dark for unread.
				holder.titleTv.setTextColor(0xff757575);
			} else {
				holder.titleTv.setTextColor(0xff292929);
			}
			
			holder.titleTv.setText(model.getTitle());
			holder.contentTv.setText(model.getMessage());
		}
		
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 to hide, 1 to show, or 2 when the next row is a header and the pinned header
		// is being pushed up. For example, in [H, m, m, H, m], position 2 gives 2 and position 1
		// gives 1.
		if(position < 0) {
			return 0; // 隐藏.
		}

		// 获取下一项的类型.
		if(position + 1 < mList.size()) {
			int type = mList.get(position + 1).getType();
			if(type == 1) {
				if(position == 0) {
					return 1;
				} else {
					return 2; // 被推上去.
				}
			}
		}

		return 1; // 显示.
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		PushModel model = mList.get(position);
		// belongTo is the index of the group's header row. A message at 4 with belongTo 3 shows
		// row 3's title, and a header's own belongTo points to itself.
		int realPosition = model.getBelongTo();
		model = mList.get(realPosition);
		
		TextView headerTv = (TextView) header.findViewById(R.id.car_model_list_header_text);
		headerTv.setText(model.getTitle());
	}

	private static class ViewHolder {
		TextView titleTv;
		TextView contentTv;
	}
}
