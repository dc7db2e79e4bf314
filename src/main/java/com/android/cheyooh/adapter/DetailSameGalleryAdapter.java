/*
 * Binds a list of other car offers to rows that show a picture, the car name and the price, using
 * the list and inflater provided by SimpleBaseAdapter.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.UsedCarDetailOtherCarInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;

import java.util.List;

public class DetailSameGalleryAdapter extends SimpleBaseAdapter<UsedCarDetailOtherCarInfo> {

    private AsyncImageLoader mImageLoader;

    public DetailSameGalleryAdapter(Context mContext, List<UsedCarDetailOtherCarInfo> mList) {
        super(mContext, mList);

        // Images are loaded through an AsyncImageLoader obtained once per adapter from
        // getInstance.
        mImageLoader = AsyncImageLoader.getInstance(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated and its three views cached in a ViewHolder tag only when no recycled
        // view is given.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.used_car_detail_same_gallery_item_layout, null);
            vh.iv = (ImageView) convertView.findViewById(R.id.used_car_detail_same_gallery_item_image);
            vh.carNameTv = (TextView) convertView.findViewById(R.id.used_car_detail_same_gallery_item_car_name_tv);
            vh.carPriceTv = (TextView) convertView.findViewById(R.id.used_car_detail_same_gallery_item_price_tv);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        UsedCarDetailOtherCarInfo info = mList.get(position);
        // The image address from info goes to the loader together with a drawable id, while the
        // name and price text are set directly.
        mImageLoader.displayImage(info.getImg(), vh.iv, R.drawable.default_image_rectangle, false);

        vh.carNameTv.setText(info.getCarName());
        vh.carPriceTv.setText(info.getPrice());

        return convertView;
    }

    private static class ViewHolder {
        ImageView iv;
        TextView carNameTv;
        TextView carPriceTv;
    }
}
