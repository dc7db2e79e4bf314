/*
 * Supplies the cells of a used-car image gallery. Each cell holds one ImageView, reused through a
 * ViewHolder, and shows the ImageModel's small image URL through the shared AsyncImageLoader, with
 * default_image_rectangle as the placeholder resource.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.cheyooh.Models.ImageModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;

import java.util.List;

public class UsedCarDetailGalleryAdapter extends SimpleBaseAdapter<ImageModel> {

    private AsyncImageLoader mImageLoader;

    public UsedCarDetailGalleryAdapter(Context mContext, List<ImageModel> mList) {
        super(mContext, mList);
        mImageLoader = AsyncImageLoader.getInstance(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.used_car_detail_gallery_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.used_car_detail_gallery_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The load is requested on every bind, recycled cells included, so each view is asked for
        // the current item's URL.
        ImageModel model = mList.get(position);
        String url = model.getSmallImageUrl();
        mImageLoader.displayImage(url, holder.img, R.drawable.default_image_rectangle, false);
        return convertView;
    }

    private static class ViewHolder {

        ImageView img;
    }
}
