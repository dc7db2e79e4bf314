/*
 * Walks the user through nested lists of vehicle data, one list per fragment, and hands the chosen
 * result back to the calling activity. A caller opens it with startCarChoose, which passes the
 * choose type, and later decodes the returned intent with getCarChooseResult. Each tap on a list
 * entry pushes that entry's name onto mResultList, raises mStackLevel and shows the children of
 * the tapped id. Once the depth for the choose type is reached, the stacked names are joined into
 * the result. A custom-car entry instead opens a dialog where model, emission and gearbox are
 * typed in. The fragments read and change the activity's fields directly.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.adapter.CarBrandListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.PreDataDAO;
import com.android.cheyooh.view.PinnedHeaderListView;
import com.android.cheyooh.view.dialog.OptionDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/*
 * 车型选择界面，包括两个耦合 品牌车系（BrandSeries） 和 车型（Car）
 */
public class UsedCarChooseActivity extends FragmentActivity {
    public static final int CHOOSE_TYPE_SERIES = 0;   // 品牌/车系选择
    public static final int CHOOSE_TYPE_CAR = 1;  // 车型选择
    /**
     * Used both to start this screen and to filter results in getCarChooseResult, so the two must
     * agree.
     */
    public static final int REQUEST_CODE = 1001;
    private static final String TAG = "CarChooseActivity";

