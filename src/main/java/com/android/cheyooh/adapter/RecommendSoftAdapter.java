/*
 * Lists recommended apps with an asynchronously loaded square icon, a title and a description. The
 * constructor receives no list, so rows come from whatever list the base adapter holds when
 * getView runs. A ViewHolder tag keeps the three views, so recycled rows are only rebound.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.RecommendSoftData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;

public class RecommendSoftAdapter extends SimpleBaseAdapter<RecommendSoftData> {
	
    private AsyncImageLoader mImageLoader;
    
	public RecommendSoftAdapter(Context context) {
		super(context);
		mImageLoader = AsyncImageLoader.getInstance(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.recommend_soft_item_layout, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.rec_soft_pic);
			holder.title = (TextView) convertView.findViewById(R.id.rec_soft_title);
			holder.desc = (TextView) convertView.findViewById(R.id.rec_soft_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendSoftData soft = mList.get(position);
		// Each bind requests the picture for this row's URL, with the square default drawable as
		// the fallback.
		mImageLoader.displayImage(soft.getPicUrl(), holder.pic, R.drawable.default_image_square, false);
		holder.title.setText(soft.getTitle());
		holder.desc.setText(soft.getDesc());
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView desc;
	}

}
