/*
 * Binds each ImageModel in the list to a single-image gallery cell and loads the model's small
 * image URL asynchronously with a rectangular placeholder. Views are recycled through a ViewHolder
 * kept in the view's tag, so a cell's layout is inflated once and later calls only rebind the
 * image.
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

public class ImagesBrowseGalleryAdapter extends SimpleBaseAdapter<ImageModel> {

	private AsyncImageLoader mImageLoader;
	
	public ImagesBrowseGalleryAdapter(Context context, List<ImageModel> list) {
		super(context, list);
		mImageLoader = AsyncImageLoader.getInstance(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.images_browse_gallery_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.image_browse_gallery_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageModel data = mList.get(position);
		String url = data.getSmallImageUrl();
		// Each bind asks the loader for this row's URL and passes the rectangle drawable as the
		// fallback image.
		mImageLoader.displayImage(url, holder.img, R.drawable.default_image_rectangle, false);
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView img;
	}

}
