/*
 * Lists bulletins with an icon, a title and an HTML description, and grays the title once the
 * bulletin is marked read. getView recycles rows through a ViewHolder tag and loads the icon
 * through AsyncImageLoader with a placeholder. It also checks each bulletin id against
 * ReadNewsDatabase on every bind.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.Bulletin;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.ReadNewsDatabase;
import com.android.cheyooh.util.AsyncImageLoader;

public class BulletinAdapter extends SimpleBaseAdapter<Bulletin> {

    private AsyncImageLoader mImageLoader;

    public BulletinAdapter(Context context) {
        super(context);
        mImageLoader = AsyncImageLoader.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.bulletin_item_layout, null);
            holder.topLine = (ImageView) convertView
                    .findViewById(R.id.bulletin_item_layout_top_line);
            holder.bottomLine = (ImageView) convertView
                    .findViewById(R.id.bulletin_item_layout_bottom_line);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.bulletin_item_layout_icon);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.bulletin_item_layout_title);
            holder.descView = (TextView) convertView.findViewById(R.id.bulletin_item_layout_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The top line is always hidden and the bottom line shows on all rows but the last, giving
        // one divider between rows; with three items, positions 0 and 1 show it and position 2
        // does not.
        holder.topLine.setVisibility(View.GONE);
        if (position < mList.size() - 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }

        final Bulletin bulletin = mList.get(position);
        mImageLoader.displayImage(bulletin.getIconUrl(), holder.iconView,
                R.drawable.default_image_rectangle, false);
        // Read state is queried on every bind, so a bulletin marked read elsewhere turns gray the
        // next time its row is drawn.
        if (ReadNewsDatabase.newInstance(mContext).newsIsRead(bulletin.getId())) {
            holder.titleView.setTextColor(mContext.getResources()
                    .getColor(R.color.text_color_gray3));
        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(
                    R.color.text_color_black));
        }
        holder.titleView.setText(bulletin.getTitle());
        String desc = bulletin.getDesc();
        if (desc != null) {
            // Html.fromHtml renders the markup in the description instead of showing the tags as
            // text.
            holder.descView.setText(Html.fromHtml(desc));
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView topLine;
        ImageView bottomLine;
        ImageView iconView;
        TextView titleView;
        TextView descView;
    }
}
