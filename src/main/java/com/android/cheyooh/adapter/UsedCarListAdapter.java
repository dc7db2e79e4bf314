/*
 * Binds used-car list entries to recycled row views. Each row shows the name, a
 * mileage/registration-date line, a price prefixed with a yuan sign, a completion line whose
 * leading label is tinted grey, and an icon loaded through AsyncImageLoader. Rows are inflated
 * once and their child views cached in a ViewHolder stored as the row's tag, so later calls with a
 * recycled view only rebind data.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;

/**
 * 二手车列表的适配器
 */
public class UsedCarListAdapter extends SimpleBaseAdapter<UsedCarListItemModel> {
    public static final String TAG = "UsedCarListAdapter";
    private AsyncImageLoader mImageLoader;

    /**
     * 构造函数
     *
     * @param c 上下文环境
     */
    public UsedCarListAdapter(Context c) {
        super(c);
        // The loader is fetched once here and reused for each row's icon.
        mImageLoader = AsyncImageLoader.getInstance(c);
    }

    public View getView(int pos, View convertView, ViewGroup viewgroup) {
        ViewHolder holder ;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.used_car_list_item_layout, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.used_car_list_item_image_iv);
            holder.nameTV = (TextView) convertView.findViewById(R.id.used_car_list_item_name_tv);
            holder.mileAndDateTv = (TextView) convertView.findViewById(R.id.used_car_list_item_mile_and_date_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.used_car_list_item_price_tv);
            holder.completionTv = (TextView) convertView.findViewById(R.id.used_car_list_item_completion_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UsedCarListItemModel vm = mList.get(pos);
        holder.nameTV.setText(vm.getName());
        String temp = "";
        // The slash separator is added only when mileage and date are both non-null and non-blank
        // after trimming; e.g. mileage "5" and date "2015" give "5/2015", while a blank date
        // leaves the two values joined with no separator.
        if (vm.getMile() != null && vm.getRegistrationDate() != null && !vm.getMile().trim().equals("") && !vm.getRegistrationDate().trim().equals("")) {
            temp = "/";
        }
        holder.mileAndDateTv.setText(vm.getMile() + temp + vm.getRegistrationDate());
        // An empty or null price clears the text, so a recycled row does not keep the previous
        // item's price.
        if (!TextUtils.isEmpty(vm.getPrice())) {
            holder.priceTv.setText("￥" + vm.getPrice());
        } else {
            holder.priceTv.setText("");
        }
        SpannableString sp = new SpannableString(mContext.getString(R.string.completion) + vm.getCompletion());
        // Greys the first six characters, meant to cover the completion label; the combined text
        // must be at least six characters long or setSpan throws.
        sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_gray3)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.completionTv.setText(sp);

        // The default square image is passed as the placeholder shown for this row while its icon
        // URL is loaded.
        mImageLoader.displayImage(vm.getIconUrl(), holder.iconIv, R.drawable.default_image_square, false);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconIv;
        TextView nameTV;
        TextView mileAndDateTv;
        TextView priceTv;
        TextView completionTv;
    }
}
