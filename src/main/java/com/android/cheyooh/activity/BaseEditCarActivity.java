/*
 * Fills and saves a car form in a fixed order. A subclass sets its layout and calls initTitle,
 * which wires the views, lets the subclass load the car and its rule, gives a new car a random
 * carId, and records the starting values. Taps in onClick open the pickers with
 * startActivityForResult, and onActivityResult writes their answers into mCityRule, mVao, mRegion
 * and mLpn. save() checks the form, copies it into mCar and either stores it at once or runs a
 * NetTask on its own thread. The task's listener callbacks close the wait dialog and, on success,
 * store the car and hand it to finishOnResult.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.CityRule;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.view.dialog.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

/**
 * The add/edit car screen (layout edit_car_layout): the VAO city whose rule says which numbers a
 * query needs (VAOCityChooseActivity), the plate's region and number (LpnActivity), the engine and
 * frame numbers where the rule asks for them, the driving licence photos (CarImageActivity) and the
 * FAQ. Saving checks the numbers against the rule and isValid(), then, for a logged-in user, sends
 * getNetEngine() and stores the car in the car database once the server took it (without a login
 * it is stored at once); finishOnResult gets the car as extra "user_car" with "from" (1 add,
 * 2 edit). Subclasses set the layout and call initTitle, which fills the screen.
 */
