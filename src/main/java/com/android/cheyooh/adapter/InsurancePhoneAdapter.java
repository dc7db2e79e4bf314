/*
 * Lists insurance entries in two row styles: the row at the special position shows the name and a
 * button carrying the phone number, and every other row shows only the name. getItemViewType picks
 * the style by comparing the position with specialViewPosition, which starts at 0 and is changed
 * through setSpecialViewPosition. Each getView call inflates a new row instead of reusing
 * convertView. Tapping the button opens the dialer with the number filled in.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.cheyooh.Models.InsuranceListProto;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class InsurancePhoneAdapter extends SimpleBaseAdapter<InsuranceListProto.Insurance> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Only the row at this index gets the phone-button layout.
     */
    private int specialViewPosition = 0;

    public InsurancePhoneAdapter(Context context, List<InsuranceListProto.Insurance> dataList) {
        super(context, dataList);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = this.getItemViewType(position);
        final InsuranceListProto.Insurance data = mList.get(position);
        switch (type) {
            case 0:
                view = mInflater.inflate(R.layout.insurance_phone_list_item1, null);
                TextView insurance1NameTv = (TextView) view.findViewById(R.id.insurance_phone_list_item1_name);
                String name1 = data.getName();
                insurance1NameTv.setText(name1);
                break;

            case 1:
                view = mInflater.inflate(R.layout.insurance_phone_list_item2, null);
                TextView insurance2NameTv = (TextView) view.findViewById(R.id.insurance_phone_list_item2_name);
                Button insurance2BeTv = (Button) view.findViewById(R.id.insurance_phone_list_item2_btn);
                String name2 = data.getName();
                final String phone = data.getPhone();
                insurance2NameTv.setText(name2);
                insurance2BeTv.setText(phone);
                insurance2BeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in
                        // but does not place the call; for example, phone "12345" gives
                        // "tel:12345".
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        // Exceptions from startActivity, such as when no app handles the dial
                        // intent, are caught and printed, so the tap does not crash the list.
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            default:
                break;

        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return position == specialViewPosition ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, 0 and 1.
        return 2;
    }

    public void setSpecialViewPosition(int position) {
        specialViewPosition = position;
    }
}
