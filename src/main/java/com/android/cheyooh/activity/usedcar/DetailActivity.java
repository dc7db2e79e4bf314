/*
 * Shows the detail page for one used car whose id comes from the launching intent. onCreate reads
 * the extras, binds the views, then starts a background NetTask; its listener callbacks either
 * fill the page through reloadViewData or show the error layout, and tapping the error layout
 * repeats the request. showSomeView switches between the content, waiting and error states. It
 * also refreshes the favorite button and the status seal, which read mDetail only when the content
 * state is shown. Taps on the favorite button, the more-info toggle, the call button and the image
 * gallery are handled in onClick and onItemClick.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.ImageModel;
import com.android.cheyooh.Models.UsedCarDetailModel;
import com.android.cheyooh.Models.UsedCarDetailMoreInfo;
import com.android.cheyooh.Models.UsedCarDetailNormalInfo;
import com.android.cheyooh.Models.UsedCarDetailOtherCarInfo;
import com.android.cheyooh.activity.usedcar.DetailSameSeriesViewLogic.SameType;
import com.android.cheyooh.adapter.UsedCarDetailGalleryAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.CollectUsedCarTable;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.engine.StatisticNetEngine;
import com.android.cheyooh.network.engine.UsedCarDetailNetEngine;
import com.android.cheyooh.network.resultdata.UsedCarDetailResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 二手车详情
 */
public class DetailActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener, NetTask.NetTaskListener {
    private final static String TAG = "DetailActivity";
    private ScrollView mScrollView;
    private Gallery mGallery;
    private LinearLayout mNormalInfoLayout;
    private LinearLayout mMoreInfoLayout;
    private LinearLayout mLookMoreInfoLayout;
    private LinearLayout mWaitLayout;
    private LinearLayout mErrorLayout;
    private LinearLayout mCallBtnLayout;
    private LinearLayout mCallBtnLayoutParentLayout;
    private LinearLayout mOtherCarLayout;
    private RelativeLayout mCarTitleLayout;
    private TextView mCarTitleTv;
    private TextView mLookMoreInfoTv;
    private Button mFavoriteBtn;
    
    /**
     * Holds the most recent detail request so exit can cancel it and detach the listener; each
     * retry from the error layout replaces it with a new task.
     */
    private NetTask mDetailNetTask;
    
