/*
 * Shows a user's collected items as rows with an icon and a title, reusing row views through a
 * ViewHolder kept in the row's tag. Icons with a URL go through AsyncImageLoader, and rows without
 * one get the default picture directly.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.UserCollectModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;

import java.util.List;

public class UserCollectListAdapter extends SimpleBaseAdapter<UserCollectModel> {
    private AsyncImageLoader mImageLoader;

    public UserCollectListAdapter(Context c, List<UserCollectModel> l) {
        super(c, l);
        mImageLoader = AsyncImageLoader.getInstance(c);
    }

    public View getView(int pos, View convertView, ViewGroup viewgroup) {
        ViewHolder holder ;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.user_collect_item, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.information_item_icon_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.information_item_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserCollectModel model = mList.get(pos);
        // Setting the default picture explicitly when there is no URL overwrites whatever image a
        // recycled row still showed from its previous item.
        if (!TextUtils.isEmpty(model.getIconUrl())) {
        	mImageLoader.displayImage(model.getIconUrl(),holder.iconIv, R.drawable.info_list_default_pic, false);
        } else {
            holder.iconIv.setImageResource(R.drawable.info_list_default_pic);
        }
        holder.titleTv.setText(model.getTitle());

        return convertView;
    }

    private static class ViewHolder {
        ImageView iconIv;
        TextView titleTv;
    }
}