    /**
     * One name per level already picked, bottom to top. Item clicks push onto it, each destroyed
     * list fragment pops from it, and finishOnResult joins it.
     */
    private Stack<String> mResultList = new Stack<String>();
    private int mChooseType;
    /**
     * Depth of the list on screen. The first list is level 0 and is not on the back stack, so the
     * value tracks the back stack entry count. It decides when to finish and whether the header is
     * pinned.
     */
    private int mStackLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_car_choose_layout);

        // 读取类型
        Intent intent = getIntent();
        // Assumes the launching intent carries a "type" extra, which startCarChoose puts there.
        mChooseType = intent.getExtras().getInt("type");

        initTitle();
        if (savedInstanceState == null) {
            showFragment(null);
        } else {
            // On recreation the fragment manager brings the levels back; their count and names
            // come from the saved state.
            mStackLevel = savedInstanceState.getInt("level");
            mResultList.addAll(savedInstanceState.getStringArrayList("names"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
        // Copied in stack order, bottom first, so that addAll in onCreate rebuilds the same stack.
        outState.putStringArrayList("names", new ArrayList<String>(mResultList));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Keeps mStackLevel equal to the number of back stack entries, as the title back button does.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mStackLevel--;
        }
        super.onBackPressed();
    }

    private void initTitle() {
        TextView mTitleText;
        LinearLayout mBackButton;
        Button mConfirmButton;

        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText(R.string.car_choose);

        mBackButton = (LinearLayout) findViewById(R.id.title_left_layout);
        // Mirrors system back: it pops one list and lowers the level, or closes the screen when
        // the first list is showing.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                int entry_cnt = fm.getBackStackEntryCount();
                if (entry_cnt > 0) {
                    fm.popBackStack();
                    mStackLevel--;
                } else {
                    finish();
                }
            }
        });

        mConfirmButton = (Button) findViewById(R.id.title_right_button);
        // Hidden because a selection is confirmed by tapping a list entry, not by a title button.
        mConfirmButton.setVisibility(View.GONE);
    }

    /**
     * A null or "-1" brandId loads the first level for mChooseType. Any other id loads the entries
     * under that id.
     */
    private void showFragment(String brandId) {
        FragmentManager fm;
        FragmentTransaction ft;
        CarChooseListFragment listFragment;

        listFragment = new CarChooseListFragment();

        // 传参
        {
            PreDataDAO data = PreDataDAO.getInstance();
            Bundle bundle = new Bundle();
            ArrayList<CarBrandInfoData> cardata;

            if (brandId == null || brandId.equals("-1")) {
                cardata = data.getFirstLevel(this, mChooseType);
            } else {
                cardata = data.getLevel(this, mChooseType, brandId);
            }
            bundle.putParcelableArrayList("cardata", cardata);
            listFragment.setArguments(bundle);
        }

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        {
            // 第一层用add，避免backstack出现一个空层
            if (mStackLevel == 0) {
                ft.add(R.id.car_choose_fragment, listFragment).commit();
            } else {
                // Deeper levels replace the current list and go on the back stack, so back shows
                // the previous list again.
                ft.replace(R.id.car_choose_fragment, listFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);

                ft.commit();
            }
        }
    }

    /**
     * For the custom id "-2", the typed values are returned, and the gearbox text is mapped to "0"
     * for automatic, "1" for manual and "-1" for anything else. For any other id, the stacked
     * names are joined instead.
     */
    private void finishOnResult(String brandId, String carNames, String carEmission, String carGearBox) {
        // set data and result
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("brandId", brandId);

        // brandId must be non-null, since equals is called on it.
        if (brandId.equals("-2")) {
            // 车型品牌id为-2，特殊标示是自定义车型
            bundle.putString("carNames", carNames);
            bundle.putString("emission", carEmission);
            String gearBoxString = "-1";
            // The gearbox text is compared with the localized option strings, so it must match
            // those resources exactly.
            if (carGearBox.equals(getString(R.string.gearbox_automatic))) {
                gearBoxString = "0";
            } else if (carGearBox.equals(getString(R.string.gearbox_manual))) {
                gearBoxString = "1";
            }
            bundle.putString("gearbox", gearBoxString);
        } else {
            String carNamesWithBracket = "";
            // 将mResultList里的每一个元素，拿出来，中间添加 "##" 连接符
            for (int i = 0; i < mResultList.size() - 1; i++) {
                carNamesWithBracket += mResultList.get(i) + "##";
            }
            carNamesWithBracket += mResultList.get((mResultList.size() - 1));
            bundle.putString("carNames", carNamesWithBracket);
        }

        intent.putExtras(bundle);

        // Callers only see this through onActivityResult with REQUEST_CODE and RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 开启车型选择界面
     *
     * @param activity     调用方 Activity
     * @param chooseType   CHOOSE_TYPE_SERIES， 或 CHOOSE_TYPE_CAR
     */
    public static void startCarChoose(Activity activity, int chooseType) {
        Intent intent;
        Bundle bundle;

        intent = new Intent(activity, UsedCarChooseActivity.class);

        bundle = new Bundle();
        bundle.putInt("type", chooseType);
        intent.putExtras(bundle);

        // The result arrives at the caller's onActivityResult, and the caller should pass those
        // arguments on to getCarChooseResult.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 从车型选择界面返回的数据中解析出结果
     *
     * @return SparseArray 中 0为brandId，1为车型描述文字；自定义车型时 2为变速箱，3为排气量
     */
    public static SparseArray<String> getCarChooseResult(int requestCode, int resultCode, Intent data) {
        // Stays null, and is returned as null, when the result is not an OK reply to REQUEST_CODE
        // or carries no extras.
        SparseArray<String> ret = null;

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE
                && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                LogUtil.w(TAG, "bundle is null");
            } else {
                String brandIdString = bundle.getString("brandId");
                ret = new SparseArray<String>();
                ret.put(0, brandIdString);
                ret.put(1, bundle.getString("carNames"));

                // The custom case adds keys 2 and 3. For other ids only keys 0 and 1 are present.
                if (brandIdString.equals("-2")) {
                    // 如果自定义车型，还要获取车辆信息(排气量和排挡信息)
                    ret.put(3, bundle.getString("emission"));
                    ret.put(2, bundle.getString("gearbox"));
                }
            }
        } else {
            LogUtil.w(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        }
        return ret;
    }

    /**
     * Collects a free-text model and emission, plus a gearbox picked from an option list. The
     * fragment's confirm listener reads its three fields directly.
     */
    private static class CustomCarDialog extends Dialog {

        private Button mConfirmButton;
        private Button mCancelButton;

        private EditText mCarInfo;
        private EditText mEmissionInfo;
        private TextView mGearBoxInfo;

        private Context mContext;

        public CustomCarDialog(Context context) {
            super(context, R.style.custom_dialog_theme);
            mContext = context;
            init();
        }

        private void init() {
            setContentView(R.layout.custom_car_dialog_layout);
            mConfirmButton = (Button) findViewById(R.id.customcar_dialog_button1);
            mCancelButton = (Button) findViewById(R.id.customcar_dialog_button2);

            mCarInfo = (EditText) findViewById(R.id.custom_car_car_text);
            mEmissionInfo = (EditText) findViewById(R.id.custom_car_emission_text);
            mGearBoxInfo = (TextView) findViewById(R.id.custom_car_gearbox_text);

            // init events
            View viewGearBox = findViewById(R.id.custom_car_dialog_gearbox_layout);
            viewGearBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The options come from a resource array. The picked text is shown as is, and
                   // finishOnResult later compares it with the gearbox strings.
                   final String[] options = mContext.getResources().getStringArray(R.array.gearbox_type_array);
                    final OptionDialog gearBoxDialog = new OptionDialog(mContext,
                            mContext.getString(R.string.gear), options);
                    gearBoxDialog.setOptionsItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Closes the picker before writing the chosen option into the gearbox
                            // field.
                            gearBoxDialog.cancel();
                            mGearBoxInfo.setText(options[position]);
                        }
                    });
                    gearBoxDialog.show();
                }
            });
        }

        /**
         * Neither button has a listener of its own, so the creator has to set both.
         */
        public void setConfirmButtonListener(View.OnClickListener listener) {
            mConfirmButton.setOnClickListener(listener);
        }

        public void setCancelButtonListener(View.OnClickListener listener) {
            mCancelButton.setOnClickListener(listener);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Shows one level of the list from the "cardata" argument. It reads and changes the hosting
     * activity's fields directly, so it only works inside UsedCarChooseActivity.
     */
    public static class CarChooseListFragment extends Fragment {

        private List<CarBrandInfoData> mDataList = null;
        private PinnedHeaderListView mListView = null;

        private CarBrandListAdapter mAdapter = null;
        private UsedCarChooseActivity mActivity;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast ties this fragment to its host, whose fields are used throughout.
            mActivity = (UsedCarChooseActivity) activity;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Runs when a popped level is destroyed, removing the name picked to open it, so going
            // back undoes the last selection.
            if (mActivity.mResultList != null && !mActivity.mResultList.isEmpty()) {
                mActivity.mResultList.pop();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The list comes only from the arguments set in showFragment.
            mDataList = getArguments().getParcelableArrayList("cardata");

            mAdapter = new CarBrandListAdapter(mActivity, mDataList,
                    AsyncImageLoader.getInstance(mActivity));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            LogUtil.i(TAG, "Fragment onCreateView");
            View v = inflater.inflate(R.layout.car_choose_list_layout, container, false);

            initListView(v);

            return v;
        }

        /**
         * @param parent fragment layout view
         */
        private void initListView(View parent) {
            mListView = (PinnedHeaderListView) parent.findViewById(R.id.car_choose_listview);

             /* set pinned header */
            if (mActivity.mStackLevel == 0) {
                mListView.setPinnedHeaderView(mActivity.getLayoutInflater().inflate(
                        R.layout.car_list_section, mListView, false));
            } else {
                mListView.setPinnedHeaderView(null);
            }

            mListView.setAdapter(mAdapter);
            // update pinned header while scrolling
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Keeps the pinned header matched to the first visible row while the list is
                    // shown.
                    if (view.getVisibility() != View.GONE) {
                        if (view instanceof PinnedHeaderListView) {
                            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
                        }
                    }
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
						                        int position, long id) {
                            // get the brand information
                            final CarBrandInfoData data = mDataList.get(position);
                            // if it is a custom car
                            if (data.getBrandId().equals("-2") && mActivity.mChooseType == CHOOSE_TYPE_CAR) {
                                // custom car type
                                LogUtil.d(TAG, "custom car type");
                                // The dialog path applies only to the "-2" entry while choosing a
                                // car type. In series mode that entry follows the normal path
                                // below.
                                final CustomCarDialog dialog = new CustomCarDialog(mActivity);
                                dialog.setConfirmButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String carInfo = dialog.mCarInfo.getText().toString();
                                        String emissionInfo = dialog.mEmissionInfo.getText().toString();
                                        String gearBoxInfo = dialog.mGearBoxInfo.getText().toString();

                                        // Checks the fields in order (model, emission, gearbox)
                                        // and reports only the first empty one, leaving the dialog
                                        // open.
                                        if (TextUtils.isEmpty(carInfo)) {
                                            Toast.makeText(mActivity, R.string.input_car_info, Toast.LENGTH_SHORT).show();
                                        } else if (TextUtils.isEmpty(emissionInfo)) {
                                            Toast.makeText(mActivity, R.string.input_emission_info, Toast.LENGTH_SHORT).show();
                                        } else if (TextUtils.isEmpty(gearBoxInfo)) {
                                            Toast.makeText(mActivity, R.string.input_gearbox_info, Toast.LENGTH_SHORT).show();
                                        } else {
                                            dialog.cancel();
                                            // Returns with the custom id "-2" and the three typed
                                            // values, without using the name stack.
                                            mActivity.finishOnResult("-2", carInfo, emissionInfo, gearBoxInfo);
                                        }
                                    }
                                });
                                dialog.setCancelButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                            } else {
                                // Pushed before any finish, so the tapped name becomes the last
                                // "##" part of the result.
                                mActivity.mResultList.push(data.getName());

                                // Series mode finishes on a tap in the second list (level 1), and
                                // car mode on a tap in the fourth list (level 3). For example, in
                                // car mode, taps at levels 0, 1 and 2 each go one level deeper,
                                // and the tap at level 3 returns four joined names.
                                if (mActivity.mChooseType == CHOOSE_TYPE_SERIES &&
                                        mActivity.mStackLevel == 1) {
                                    mActivity.finishOnResult(data.getBrandId(), null, null, null);
                                } else if (mActivity.mChooseType == CHOOSE_TYPE_CAR &&
                                        mActivity.mStackLevel == 3) {
                                    // 处理结束，设置结果返回
                                    mActivity.finishOnResult(data.getBrandId(), null, null, null);
                                }

                                // Raised before showFragment, so the new list sees a non-zero
                                // level and goes on the back stack instead of being added as the
                                // first list.
                                mActivity.mStackLevel++;
                                mActivity.showFragment(data.getBrandId());
                            }
						}
					});
        }
    }


}