public abstract class BaseEditCarActivity extends Activity implements View.OnClickListener,
        NetTask.NetTaskListener {
    /**
     * onActivityResult uses this request code to tell the city picker's answer from those of the
     * plate and photo pickers.
     */
    private static final int REQUEST_VAO_CITY = 1000;
    /**
     * The activity is named by a string, so finishOnResult starts it without referring to its
     * class.
     */
    private static final String QUERY_ACTIVITY = "com.android.cheyooh.activity.TrafficViolationQueryActivity";

    protected CityRule mCityRule;
    protected UserCarInfo mCar;
    protected String mVao;
    protected String mRegion;
    /**
     * The plate is kept in two parts: mRegion holds the region prefix and mLpn the rest, and save
     * joins them as mRegion + mLpn.
     */
    protected String mLpn;
    protected String mVin;
    protected String mVfn;

    protected TextView mVaoTv;
    protected TextView mLpnRegionTv;
    protected TextView mLpnTv;
    protected EditText mVinEt;
    protected EditText mVfnEt;

    /**
     * These starting values are taken at the end of initTitle; hasChange compares the current form
     * against them.
     */
    private String mOldVao;
    private String mOldLpn;
    private String mOldVin;
    private String mOldVfn;
    /**
     * Set once either licence photo is reported changed, and never cleared while the screen lives.
     */
    private boolean mPhotoChanged;
    private NetTask mNetTask;
    private ProgressDialog mProgress;

    /** Reads the car and the city rule it starts with. */
    protected abstract void initData();

    /** Fills the fields from the car and the rule. */
    protected abstract void initViewsValue();

    /** The command that stores mCar on the server. */
    protected abstract BaseNetEngine getNetEngine();

    /** 0 add, 1 edit (also FAQActivity's FROM). */
    protected abstract int getSourceType();

    /** A statistics event for a tapped view id, or -1/-2 for the region picker's pick/cancel. */
    protected abstract void onUmengEvent(int id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before cancelling, so the running save no longer reports back to
        // this finished screen.
        if (mNetTask != null) {
            mNetTask.setListener(null);
            mNetTask.cancel();
        }
        // A wait dialog still showing on a destroyed activity would leak its window, so it is
        // closed here.
        dismissProgress();
        super.onDestroy();
    }

    /** Sets the title and fills the screen; called after the layout is set. */
    protected void initTitle(int titleId) {
        ((TextView) findViewById(R.id.title_text)).setText(titleId);
        Button back = (Button) findViewById(R.id.title_left_layout);
        back.setText(R.string.back);
        back.setOnClickListener(this);
        findViewById(R.id.title_right_button).setVisibility(View.GONE);

        mVaoTv = (TextView) findViewById(R.id.edit_car_vao);
        mLpnRegionTv = (TextView) findViewById(R.id.edit_car_lpn_region);
        mLpnTv = (TextView) findViewById(R.id.edit_car_info_lpn);
        mVinEt = (EditText) findViewById(R.id.edit_car_info_vin);
        mVfnEt = (EditText) findViewById(R.id.edit_car_info_vfn);
        findViewById(R.id.edit_car_vao_layout).setOnClickListener(this);
        mLpnRegionTv.setOnClickListener(this);
        mLpnTv.setOnClickListener(this);
        findViewById(R.id.edit_car_car_info).setOnClickListener(this);
        findViewById(R.id.edit_car_look_faq).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // initViewsValue runs before the starting values are taken, so the values it fills in do
        // not count as changes in hasChange.
        initData();
        initViewsValue();
        // A subclass may leave mCar unset in initData; getCar() then supplies a new, empty car.
        if (mCar == null) {
            mCar = getCar();
        }
        // The id must exist before the photo picker opens, because the photo file names are built
        // from it.
        if (TextUtils.isEmpty(mCar.getCarId())) {
            mCar.setCarId(UUID.randomUUID().toString());
        }
        showRule();
        // A null region or plate counts as empty here, so a new car starts from "" and hasChange
        // sees any entry as a change.
        mOldVao = text(mVao);
        mOldLpn = text(mRegion) + text(mLpn);
        mOldVin = mVinEt.getText().toString();
        mOldVfn = mVfnEt.getText().toString();
    }

    /** The car a new screen edits. */
    protected UserCarInfo getCar() {
        return new UserCarInfo();
    }

    /** Further checks before saving; true to save. */
    protected boolean isValid() {
        return true;
    }

    /** Whether the city, plate, numbers or photos differ from what the screen started with. */
    protected boolean hasChange() {
        // For example, a screen that starts with region "R" and plate "A123" records "RA123".
        // Picking another region alone is enough to make the joined plate differ.
        return mPhotoChanged || !mOldVao.equals(text(mVao))
                || !mOldLpn.equals(text(mRegion) + text(mLpn))
                || !mOldVin.equals(mVinEt.getText().toString().trim())
                || !mOldVfn.equals(mVfnEt.getText().toString().trim());
    }

    /** After saving: a new car's violations are queried at once. */
    protected void finishOnResult(Intent intent) {
        intent.setClassName(this, QUERY_ACTIVITY);
        startActivity(intent);
        finish();
    }

    /** Shows the numbers the city's rule asks for, with its hints. */
    private void showRule() {
        // With no rule chosen yet, both number rows are hidden.
        boolean vin = mCityRule != null && mCityRule.hasVinRule();
        boolean vfn = mCityRule != null && mCityRule.hasVfnRule();
        int vinVisibility = vin ? View.VISIBLE : View.GONE;
        int vfnVisibility = vfn ? View.VISIBLE : View.GONE;
        findViewById(R.id.edit_car_vin_layout).setVisibility(vinVisibility);
        findViewById(R.id.edit_car_vin_line).setVisibility(vinVisibility);
        findViewById(R.id.edit_car_vfn_layout).setVisibility(vfnVisibility);
        findViewById(R.id.edit_car_vfn_line).setVisibility(vfnVisibility);
        if (vin) {
            mVinEt.setHint(mCityRule.getVinInputHint());
        }
        if (vfn) {
            mVfnEt.setHint(mCityRule.getVfnInputHint());
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled before onUmengEvent, so a back tap records no statistics event.
        int id = v.getId();
        if (id == R.id.title_left_layout) {
            finish();
            return;
        }
        onUmengEvent(id);
        if (id == R.id.edit_car_vao_layout) {
            Intent it = new Intent(this, VAOCityChooseActivity.class);
            it.putExtra("city", mVao);
            startActivityForResult(it, REQUEST_VAO_CITY);
        } else if (id == R.id.edit_car_lpn_region) {
            showRegionPicker();
        } else if (id == R.id.edit_car_info_lpn) {
            Intent it = new Intent(this, LpnActivity.class);
            it.putExtra("name", text(mRegion));
            startActivityForResult(it, LpnActivity.LPN_REQUEST);
        } else if (id == R.id.edit_car_car_info) {
            // The directory is created first so the photo screen can write into it; mkdirs returns
            // false when the directory already exists.
            File dir = new File(Config.CAR_IMG_DIR);
            dir.mkdirs();
            // With carId "c1" the files are CAR_IMG_DIR/c1_vrc_front.jpg and
            // CAR_IMG_DIR/c1_vrc_back.jpg, one pair for each car.
            String prefix = Config.CAR_IMG_DIR + File.separator + mCar.getCarId();
            CarImageActivity.startCarImageActivity(this, CarImageActivity.TYPE_VRC,
                    prefix + "_vrc_front.jpg", prefix + "_vrc_back.jpg");
        } else if (id == R.id.edit_car_look_faq) {
            Intent it = new Intent(this, FAQActivity.class);
            it.putExtra(FAQActivity.FROM, getSourceType());
            startActivity(it);
        } else if (id == R.id.btn_save) {
            save();
        }
    }

    private void showRegionPicker() {
        final Dialog dialog = new Dialog(this, R.style.custom_dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sel_province_layout);
        final String[] regions = getResources().getStringArray(R.array.lpn_regions);
        GridView grid = (GridView) dialog.findViewById(R.id.sel_province_layout_list);
        grid.setAdapter(new ArrayAdapter<String>(this, R.layout.province_grid_item, regions));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onUmengEvent(-1);
                // The grid shows the array in order, so the tapped position indexes the same
                // array.
                mRegion = regions[position];
                mLpnRegionTv.setText(mRegion);
                dialog.dismiss();
            }
        });
        // Calling dismiss() after a pick does not fire the cancel listener, so -2 is recorded only
        // for a back press or outside tap.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                onUmengEvent(-2);
            }
        });
        dialog.show();
    }

    private void save() {
        // Both numbers are trimmed and upper-cased before validation, so the rule sees the same
        // value that is stored.
        String vin = mVinEt.getText().toString().trim().toUpperCase();
        String vfn = mVfnEt.getText().toString().trim().toUpperCase();
        // The checks run in order (city, plate, engine number, frame number, then the subclass's
        // isValid), and only the first failure is shown.
        if (mCityRule == null) {
            Toast.makeText(this, R.string.please_choose_vao_city, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mRegion) || TextUtils.isEmpty(mLpn)) {
            Toast.makeText(this, R.string.please_input_lpn, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCityRule.hasVinRule() && !mCityRule.validateVin(vin)) {
            Toast.makeText(this, mCityRule.getVinErrorHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCityRule.hasVfnRule() && !mCityRule.validateVfn(vfn)) {
            Toast.makeText(this, mCityRule.getVfnErrorHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isValid()) {
            return;
        }
        // mCar is filled before the request is built, so getNetEngine() reads the new values.
        mVin = vin;
        mVfn = vfn;
        mCar.setVao(mVao);
        mCar.setLpn(mRegion + mLpn);
        mCar.setVin(vin);
        mCar.setVfn(vfn);
        if (UserInfo.isLogin(this)) {
            mProgress = CustomProgressDialog.showProgress(this, null, getString(R.string.loading_wait),
                    true, false);
            // Tag 0 is not checked by the callbacks; the answer comes back through
            // onTaskRunSuccessful, onTaskRunError or onTaskRunCanceled.
            mNetTask = new NetTask(this, getNetEngine(), 0);
            mNetTask.setListener(this);
            new Thread(mNetTask).start();
        } else {
            // A car saved without a login is marked as kept on this device only.
            mCar.setLocal("0");
            saved();
        }
    }

    private void saved() {
        // The car is stored before the screen hands it on; saveToDb overwrites an existing record
        // with the same carId.
        mCar.saveToDb(this);
        Intent data = new Intent();
        data.putExtra("user_car", mCar);
        // The source type is shifted by one: add (0) sends 1 and edit (1) sends 2.
        data.putExtra("from", getSourceType() + 1);
        finishOnResult(data);
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        dismissProgress();
        // Only error code 0 stores the car, marked "1" as now held by the server; any other code
        // leaves the form open for another try.
        if (engine.getResultData().getErrorCode() == 0) {
            mCar.setLocal("1");
            saved();
        } else {
            // The server's tip is shown when it sends one; otherwise the generic save failure text
            // is shown.
            String tip = engine.getResultData().getErrorTip();
            Toast.makeText(this, TextUtils.isEmpty(tip) ? getString(R.string.save_fail) : tip,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        dismissProgress();
        Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        // A cancelled save only closes the wait dialog and leaves the form unchanged.
        dismissProgress();
    }

    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo result is checked before the RESULT_OK test, because getImageResult receives
        // the result code itself.
        if (requestCode == CarImageActivity.REQUEST_CODE) {
            int[] result = CarImageActivity.getImageResult(requestCode, resultCode, data);
            // A flag of 1 in either slot marks the photos as changed.
            if (result != null && (result[1] == 1 || result[2] == 1)) {
                mPhotoChanged = true;
            }
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_VAO_CITY) {
            CityRule rule = (CityRule) data.getSerializableExtra("city");
            if (rule != null) {
                mCityRule = rule;
                mVao = rule.getName();
                mVaoTv.setText(mVao);
                // The city's short name fills the region only while the region is empty, so a
                // region the user already picked is kept.
                if (TextUtils.isEmpty(mRegion)) {
                    mRegion = rule.getShort_name();
                    mLpnRegionTv.setText(mRegion);
                }
                showRule();
            }
        } else if (requestCode == LpnActivity.LPN_REQUEST) {
            String lpn = data.getStringExtra("lpn");
            // The plate screen returns the whole plate with its region prefix, which is cut off
            // here. For example, "RA123" with region "R" keeps "A123". An answer no longer than
            // the region is ignored.
            if (lpn != null && lpn.length() > text(mRegion).length()) {
                mLpn = lpn.substring(text(mRegion).length());
                mLpnTv.setText(mLpn);
            }
        }
    }

    /**
     * Turns null into "" so fields that have not been set can be joined and compared.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }
}
