/*
 * Shows sell-car listings with an icon, brand, validity, a status label, and per-row sold and
 * delete controls. getView reuses rows through a ViewHolder, binds one SellCarsModel and wires the
 * buttons with BtnClickListener. That listener forwards the row position to the callback
 * registered through setSellCarsAdapterCallback. Icons come from the AsyncImageLoader instance
 * taken in the constructor.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.SellCarsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;

import java.util.List;

public class SellCarsAdapter extends SimpleBaseAdapter<SellCarsModel> {

    /**
     * These int button kinds are separate from the status enum's SOLD in the switch below, because
     * enum case labels always name the switched type's constants.
     */
    private static final int DELETE = 1;
    private static final int SOLD = 2;

    private AsyncImageLoader mImageLoader;
    private SellCarsAdapterCallback mCallBack;

    public SellCarsAdapter(Context mContext, List<SellCarsModel> mList) {
        super(mContext, mList);
        mImageLoader = AsyncImageLoader.getInstance(mContext);
    }

    /**
     * May be null; clicks are then ignored.
     */
    public void setSellCarsAdapterCallback(SellCarsAdapterCallback callback) {
        mCallBack = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.sell_cars_list_item_layout, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.sell_cars_list_item_image_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.sell_cars_list_item_name_tv);
            holder.validityLayout = (LinearLayout) convertView.findViewById(
                    R.id.sell_cars_list_item_validity_layout);
            holder.validityTv = (TextView) convertView.findViewById(R.id.sell_cars_list_item_validity_tv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.sell_cars_list_item_status_tv);
            holder.soldBtn = (Button) convertView.findViewById(R.id.sell_cars_list_item_sold_btn);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.sell_cars_list_item_delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SellCarsModel mModel = mList.get(position);
        // Empty brand or validity uses INVISIBLE rather than GONE, so the view keeps its space and
        // the row keeps its shape.
        if (TextUtils.isEmpty(mModel.getBrandName())) {
            holder.nameTv.setVisibility(View.INVISIBLE);
        } else {
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.nameTv.setText(mModel.getBrandName());
        }

        if (TextUtils.isEmpty(mModel.getValidity())) {
            holder.validityLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.validityLayout.setVisibility(View.VISIBLE);
            holder.validityTv.setText(mModel.getValidity());
        }

        // The sold button is hidden first and only the SELLING case shows it, so a recycled row
        // never keeps another listing's sold button.
        holder.soldBtn.setVisibility(View.GONE);

        // A null status skips the switch and leaves statusTv's text untouched.
        if (mModel.getStatus() != null) {
            switch (mModel.getStatus()) {
                case UNCOMMITTED:
                    holder.statusTv.setText(R.string.uncommitted);
                    break;

                case EXAMINATE:
                    holder.statusTv.setText(R.string.examinate);
                    break;

                case NOPASS:
                    holder.statusTv.setText(R.string.no_pass);
                    break;

                case SELLING:
                    holder.statusTv.setText(R.string.selling);
                    holder.soldBtn.setVisibility(View.VISIBLE);
                    // The listener captures this row's position at bind time.
                    holder.soldBtn.setOnClickListener(new BtnClickListener(position, SOLD));
                    break;

                case SOLD:
                    holder.statusTv.setText(R.string.sold);
                    break;

                case OUTOFDATE:
                    holder.statusTv.setText(R.string.out_of_date);
                    break;

                default:
                    break;
            }
        }

        // When delete is off, the arrow icon is shown and the listener is cleared, so a recycled
        // row cannot report a delete for another item.
        if (mModel.isShowDelete()) {
            holder.deleteBtn.setImageResource(R.drawable.icon_delete_selector);
            holder.deleteBtn.setOnClickListener(new BtnClickListener(position, DELETE));
        } else {
            holder.deleteBtn.setImageResource(R.drawable.icon_arrow_right);
            holder.deleteBtn.setOnClickListener(null);
        }

        String url = mModel.getIconUrl();
        // An empty or null URL sets the square placeholder directly; otherwise the URL goes to the
        // loader with that same placeholder resource.
        if (!TextUtils.isEmpty(url)) {
            mImageLoader
                    .displayImage(url, holder.iconIv, R.drawable.default_image_square, false);
        } else {
            holder.iconIv.setImageResource(R.drawable.default_image_square);
        }
        return convertView;
    }

    private static final class ViewHolder {

        ImageView iconIv;
        TextView nameTv;
        LinearLayout validityLayout;
        TextView validityTv;
        TextView statusTv;
        Button soldBtn;
        ImageView deleteBtn;
    }

    /**
     * Stores one position and one button kind. onClick calls the matching callback method, or does
     * nothing when no callback is set.
     */
    private class BtnClickListener implements View.OnClickListener {

        private int position;
        private int type;

        public BtnClickListener(int position, int type) {
            super();
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (mCallBack != null) {
                if (type == SOLD) {
                    mCallBack.onSoldButtonClick(position);
                } else if (type == DELETE) {
                    mCallBack.onDeleteButtonClick(position);
                }
            }
        }

    }

    /**
     * Receives the list position of the row whose delete or sold button was tapped.
     */
    public interface SellCarsAdapterCallback {

        public void onDeleteButtonClick(int position);

        public void onSoldButtonClick(int position);
    }

}
