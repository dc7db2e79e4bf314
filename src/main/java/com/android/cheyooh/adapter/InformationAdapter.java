/*
 * Renders a news list with two row layouts: a model of type 1 becomes a news row with a thumbnail,
 * title, shortened date and comment count, and any other type becomes an advertisement row with
 * one image. Each layout stores its holder under a tag keyed by its own layout id, so a recycled
 * view is reused only when it was built from the same layout. News titles are colored from a
 * read-state lookup in ReadNewsDatabase on every bind. Images go through AsyncImageLoader, and a
 * default picture is used when the model has no picture URL.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.InformationModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.ReadNewsDatabase;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.CommentSizeUtils;

import java.util.List;

public class InformationAdapter extends SimpleBaseAdapter<InformationModel> {

	private AsyncImageLoader mImageLoader;

	public InformationAdapter(Context context, List<InformationModel> list) {
		super(context, list);
		mImageLoader = AsyncImageLoader.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InformationModel data = mList.get(position);
		// type 1 is a normal news item, any other type is shown as an advertisement
		if (data.getType() == 1) {
            ViewHolder holder;
            // A recycled view built from the advertisement layout has no tag under this key, so it
            // is not reused and a news row is inflated instead; reusing it would cast the wrong
            // holder type.
            if (convertView != null && convertView.getTag(R.layout.information_item_layout) != null) {
                holder = (ViewHolder) convertView.getTag(R.layout.information_item_layout);
            } else {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.information_item_layout, null);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.information_item_icon_iv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.information_item_title_tv);
                holder.dateTv = (TextView) convertView.findViewById(R.id.information_item_date_tv);
                holder.commentsTv = (TextView) convertView.findViewById(R.id.information_item_comments_tv);
                convertView.setTag(R.layout.information_item_layout, holder);
            }
            // TextUtils.isEmpty covers both null and empty URLs. In that case the default picture
            // is set directly, so a recycled row does not keep an earlier thumbnail.
            if (!TextUtils.isEmpty(data.getPic())) {
                mImageLoader.displayImage(data.getPic(), holder.iconIv,
                        R.drawable.info_list_default_pic, false);
            } else {
                holder.iconIv.setImageResource(R.drawable.info_list_default_pic);
            }
            // Read state is looked up each time the row is bound, so the title turns gray once its
            // news id is recorded as read and the list redraws.
            boolean isRead = ReadNewsDatabase.newInstance(mContext).newsIsRead(data.getId());
            if (isRead) {
                holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_8b8b8b));
            } else {
                holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.text_color_black_292929));
            }
            holder.titleTv.setText(data.getTitle());
            String date = data.getDate();
            // The first five characters are dropped, so "2015-06-01" shows as "06-01"; a date
            // shorter than five characters is shown as it is. A null date clears the row's text.
            if (date != null && date.length() >= 5) {
                holder.dateTv.setText(date.substring(5, date.length()));
            } else {
                holder.dateTv.setText(date == null ? "" : date);
            }
            String comment = data.getComments();
            // The comment text goes through CommentSizeUtils.modifyComment before display; a null
            // value leaves the TextView unchanged.
            if (comment != null) {
                holder.commentsTv.setText(CommentSizeUtils.modifyComment(mContext, comment));
            }
        } else {
            AdvertisinViewHolder holder;
            // Uses the same keyed-tag check as the news branch, so only views inflated from the
            // advertisement layout are reused here.
            if (convertView != null && convertView.getTag(R.layout.information_item_layout_advertising) != null) {
                holder = (AdvertisinViewHolder) convertView.getTag(R.layout.information_item_layout_advertising);
            } else {
                holder = new AdvertisinViewHolder();
                convertView = getInflater().inflate(R.layout.information_item_layout_advertising, null);
                holder.imgAdvertisin = (ImageView) convertView.findViewById(R.id.information_item_advertising);
                convertView.setTag(R.layout.information_item_layout_advertising, holder);
            }
            if (!TextUtils.isEmpty(data.getPic())) {
                mImageLoader.displayImage(data.getPic(), holder.imgAdvertisin,
                        R.drawable.info_list_default_pic, false);
            } else {
                holder.imgAdvertisin.setImageResource(R.drawable.info_list_default_pic);
            }
        }
		return convertView;
	}
	
	/**
	 * Holds the four views of a news row so that rebinding skips findViewById.
	 */
	private class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
		TextView dateTv;
		TextView commentsTv;
	}

    private class AdvertisinViewHolder {
        ImageView imgAdvertisin;
    }
}
