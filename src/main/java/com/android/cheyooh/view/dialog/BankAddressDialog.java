/*
 * Shows a no-title dialog with a province wheel and a city wheel. Turning the province wheel calls
 * onChanged, which splits that province's comma-joined entry and loads the cities into the city
 * wheel at its first city. OK reports the province and city shown at that moment and cancel
 * reports a cancel; both then dismiss.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.picker.ArrayWheelAdapter;
import com.android.cheyooh.view.picker.OnWheelChangedListener;
import com.android.cheyooh.view.picker.WheelView;

/**
 * Picks the province and city of a bank's branch on two wheels. The cities of the province at
 * index i of bank_provinces are item i of bank_cities, joined by commas.
 */
public class BankAddressDialog extends Dialog implements OnWheelChangedListener {

    /**
     * Read once in the constructor and matched by index, so bank_cities needs at least as many
     * entries as bank_provinces.
     */
    private final String[] mProvinces;
    private final String[] mCities;
    /**
     * The selected province's cities, rebuilt by showCities; the OK button reads it at the city
     * wheel's index.
     */
    private String[] mCurrentCities;

    private WheelView mProvinceView;
    private WheelView mCityView;

    private ICitySelectorListener mCitySelectorListener;

    public BankAddressDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        mProvinces = context.getResources().getStringArray(R.array.bank_provinces);
        mCities = context.getResources().getStringArray(R.array.bank_cities);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bankaddress);

        mProvinceView = (WheelView) findViewById(R.id.wv_provice);
        mCityView = (WheelView) findViewById(R.id.wv_city);
        mProvinceView.setAdapter(new ArrayWheelAdapter<String>(mProvinces));
        mProvinceView.addChangingListener(this);
        // The province wheel starts at item 0 and onChanged fires only on a change, so the first
        // province's cities must be loaded here.
        showCities(0);

        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCitySelectorListener != null) {
                    mCitySelectorListener.onCitySelect(mProvinces[mProvinceView.getCurrentItem()],
                            mCurrentCities[mCityView.getCurrentItem()]);
                }
                dismiss();
            }
        });
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCitySelectorListener != null) {
                    mCitySelectorListener.onCitySelectCancel();
                }
                dismiss();
            }
        });
    }

    public void setCitySelectorListener(ICitySelectorListener listener) {
        mCitySelectorListener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        showCities(newValue);
    }

    private void showCities(int province) {
        // For example, an entry A,B,C gives three cities; split drops trailing empty strings, so
        // A,B, gives two.
        mCurrentCities = mCities[province].split(",");
        mCityView.setAdapter(new ArrayWheelAdapter<String>(mCurrentCities));
        // setAdapter may already have clamped the index; this also clears the old offset. The
        // dialog listens only to the province wheel, so this triggers no further showCities call.
        mCityView.setCurrentItem(0);
    }

    /**
     * Exactly one of the two callbacks fires per choice, just before the dialog dismisses itself.
     */
    public interface ICitySelectorListener {
        void onCitySelect(String province, String city);

        void onCitySelectCancel();
    }
}
