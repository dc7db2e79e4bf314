/*
 * Shows a ranking of illegal-point locations: each row gets its one-based rank, the address, and
 * the count followed by a fixed unit suffix. Rows in the first three positions get a red badge and
 * red text, and the rest get a gray one. Recycled views keep their TextViews in a HolderView tag.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.IllegalPointModel;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class RankerAdapter extends
		SimpleBaseAdapter<IllegalPointModel> {

	public RankerAdapter(Context context, List<IllegalPointModel> data) {
		super(context);
		// The list is assigned to the inherited mList after the context-only constructor runs, so
		// getView reads this same list.
		mList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView h = null;
		if (convertView == null) {
			h = new HolderView();
			convertView = getInflater().inflate(R.layout.item_illegal_ranker,
					null);
			h.seq = (TextView) convertView.findViewById(R.id.tv_seq);
			h.addr = (TextView) convertView.findViewById(R.id.tv_addr);
			h.num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(h);
		} else {
			h = (HolderView) convertView.getTag();
		}
		IllegalPointModel m = mList.get(position);
		int bgId;
		int color;
		// the top three entries are highlighted in red
		if (position < 3) {
			bgId = R.drawable.ranker_seq_red_bg;
			color = Color.parseColor("#ef374e");
		} else {
			bgId = R.drawable.ranker_seq_bg;
			color = Color.parseColor("#737d85");
		}
		h.seq.setBackgroundResource(bgId);
		h.seq.setTextColor(color);
		// The rank is position plus one, so position 0 shows "1"; the addition happens before the
		// string concatenation.
		h.seq.setText(position + 1 + "");
		h.addr.setText(m.getAddress() + "");
		h.num.setText(m.getIllegalCount() + "人次");
		return convertView;
	}
	private static class HolderView {
		TextView seq;
		TextView addr;
		TextView num;
	}
}