    /**
     * Null until a detail request succeeds with error code 0; the methods that read it run only
     * after the content state has been shown.
     */
    private UsedCarDetailModel mDetail;
    private String mCarId;//汽车Id
    /**
     * Source value from the launching intent, 0 when the extra is absent, forwarded unchanged to
     * UsedCarDetailNetEngine.
     */
    private int mFrom;//启动源
    /**
     * Intent extra keys for opening this screen; DetailSameSeriesViewLogic sets both when it opens
     * a similar car.
     */
    public static final String KEY = "carId";
    public static final String KEY_FROM = "from";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.used_car_detail_layout);
        
        // Order matters: getData sets mCarId, which initViews checks against the collection table,
        // and initViews must bind the views before requestData changes their visibility.
        getData();
        initViews();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the Umeng analytics SDK can count this screen's
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getData() {
        //获得Intent中的参数
        Intent intent = getIntent();
        mCarId = intent.getStringExtra(KEY);
        mFrom = intent.getIntExtra(KEY_FROM, 0);
    }

    private void requestData() {
        // Switches to the waiting state; passing false for result also disables the favorite
        // button, so it cannot be tapped while mDetail is still null.
        showSomeView(false, true, false);
        
        UsedCarDetailNetEngine udcar = new UsedCarDetailNetEngine(mCarId, mFrom);
        // Builds the cache strategy from the request URL the engine reports for this context.
        CacheStrategy cs = new CacheStrategy(false, udcar.getHttpUrl(DetailActivity.this));
        udcar.setCacheStrategy(cs);
        // Tag 0 marks the detail request; the listener callbacks below act only on this tag.
        mDetailNetTask = new NetTask(DetailActivity.this, udcar, 0);
        mDetailNetTask.setListener(this);
        // Runs the request on a new thread and returns at once; results arrive through the NetTask
        // listener methods.
        new Thread(mDetailNetTask).start();
    }

    private void initViews() {
        mScrollView = (ScrollView) findViewById(R.id.used_car_detail_scrollview);
        mGallery = (Gallery) findViewById(R.id.used_car_detail_gallery);
        mNormalInfoLayout = (LinearLayout) findViewById(R.id.used_car_detail_normal_info_layout);
        mCarTitleLayout = (RelativeLayout) findViewById(R.id.used_car_detail_title_layout);
        mCarTitleTv = (TextView) findViewById(R.id.used_car_detail_title_tv);
        mMoreInfoLayout = (LinearLayout) findViewById(R.id.used_car_detail_more_info_layout);
        mLookMoreInfoLayout = (LinearLayout) findViewById(R.id.used_car_detail_look_more_info_layout);
        mLookMoreInfoTv = (TextView) findViewById(R.id.used_car_detail_look_more_info_tv);
        mOtherCarLayout = (LinearLayout) findViewById(R.id.used_car_detail_other_layout);
        mWaitLayout = (LinearLayout) findViewById(R.id.used_car_detail_wait_layout);
        mErrorLayout = (LinearLayout) findViewById(R.id.used_car_detail_error_layout);
        mCallBtnLayout = (LinearLayout) findViewById(R.id.used_car_detail_call_phone_btn_layout);
        mCallBtnLayoutParentLayout = (LinearLayout) findViewById(R.id.used_car_detail_call_phone_btn_layout_parent);
        TextView v = (TextView) findViewById(R.id.used_car_detail_title_text);
        mFavoriteBtn = (Button) findViewById(R.id.used_car_detail_title_right_button);
        
        mLookMoreInfoLayout.setOnClickListener(this);
        mErrorLayout.setOnClickListener(this);
        
        v.setText(R.string.car_detal);
        mFavoriteBtn.setOnClickListener(this);
        
        // Marks the button as favorited if this car id is already stored; requestData runs next
        // and disables the button until data has loaded.
        if (CollectUsedCarTable.instance(this).exist(mCarId)) {
            mFavoriteBtn.setBackgroundResource(R.drawable.favorite_button_focus);
        }
    }
    
    /**
     * 显示服务器返回内容或显示等待框或显示服务器错误页面
     * @param result 显示服务器返回内容或隐藏此内容
     * @param wait 显示等待框或隐藏等待框
     * @param error 显示服务器错误页面或隐藏此内容
     */
    private void showSomeView(boolean result, boolean wait, boolean error) {
        // Both helpers read mDetail only when result is true, and callers pass true only after
        // mDetail has been set.
        updateFavoriteButton(result);
        updateCarStatusImage(result);
        
        if (result) {
            mScrollView.setVisibility(View.VISIBLE);
            mCallBtnLayoutParentLayout.setVisibility(View.VISIBLE);
        } else {
            mScrollView.setVisibility(View.GONE);
            mCallBtnLayoutParentLayout.setVisibility(View.GONE);
        }
        if (wait) {
            mWaitLayout.setVisibility(View.VISIBLE);
        } else {
            mWaitLayout.setVisibility(View.GONE);
        }
        if (error) {
            mErrorLayout.setVisibility(View.VISIBLE);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }
    
    private void reloadViewData() {
        if (mDetail != null) {
            // Showing the content state first also refreshes the favorite button and the status
            // seal from mDetail.
            showSomeView(true, false, false);
            
            //1、图片浏览控件
            ArrayList<ImageModel> imageList = mDetail.getCarImageList();
            if (imageList == null || imageList.size() == 0) {
                mGallery.setVisibility(View.GONE);
            } else {
                mGallery.setVisibility(View.VISIBLE);
                
                UsedCarDetailGalleryAdapter adapter = new UsedCarDetailGalleryAdapter(this, imageList);
                mGallery.setAdapter(adapter);
                mGallery.setOnItemClickListener(this);
                int size = imageList.size();
                // Starts on the middle image, the lower of the two middles for an even count: 5
                // images select index 2, 4 images select index 1, and 1 image selects index 0.
                mGallery.setSelection((size % 2 == 0) ? ((size - 1) / 2) : (size / 2));
            }
            
            //2、普通信息
            UsedCarDetailNormalInfo normalInfo = mDetail.getNormalInfo();
            if (normalInfo == null) {
                mNormalInfoLayout.setVisibility(View.GONE);
            } else {
                mNormalInfoLayout.setVisibility(View.VISIBLE);

                // The title bar is hidden when the title is null or empty, even though the rest of
                // the normal info is shown.
                String title = normalInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mCarTitleLayout.setVisibility(View.VISIBLE);
                    mCarTitleTv.setText(title);
                } else {
                    mCarTitleLayout.setVisibility(View.GONE);
                }
                
                //预计售价
                addSimpleInfo(mNormalInfoLayout, R.string.pre_price_semicolon, 
                        normalInfo.getPrePrice(), R.color.text_color_orange);
                //注册时间
                addSimpleInfo(mNormalInfoLayout, R.string.reg_date_semicolon, 
                        normalInfo.getRegDate());
                
                //城市
                addSimpleInfo(mNormalInfoLayout, R.string.car_city_semicolon, 
                        normalInfo.getCityName());
                
                //归属
                addSimpleInfo(mNormalInfoLayout, R.string.car_origin_semicolon, 
                        normalInfo.getOrigin());
                
                //验证
                addSimpleInfo(mNormalInfoLayout, R.string.car_outhentication_semicolon, 
                        normalInfo.getOuthentication());
            }
            
            //3、更多详细信息
            UsedCarDetailMoreInfo moreInfo = mDetail.getMoreInfo();
            if (moreInfo == null) {
                mMoreInfoLayout.setVisibility(View.GONE);
                mLookMoreInfoLayout.setVisibility(View.GONE);
            } else {
                // The detail rows start collapsed; the look-more link expands and collapses them
                // through showWithHideMoreInfo.
                mMoreInfoLayout.setVisibility(View.GONE);
                mLookMoreInfoLayout.setVisibility(View.VISIBLE);
                
                //新车指导价
                addSimpleInfo(mMoreInfoLayout, R.string.new_car_price_semicolon, 
                        moreInfo.getNewCarPrice());
                
                //排量
                addSimpleInfo(mMoreInfoLayout, R.string.output_volume_semicolon, 
                        moreInfo.getOutputVolume());
                
                //变速箱
                addSimpleInfo(mMoreInfoLayout, R.string.gearbox_semicolon, 
                        moreInfo.getGearbox());
                
                //行驶里程
                addSimpleInfo(mMoreInfoLayout, R.string.mileage_semicolon, 
                        moreInfo.getMileage());
                
                //车身颜色
                addSimpleInfo(mMoreInfoLayout, R.string.car_color_semicolon, 
                        moreInfo.getCarColor());
                
                //使用率
                addSimpleInfo(mMoreInfoLayout, R.string.use_range_semicolon, 
                        moreInfo.getUseRange());
                
                //年检
                addSimpleInfo(mMoreInfoLayout, R.string.annual_examination_semicolon, 
                        moreInfo.getAnnualExamination());
                
                //车船税
                addSimpleInfo(mMoreInfoLayout, R.string.vehicle_insurance_semicolon, 
                        moreInfo.getVehicleInsurance());
                
                //车辆质量
                addSimpleInfo(mMoreInfoLayout, R.string.quality_semicoloon,
                        moreInfo.getQuality());
                
                //交强险和过户包含
                addSimpleInfo(mMoreInfoLayout, R.string.include_transfer_semicolon, 
                        moreInfo.getIncludeTransfer());
                
                //车辆结构
                addSimpleInfo(mMoreInfoLayout, R.string.car_struct_semicolon, 
                        moreInfo.getCarStruct());
                
                //QQ号码
                addSimpleInfo(mMoreInfoLayout, R.string.qq_semicolon, 
                        moreInfo.getQQ());
            
                //车辆配置，可能为多行，所以使用后面格式化方法注意有不同 方法addSimpleInfo2
                addSimpleInfo2(mMoreInfoLayout, R.string.car_param_semicolon, 
                        moreInfo.getCarParam());
                //车主描述
                addSimpleInfo2(mMoreInfoLayout, R.string.owner_des_semicolon, 
                        Html.fromHtml(moreInfo.getOwnerDes()).toString());
                 //本站评测
                addSimpleInfo2(mMoreInfoLayout, R.string.appraise_semicolon, 
                        Html.fromHtml(moreInfo.getAppraise()).toString()); 
            }
            
            //4、相似车
            //同价位型汽车
            addSameSeriesInfo(mOtherCarLayout, mDetail.getSamePriceList(), SameType.SAMEPRICE);
            //同级别汽车
            addSameSeriesInfo(mOtherCarLayout, mDetail.getSameLevelList(), SameType.SAMELEVEL);
            //同品牌汽车
            addSameSeriesInfo(mOtherCarLayout, mDetail.getSameTrademarkList(), SameType.SAMETRADEMARK);
            
            //5、拨打电话
            String phoneNum = mDetail.getPhoneNumber();
            // Overrides the visibility showSomeView just set, hiding the call bar when there is no
            // number; the click listener is attached only when a number exists.
            if (TextUtils.isEmpty(phoneNum)) {
                mCallBtnLayoutParentLayout.setVisibility(View.GONE);
            } else {
                mCallBtnLayoutParentLayout.setVisibility(View.VISIBLE);
                mCallBtnLayout.setOnClickListener(this);
            }
        }
    }
    
    /**
     * 添加相似选购等跳转列表
     * @param layout
     * @param list
     * @param type
     */
    private void addSameSeriesInfo(LinearLayout layout, 
            ArrayList<UsedCarDetailOtherCarInfo> list, SameType type) {
        if (list == null || list.size() == 0) {
            return;
        }
        
        // The logic object inflates its own section and handles taps on it; only its view is added
        // here.
        DetailSameSeriesViewLogic logic = 
                new DetailSameSeriesViewLogic(this, list, type, mCarId);
        layout.addView(logic.getView());
    }
    
    /**
     * 添加信息
     * @param layout
     * @param keyStringId key字符串在string.xml中引用ID
     * @param value
     */
    private void addSimpleInfo(LinearLayout layout, 
            int keyStringId, String value) {
        if (!TextUtils.isEmpty(value)) {
            layout.addView(createSimpleInfoView(keyStringId, value, false));
        }
    }
    
    /**
     * 添加信息，但它可以有多行文字的显示
     * @param layout
     * @param keyStringId
     * @param value
     */
    private void addSimpleInfo2(LinearLayout layout, 
            int keyStringId, String value) {
        if (!TextUtils.isEmpty(value)) {
            layout.addView(createSimpleInfoView2(keyStringId, value, false));
        }
    }
    
    /**
     * 添加信息，其中value值设置为特定的颜色
     * @param layout
     * @param keyStringId
     * @param value
     * @param colorId 颜色值
     */
    private void addSimpleInfo(LinearLayout layout, 
            int keyStringId, String value, int colorId) {
        if (!TextUtils.isEmpty(value)) {
            layout.addView(createSimpleInfoView(keyStringId, value, false, colorId));
        }
    }
    
    //显示更多详细资料或隐藏此内容
    private void showWithHideMoreInfo() {
       // Toggles by current visibility: GONE expands the rows and switches the link text and arrow
       // to the hide state, VISIBLE collapses them and restores the look-more text and down arrow,
       // and INVISIBLE changes nothing.
       if (mMoreInfoLayout.getVisibility() == View.GONE) {
          mMoreInfoLayout.setVisibility(View.VISIBLE);
          mLookMoreInfoTv.setText(R.string.hide_more_info);
          mLookMoreInfoTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
               R.drawable.icon_orange_arrow_up, 0);
      }else if (mMoreInfoLayout.getVisibility() == View.VISIBLE) {
          mMoreInfoLayout.setVisibility(View.GONE);
          mLookMoreInfoTv.setText(R.string.look_more_info);
          mLookMoreInfoTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
                R.drawable.icon_orange_arrow_down, 0);
      }
    }
    
    //创建普通类型的View
    private View createSimpleInfoView(int keyStringId, String value, boolean isHideBottomLine) {
        // Inflated with no parent so the row is attached only when the caller adds it; every
        // caller passes false, so the divider line stays shown.
        View v = getLayoutInflater().inflate(R.layout.simple_info_layout, null);
        
        TextView key = (TextView) v.findViewById(R.id.simple_info_key_tv);
        TextView value2 = (TextView) v.findViewById(R.id.simple_info_value_tv);
        ImageView line = (ImageView) v.findViewById(R.id.simple_info_line);
        
        key.setText(keyStringId);
        value2.setText(value);
        if (isHideBottomLine) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        
        return v;
    }
    
    /*注意：它可以有多行文字的显示*/
    //创建普通类型的View
    private View createSimpleInfoView2(int keyStringId, String value, boolean isHideBottomLine) {
        // Same steps as createSimpleInfoView, but with the multi-line layout and its own view ids.
        View v = getLayoutInflater().inflate(R.layout.simple_info_layout2, null);

        TextView key = (TextView) v.findViewById(R.id.simple_info2_key_tv);
        TextView value2 = (TextView) v.findViewById(R.id.simple_info2_value_tv);
        ImageView line = (ImageView) v.findViewById(R.id.simple_info2_line);

        key.setText(keyStringId);
        value2.setText(value);
        if (isHideBottomLine) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        return v;
    }
    
    private View createSimpleInfoView(int keyStringId, String value, 
            boolean isHideBottomLine, int colorId) {
        // Builds the standard row, then recolors only the value text, resolving colorId through
        // the resources; the key keeps the layout's color.
        View v = createSimpleInfoView(keyStringId, value, isHideBottomLine);
        TextView value2 = (TextView) v.findViewById(R.id.simple_info_value_tv);
        value2.setTextColor(getResources().getColor(colorId));
        
        return v;
    }

    //查看大图browse
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens the full-screen browser with the whole image list under the extra "data"; the
        // tapped position is not passed.
        Intent intent = new Intent(this, ImagesBrowseActivity.class);
      //查看大图界面
        intent.putExtra("data", mDetail.getCarImageList());
        startActivity(intent);
    }
    
    private void exit() {
        // Cancels the pending detail request and clears its listener so no callback reaches the
        // finishing activity.
        if (mDetailNetTask != null) {
            mDetailNetTask.cancel();
            mDetailNetTask.setListener(null);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.used_car_detail_title_right_button:
            //收藏
            boolean isInCollect = mDetail.isInCollect(this);
            if (isInCollect) {
                mDetail.deleteFromCollect(this);
                Toast.makeText(DetailActivity.this, R.string.cancel_collect, Toast.LENGTH_LONG)
                        .show();
            } else {
                mDetail.addToCollect(this);
                Toast.makeText(DetailActivity.this, R.string.do_collect, Toast.LENGTH_LONG)
                        .show();
            }
            // Re-reads the collection state so the button background matches the result of the
            // toggle.
            updateFavoriteButton(true);
            break;
        case R.id.used_car_detail_look_more_info_layout:
            //查看更多详细资料
            showWithHideMoreInfo();
            break;
        case R.id.used_car_detail_call_phone_btn_layout:
            //确认是否拨打此车电话
            showCallHintDialog(R.string.hint, R.string.is_sure_call_phone);
            break;
        case R.id.used_car_detail_error_layout:
            //重新数据加载
            requestData();
            break;
        }
    }
    
    public void notifyServerCallPhoneEvent() {
        // Sends a statistics event named uc_dial carrying the car id on its own thread; no
        // listener is set on this task, which uses tag 10.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("car_id", mCarId);
        StatisticNetEngine engine = new StatisticNetEngine("uc_dial", params);
        CacheStrategy cs = new CacheStrategy(false);
        engine.setCacheStrategy(cs);
        
        NetTask tast = new NetTask(this, engine, 10);
        
        new Thread(tast).start();
    }

    // 显示拨打电话确认对话框
    private void showCallHintDialog(int titleId, int contentId) {
        final TextDialog dialog = new TextDialog(this);
        dialog.showTitle(titleId).setContent(contentId);
        dialog.showButton1(getResources().getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyServerCallPhoneEvent();

                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call; the statistics event is sent first, whether or not the
                        // dialer starts.
                        Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + mDetail.getPhoneNumber()));
                        // A failure to start the dialer is swallowed so the dialog is still
                        // dismissed.
                        try {
                            startActivity(phoneIntent);
                        } catch (Exception e) {
                            // 启动失败
                        }
                        /*     对话框隐藏 */
                        dialog.dismiss();
                    }
                });
        dialog.showButton2(getResources().getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }
    
    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // Only tag 0 is handled; it is the tag requestData gives the detail request.
        if (tag == 0) {
            UsedCarDetailResultData resultData = 
                    (UsedCarDetailResultData) engine.getResultData();
            // A non-zero error code from the server is treated like a network failure and shows
            // the tappable retry page.
            if (resultData.getErrorCode() != 0) {
                showSomeView(false, false, true);
            } else {
                mDetail = resultData.getUsedCarDetailModel();
                
                reloadViewData();
            }
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        if (tag == 0) {
            // 显示网络错误页面;
            showSomeView(false, false, true);
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit so the pending request is cancelled before finishing; returning
        // true skips the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    private void updateFavoriteButton(boolean isEnable) {
        // When disabled, the background is left as it was; when enabled, it is set from whether
        // mDetail is in the collection.
        mFavoriteBtn.setEnabled(isEnable);
        if (isEnable) {
            boolean isInCollect = mDetail.isInCollect(this);
            if (isInCollect) {
                mFavoriteBtn.setBackgroundResource(R.drawable.favorite_button_focus);
            } else {
                mFavoriteBtn.setBackgroundResource(R.drawable.favorite_button_normal);
            }
        }
    }

    private void updateCarStatusImage(boolean isVisible) {
        if (isVisible) {
            ImageView cs = (ImageView) findViewById(R.id.used_car_detail_car_status_image);

            UsedCarDetailModel.UsedCarStatus stat = mDetail.getStatus();
            // A null status only logs and leaves the seal image unchanged.
            if (stat == null) {
                LogUtil.d(TAG, "car status is null");
            } else {
                // TRADING shows the sold seal, CANCELED the expired seal, and any other status
                // clears the background with resource 0.
                if (stat == UsedCarDetailModel.UsedCarStatus.TRADING) {
                    cs.setBackgroundResource(R.drawable.saled_seal);
                } else if (stat == UsedCarDetailModel.UsedCarStatus.CANCELED) {
                    cs.setBackgroundResource(R.drawable.expired_seal);
                } else {
                    cs.setBackgroundResource(0);
                }
            }
        }
    }
}
