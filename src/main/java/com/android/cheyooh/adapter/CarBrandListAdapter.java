/*
 * Feeds a PinnedHeaderListView with car brands grouped under section headers that sit in the same
 * list. An entry of type 0 is a header, drawn from car_list_section and disabled for clicks; any
 * other type is a brand row with a name and a logo. Declaring two view types keeps the ListView
 * from handing a header view to a brand row or the reverse. getPinnedHeaderState and
 * configurePinnedHeader tell the list which section title to pin and when the next header reaches
 * it.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.view.PinnedHeaderListView;

import java.util.List;

public class CarBrandListAdapter extends SimpleBaseAdapter<CarBrandInfoData> implements
		PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * The list passed to the constructor, which every lookup here reads; each brand's getBelongTo
	 * has to be the index of its header entry in this list.
	 */
	private List<CarBrandInfoData> mList;
	private AsyncImageLoader mLoader;

	/**
	 * @param list
	 *            要放header的list
	 */
	public CarBrandListAdapter(Context context, List<CarBrandInfoData> list, AsyncImageLoader loader) {
		super(context, list);
		mList = list;
		mLoader = loader;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = mList.get(position).getType();
		if (type == 0) {
			// header 不响应点击事件
			return false;
		}
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		int type = mList.get(position).getType();
		// type 0 为 header
		if (type == 0) {
			return 0;
		}
		// 其它为普通的数据
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = mList.get(position).getType();
		// Header views keep their TextView directly as the tag, while brand rows keep a
		// ViewHolder; with two view types, each kind only gets its own recycled views back.
		if (type == 0) {
			TextView text;
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.car_list_section,
						null);
				text = (TextView) convertView
						.findViewById(R.id.car_header_text);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			text.setText(mList.get(position).getName());
		} else {
			ViewHolder holder;
			// 普通的数据
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(
						R.layout.car_list_item_layout, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.car_list_icon);
				holder.text = (TextView) convertView
						.findViewById(R.id.car_list_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarBrandInfoData data = mList.get(position);
			holder.text.setText(data.getName());
			// Without a picture URL the default car image is set directly, so a recycled row never
			// shows another brand's logo.
			if (data.getPicUrl() != null) {
				mLoader.displayImage(data.getPicUrl(), holder.image,
						R.drawable.default_car, false);
			} else {
				holder.image.setImageResource(R.drawable.default_car);
			}
		}
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}
		// 下一个的type是Header
		if (position + 1 < mList.size()) {
			int nextType = mList.get(position + 1).getType();
			if (nextType == 0 && position != 0) {
				return 2;
			}
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// getBelongTo gives the index of the owning header entry, whose name becomes the pinned
		// title.
		int headerPosition = mList.get(position).getBelongTo();
		String text = mList.get(headerPosition).getName();
		TextView headerTextView = (TextView) header
				.findViewById(R.id.car_header_text);
		headerTextView.setText(text);
	}

	private static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
