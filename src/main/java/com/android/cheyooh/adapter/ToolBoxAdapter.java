/*
 * Builds grid cells for ToolBoxModel items, inflating a new view on every call with no reuse. Type
 * 0 becomes a named tool cell with an icon, and any other type becomes an empty filler cell.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.ToolBoxModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;

import java.util.List;

public class ToolBoxAdapter extends SimpleBaseAdapter<ToolBoxModel> {

    public ToolBoxAdapter(Context context, List<ToolBoxModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolBoxModel toolModel = mList.get(position);
        View contentView;
        // Because convertView is ignored, the two cell layouts can never be mixed up by recycling.
        if (toolModel.getType() == 0) {
            contentView = getInflater().inflate(R.layout.tool_box_item, null);
            ImageView imageIv = (ImageView) contentView.findViewById(R.id.toolIv);
            TextView nameTv = (TextView) contentView.findViewById(R.id.toolTv);

            nameTv.setText(toolModel.getName());
            int resId = toolModel.getImageId();
            // A positive resource id draws a bundled icon; otherwise the image URL goes to the
            // shared AsyncImageLoader, with -1 as the third argument.
            if (resId > 0) {
                imageIv.setImageResource(resId);
            } else {
                AsyncImageLoader.getInstance(mContext).displayImage(toolModel.getImageUrl(),
                        imageIv, -1, false);
            }
        } else {
            // 空的
            contentView = getInflater().inflate(R.layout.tool_box_empty, null);
        }

        return contentView;
    }
}
