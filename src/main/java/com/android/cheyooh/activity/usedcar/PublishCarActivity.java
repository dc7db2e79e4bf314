/*
 * Runs a form screen for entering or viewing a used-car sale listing, held in a SellCarsModel that
 * comes from the launching intent or is created empty. Each form row is a
 * PublishCarSimpleTextInfo, which opens a picker, dialog or chooser activity, or a
 * PublishCarSimpleEditInfo, which is typed into. Every pick or edit is written both to the row's
 * view and to mData, and then the completion percentage is recomputed. Submitting validates mData
 * and uploads it with a NetTask on a new thread; the result callbacks close the screen on success.
 * Leaving with changes offers to save the entry as an uncommitted draft.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.SellCarsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UncommittedCarTable;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.PublishUsedCarNetEngine;
import com.android.cheyooh.network.resultdata.PublishUsedCarResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.DataValidUtil;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.dialog.CustomProgressDialog;
import com.android.cheyooh.view.dialog.OptionDialog;
import com.android.cheyooh.view.dialog.TextDialog;
import com.android.cheyooh.view.dialog.YearMonthPicker;
import com.umeng.analytics.MobclickAgent;

/**
 * Serves as the click, row-tap, upload-progress, network-task and text-change listener for its own
 * rows, so every user action and network callback returns to a method of this class.
 */
public class PublishCarActivity extends Activity implements 
						View.OnClickListener,PublishCarSimpleTextInfo.CustomClickListener,
						PublishUsedCarNetEngine.UploadProgressListener, NetTask.NetTaskListener,PublishCarSimpleEditInfo.TextChangedListener{
	/**
	 * Log tag used for the upload result, progress and text-change logging.
	 */
	private static final String TAG = "PublishCarActivity";
	
	/**
	 * Row identifiers passed to each row widget and handed back in onClick(TextView,int),
	 * afterTextChanged and NumberInputTextWatcher; the switches depend on each value being
	 * distinct.
	 */
	private static final int TAG_BRAND = 1;
	private static final int TAG_TRANSFER_FEE  = 2;
	private static final int TAG_PRE_PRICE  = 3;
	private static final int TAG_MILEAGE = 4;
	private static final int TAG_CITY  = 5;
	private static final int TAG_COLOR  = 6;
	
	private static final int TAG_CONTACT_NAME  = 7;
	private static final int TAG_CONTACT_PHONE  = 8;
	private static final int TAG_REG_DATE = 9;
	private static final int TAG_USE_RANGE = 10;
	private static final int TAG_NEXT_EXAMINATION = 11;
	private static final int TAG_VEHICLE_INSURANCE = 12;
	private static final int TAG_VEHICLE_LICENCE = 13;
	private static final int TAG_REGISTRATION_CERTIFICATE = 14;
	private static final int TAG_INVOICE = 15;
	private static final int TAG_CONTACT_TIME = 16;
	
	private static final int TAG_QQ = 17;
	private static final int TAG_OWNER_DES = 18;
	
	/**
	 * Selects which option array getStringArrayForType returns for an option dialog.
	 */
	private static final int DATA_TYPE_COLOR = 1;
	private static final int DATA_TYPE_TRANSFER_FEE = 2;
	private static final int DATA_TYPE_CERTIFICATE = 3;
	private static final int DATA_TYPE_CONTACT = 4;
	
	/**
	 * Request code for PhotoSelectionActivity; onActivityResult tells it apart from the brand and
	 * city chooser codes by value, so it must not equal either of them.
	 */
	private static final int REQUEST_CODE_PHOTO = 1;//图片选择
	/**
	 * Intent extra keys read in getData; KEY_IS_EDIT is also forwarded to PhotoSelectionActivity.
	 */
	public static final String KEY_IS_EDIT = "isEdit";
	public static final String KEY_DATA = "data";
	
	private PublishCarSimpleTextInfo mBrandInfo;
	private PublishCarSimpleTextInfo mTransferFeeInfo;
	private PublishCarSimpleEditInfo mPrePriceInfo;
	private PublishCarSimpleEditInfo mMileageInfo;
	private PublishCarSimpleEditInfo mContactNameInfo;
	private PublishCarSimpleEditInfo mContactPhoneInfo;
	private PublishCarSimpleTextInfo mRegDateInfo;
	private PublishCarSimpleTextInfo mUseRangeInfo;
	private PublishCarSimpleTextInfo mNextExaminationInfo;
	private PublishCarSimpleTextInfo mVehicleInsuranceInfo;
	private PublishCarSimpleTextInfo mVehicleLicenceInfo;
	private PublishCarSimpleTextInfo mRegCertificateInfo;
	private PublishCarSimpleTextInfo mInvoiceInfo;
	private PublishCarSimpleTextInfo mCityInfo;
	private PublishCarSimpleTextInfo mColorInfo;
	private PublishCarSimpleTextInfo mContactTimeInfo;
	private PublishCarSimpleEditInfo mQQInfo;
	private PublishCarSimpleEditInfo mOwnerDesInfo;
	/**
	 * The initializer is overwritten in getData, where a missing extra yields false (read-only
	 * mode).
	 */
	private boolean mIsEdit = true;//是否是编辑模式

	private TextView mUploadImagesTv;
	private TextView mDataCompletionTv;
	private Button mSubmitBtn;

	
	
	/**
	 * Listing being edited; dialogs, watchers and callbacks all write into it, and clearAllViews
	 * replaces it with an empty model that keeps the same id.
	 */
	private SellCarsModel mData;
	/**
	 * Option labels built in initData; a stored color or transfer value is an index into its
	 * array, while a certificate status is stored as index + 1.
	 */
	private String[] mColors = null;
	private String[] mIncludeStatus = null;
	private String[] mContactTime = null;
	private String[] mCertifiCateStatus = null;
	
	/**
	 * True when no usable listing arrived, which decides whether onCreate fills the views and
	 * whether clearing counts as a change.
	 */
	private boolean mIsNewCreateInfo = false;// 是新创建的数据
	/**
	 * Set by any edit, pick, photo change or clear; onExit uses it to decide whether to offer
	 * saving a draft.
	 */
	private boolean mIsChanged = false; // 表示填写的数据是否被更改 
	
	//上传数据相关
	/**提交信息的进度对话框*/
	private CustomProgressDialog mProgressDialog;
	/**
	 * Upload task created in submitData; it reports back with tag 1 to onTaskRunSuccessful or
	 * onTaskRunError.
	 */
	private NetTask mSubmitTask;
	
	/**
	 * Guards submitData against re-entry while the progress dialog and task are being set up.
	 */
	private boolean mIsDoubleClick = false;//防止重复点击提交
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_car_layout);
		// getData must run before initViews, because initViews branches on mIsEdit; initData must
		// run before updateViews or computeCompletion, which index the option arrays.
		getData();
		initViews();
		initData();
		// A new listing has nothing to show, so only the percentage is computed; an existing one
		// is copied into the views, and updateViews also computes the percentage.
		if(!mIsNewCreateInfo){
			updateViews();
		}else{
			computeCompletion();
		}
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
	
	
	/**
	 * Reads the listing and mode from the intent. A null listing or one with an empty id is
	 * replaced by a fresh model and flagged as new.
	 */
	private void getData() {
		Intent intent = getIntent();
		mData = (SellCarsModel) intent.getSerializableExtra(KEY_DATA);
		mIsEdit = intent.getBooleanExtra(KEY_IS_EDIT, false);
		
		// 没有已有数据，新建一条
		if(mData == null || TextUtils.isEmpty(mData.getId())){
			mData = new SellCarsModel();
			mIsNewCreateInfo = true;
		}
		
	}
	
	/**
	 * Inflates the divider that addView places after every row.
	 */
	private View createDashed(){
		return getLayoutInflater().inflate(R.layout.dashed_layout, null);
	}
	private void addView(LinearLayout parent,View child){
		 parent.addView(child);
		 parent.addView(createDashed());
	}
	
	/**
	 * Builds all rows in display order and then sets them up for edit or read-only mode.
	 */
	private void initViews(){
		LinearLayout titleLeftLayout = (LinearLayout) findViewById(R.id.title_left_layout);
		TextView titleTv = (TextView) findViewById(R.id.title_text);
		Button deleteBtn = (Button) findViewById(R.id.title_right_button);
		
		titleLeftLayout.setOnClickListener(this);
		titleTv.setText(R.string.publish_car);
		
		deleteBtn.setText(R.string.clear_all);
		deleteBtn.setOnClickListener(this);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.publish_car_content_layout);
		mBrandInfo = new PublishCarSimpleTextInfo(this, R.string.car_brand_semicolon, TAG_BRAND);
		addView(contentLayout, mBrandInfo.getView());
		
		mTransferFeeInfo = new PublishCarSimpleTextInfo(this, R.string.transfer_fee_semicolon, TAG_TRANSFER_FEE);
		addView(contentLayout, mTransferFeeInfo.getView());
		
		// Price and mileage accept decimal numbers; the NumberInputTextWatcher attached below
		// limits how many digits they may have.
		mPrePriceInfo = new PublishCarSimpleEditInfo(this, R.string.pre_price_include_unit_semicolon, 
				TAG_PRE_PRICE,InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		addView(contentLayout, mPrePriceInfo.getView());
		
		mMileageInfo = new PublishCarSimpleEditInfo(this, R.string.mileage_include_unit_semicolon, 
				TAG_MILEAGE,InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		addView(contentLayout, mMileageInfo.getView());
		
		mCityInfo = new PublishCarSimpleTextInfo(this, R.string.car_city_semicolon, TAG_CITY);
		addView(contentLayout, mCityInfo.getView());
		
		mColorInfo = new PublishCarSimpleTextInfo(this, R.string.car_color_semicolon, TAG_COLOR);
		addView(contentLayout, mColorInfo.getView());
		
		mContactNameInfo = new PublishCarSimpleEditInfo(this, R.string.contact_name_semicolon, 
				TAG_CONTACT_NAME,InputType.TYPE_CLASS_TEXT);
		addView(contentLayout, mContactNameInfo.getView());
		
		mContactPhoneInfo = new PublishCarSimpleEditInfo(this, R.string.contact_phone_semicolon, 
				TAG_CONTACT_PHONE,InputType.TYPE_CLASS_PHONE);
		addView(contentLayout, mContactPhoneInfo.getView());
		
		mRegDateInfo = new PublishCarSimpleTextInfo(this, R.string.reg_date_semicolon, TAG_REG_DATE);
		addView(contentLayout, mRegDateInfo.getView());
		
		mUseRangeInfo = new PublishCarSimpleTextInfo(this, R.string.use_range_semicolon, TAG_USE_RANGE);
		addView(contentLayout, mUseRangeInfo.getView());
		
		mNextExaminationInfo = new PublishCarSimpleTextInfo(this, R.string.annual_examination_semicolon, TAG_NEXT_EXAMINATION);
		addView(contentLayout, mNextExaminationInfo.getView());
		
		mVehicleInsuranceInfo = new PublishCarSimpleTextInfo(this, R.string.vehicle_insurance_semicolon, TAG_VEHICLE_INSURANCE);
		addView(contentLayout, mVehicleInsuranceInfo.getView());
		
		mVehicleLicenceInfo = new PublishCarSimpleTextInfo(this, R.string.vehicle_license_semicolon, TAG_VEHICLE_LICENCE);
		addView(contentLayout, mVehicleLicenceInfo.getView());
		
		mRegCertificateInfo = new PublishCarSimpleTextInfo(this, R.string.registration_certificate_semicolon, TAG_REGISTRATION_CERTIFICATE);
		addView(contentLayout, mRegCertificateInfo.getView());
		
		mInvoiceInfo = new PublishCarSimpleTextInfo(this, R.string.car_invoice_semicolon, TAG_INVOICE);
		addView(contentLayout, mInvoiceInfo.getView());
		
		mContactTimeInfo = new PublishCarSimpleTextInfo(this, R.string.allow_contact_time_semicolon, TAG_CONTACT_TIME);
		addView(contentLayout, mContactTimeInfo.getView());
		
		
		mQQInfo = new PublishCarSimpleEditInfo(this, R.string.qq_semicolon, 
				TAG_QQ,InputType.TYPE_CLASS_NUMBER);
		addView(contentLayout, mQQInfo.getView());
		
		mOwnerDesInfo = new PublishCarSimpleEditInfo(this, R.string.owner_des_semicolon, 
				TAG_OWNER_DES,InputType.TYPE_CLASS_TEXT);
		addView(contentLayout, mOwnerDesInfo.getView());
		
		
		
		
		
		
		// The image count badge starts hidden; updateViews or updateImagesCountTextView shows it
		// once photos exist.
		LinearLayout uploadImagesLayout = (LinearLayout) findViewById(R.id.publish_car_upload_images_layout);
		mUploadImagesTv = (TextView) findViewById(R.id.publish_car_upload_images_tv);
		mUploadImagesTv.setVisibility(View.GONE);
		mDataCompletionTv = (TextView) findViewById(R.id.publish_car_data_completion_tv);
		mSubmitBtn = (Button) findViewById(R.id.publish_car_submit_btn);
		
		/** 车主描述那一栏输入法弹出时回车是换行*/
		mOwnerDesInfo.setSingleLine(false);
		// In edit mode each picker row gets this activity as its tap listener and each text row
		// its change listener. Price and mileage instead get a NumberInputTextWatcher: price
		// allows 4 integer and 2 decimal digits, mileage 2 and 2.
		if(mIsEdit){
			mBrandInfo.showDefaultHint();
			mBrandInfo.setCustomClickListener(this);
			
			mTransferFeeInfo.showDefaultHint();
			mTransferFeeInfo.setCustomClickListener(this);

			mPrePriceInfo.setHint(R.string.please_input_pre_price);
			NumberInputTextWatcher preP = new NumberInputTextWatcher(TAG_PRE_PRICE,mPrePriceInfo.getEditText(),4,2);
			mPrePriceInfo.getEditText().addTextChangedListener(preP);
			
			mMileageInfo.setHint(R.string.please_input_mileage);
			NumberInputTextWatcher mile = new NumberInputTextWatcher(TAG_MILEAGE,mMileageInfo.getEditText(),2,2);
			mMileageInfo.getEditText().addTextChangedListener(mile);
			
			mCityInfo.showDefaultHint();
			mCityInfo.setCustomClickListener(this);
			
			mColorInfo.showDefaultHint();
			mColorInfo.setCustomClickListener(this);

			mContactNameInfo.setHint(R.string.please_input_contact_name);
			mContactNameInfo.setTextChangedListener(this);

			mContactPhoneInfo.setHint(R.string.please_input_contact_phone);
			mContactPhoneInfo.setTextChangedListener(this);

			mRegDateInfo.showDefaultHint();
			mRegDateInfo.setCustomClickListener(this);

			mUseRangeInfo.showDefaultHint();
			mUseRangeInfo.setCustomClickListener(this);

			mNextExaminationInfo.showDefaultHint();
			mNextExaminationInfo.setCustomClickListener(this);

			mVehicleInsuranceInfo.showDefaultHint();
			mVehicleInsuranceInfo.setCustomClickListener(this);

			mVehicleLicenceInfo.showDefaultHint();
			mVehicleLicenceInfo.setCustomClickListener(this);

			mRegCertificateInfo.showDefaultHint();
			mRegCertificateInfo.setCustomClickListener(this);

			mInvoiceInfo.showDefaultHint();
			mInvoiceInfo.setCustomClickListener(this);

			mContactTimeInfo.showDefaultHint();
			mContactTimeInfo.setCustomClickListener(this);
			
			mQQInfo.setHint(R.string.please_input_qq);
			mQQInfo.setTextChangedListener(this);
			
			mOwnerDesInfo.setHint(R.string.please_input_text);
			mOwnerDesInfo.setTextChangedListener(this);
			
			mSubmitBtn.setOnClickListener(this);
		}else{//用户不可以编辑界面 只可以进行查看
			// Read-only mode hides the row arrows, disables the edit fields and removes the submit
			// and clear buttons; no tap listeners are set, so rows cannot open pickers.
			mBrandInfo.hideArrowImage();
			mTransferFeeInfo.hideArrowImage();
			mCityInfo.hideArrowImage();
			mColorInfo.hideArrowImage();
			mRegDateInfo.hideArrowImage();
			mUseRangeInfo.hideArrowImage();
			mNextExaminationInfo.hideArrowImage();
			mVehicleInsuranceInfo.hideArrowImage();
			mVehicleLicenceInfo.hideArrowImage();
			mRegCertificateInfo.hideArrowImage();
			mInvoiceInfo.hideArrowImage();
			mContactTimeInfo.hideArrowImage();
			
			mPrePriceInfo.getEditText().setEnabled(false);
			mMileageInfo.getEditText().setEnabled(false);
			mContactNameInfo.getEditText().setEnabled(false);
			mContactPhoneInfo.getEditText().setEnabled(false);
			mQQInfo.getEditText().setEnabled(false);
			mOwnerDesInfo.getEditText().setEnabled(false);
			
			mSubmitBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}
		// The photo row stays clickable in both modes; the mode is forwarded so
		// PhotoSelectionActivity can show the photos without editing.
		uploadImagesLayout.setOnClickListener(this);
	}
	
	/**
	 * Builds the option arrays from string resources; their order defines the stored codes, so
	 * reordering them would change the meaning of saved values.
	 */
	private void initData(){
		mColors = new String[]{getString(R.string.color_black),getString(R.string.color_white),getString(R.string.color_silver_gray),
				getString(R.string.color_red),getString(R.string.color_blue),getString(R.string.color_green),
				getString(R.string.color_yellow),getString(R.string.color_champagne),getString(R.string.color_purple),
				getString(R.string.color_other)};
		
		mIncludeStatus = new String[]{getString(R.string.not_include),getString(R.string.include)};
		mCertifiCateStatus = new String[]{getString(R.string.have),getString(R.string.reapply),getString(R.string.lose)};
		mContactTime = new String[]{getString(R.string.feel_free_to_contact),getString(R.string.working_days_to_contact),getString(R.string.evening_22_oclock_contact)};
	}
	
	/**
	 * Copies every field of mData into its row and then refreshes the image badge and the
	 * percentage. Calling setText on the price and mileage fields runs their watchers, which leave
	 * mIsChanged alone because the text matches the model.
	 */
	private void updateViews(){
		mBrandInfo.getContentTextView().setText(mData.getBrandName());
		mTransferFeeInfo.getContentTextView().setText(getTransferFeeStr(mData.getIncludeTransfer()));
		mPrePriceInfo.getEditText().setText(mData.getPrePrice());
		mMileageInfo.getEditText().setText(mData.getMileage());
		mCityInfo.getContentTextView().setText(mData.getCityName());
		mColorInfo.getContentTextView().setText(getColorStr(mData.getCarColor()));
		mContactNameInfo.getEditText().setText(mData.getOwner());
		mContactPhoneInfo.getEditText().setText(mData.getPhone());
		mRegDateInfo.getContentTextView().setText(mData.getRegDate());
		
		// Dates containing "1970" are replaced in the model itself by the out-of-date label, so a
		// later save or submit carries the label rather than the date.
		if(mData.getUseRange() != null && mData.getUseRange().contains("1970")){
			mData.setUseRange(getString(R.string.out_of_date));
		}
		if(mData.getAnnualExamination() != null && mData.getAnnualExamination().contains("1970")){
			mData.setAnnualExamination(getString(R.string.out_of_date));
		}
		if(mData.getVehicleInsurance() != null ){

			if(mData.getVehicleInsurance().contains("1970")){
				mData.setVehicleInsurance(getString(R.string.out_of_date));
			}
		}
		
		mUseRangeInfo.getContentTextView().setText(mData.getUseRange());
		mNextExaminationInfo.getContentTextView().setText(mData.getAnnualExamination());
		mVehicleInsuranceInfo.getContentTextView().setText(mData.getVehicleInsurance());
		mVehicleLicenceInfo.getContentTextView().setText(getCertificateStatusStr(mData.getVehicleLicense()));
		mRegCertificateInfo.getContentTextView().setText(getCertificateStatusStr(mData.getRegistrationCertificate()));
		mInvoiceInfo.getContentTextView().setText(getCertificateStatusStr(mData.getInvoice()));
		mContactTimeInfo.getContentTextView().setText(mData.getContactTime());
		mQQInfo.getEditText().setText(mData.getQQ());
		mOwnerDesInfo.getEditText().setText(mData.getOwnerDes());

		// Same badge logic as updateImagesCountTextView.
		int count = getImagesCount();
		if(count == 0){
			mUploadImagesTv.setVisibility(View.GONE);
		}else{
			mUploadImagesTv.setVisibility(View.VISIBLE);
			mUploadImagesTv.setText(count + "");
		}
		
		computeCompletion();
	}
	
	/**
	 * Adds 5 points each for 15 required items (75 in total), 3 each for contact time, QQ and
	 * description (9), and 4 per photo. Example: all fields filled and 4 photos give 75 + 9 + 16 =
	 * 100. A blank required field with 4 photos gives 95.
	 */
	private void computeCompletion(){
		int completion = 0;
		if(!TextUtils.isEmpty(mData.getBrandName())){
			completion+=5;	
		}
		
		
		// An out-of-range transfer code maps to null and therefore scores nothing.
		if(!TextUtils.isEmpty(getTransferFeeStr(mData.getIncludeTransfer()))){
			completion+=5;
			
		}
		
		
		
		
		if(!TextUtils.isEmpty(mData.getPrePrice())){
			completion+=5;
			
		}
		
		
		if(!TextUtils.isEmpty(mData.getMileage())){
			completion+=5;
			
		}
		
		if(!TextUtils.isEmpty(mData.getCityName())){
			completion+=5;
			
		}
		
		if(!TextUtils.isEmpty(getColorStr(mData.getCarColor()))){
			completion+=5;
			
		}
		
		if(!TextUtils.isEmpty(mData.getOwner())){
			completion+=5;
			
		}
		
		if(!TextUtils.isEmpty(mData.getPhone())){
			completion+=5;
			
		}
		
		
		if(!TextUtils.isEmpty(mData.getRegDate())){
			completion+=5;
			
		}
		
		if(!TextUtils.isEmpty(mData.getUseRange())){
			completion+=5;
			
		}
		
		if(!TextUtils.isEmpty(mData.getAnnualExamination())){
			completion+=5;			
		}
		
		if(!TextUtils.isEmpty(mData.getVehicleInsurance())){

			completion+=5;			
		}
		

		// Only status 1, the first certificate option, scores; the reapply (2) and lost (3)
		// statuses add nothing here, even though dataIsValid accepts them.
		if(mData.getVehicleLicense() == 1){
			completion+=5;			
		}
		
		if(mData.getRegistrationCertificate() == 1){

			completion+=5;			
		}
		
		if(mData.getInvoice() == 1){
			completion+=5;			
		}
		
		if(!TextUtils.isEmpty(mData.getContactTime())){
			completion+=3;			
		}
		
		if(!TextUtils.isEmpty(mData.getQQ())){
			completion+=3;			
		}
		
		if(!TextUtils.isEmpty(mData.getOwnerDes())){
			completion+=3;			
		}
		int count = getImagesCount();
		completion+=count*4;
		
		
		mDataCompletionTv.setText(completion+ "%");
	}
	
	/**
	 * Shows the photo count on the badge, or hides the badge when the count is 0.
	 */
	private void updateImagesCountTextView(){
		int count = getImagesCount();
		if(count == 0){
			mUploadImagesTv.setVisibility(View.GONE);
		}else{
			mUploadImagesTv.setVisibility(View.VISIBLE);
			mUploadImagesTv.setText(count + "");
		}
		
	}
	
	/**
	 * Photos are counted by the listing id, which is why clearAllViews keeps the id.
	 */
	private int getImagesCount(){
		return PhotoSelectionActivity.getCount(mData.getId());
	}
	
	
	/**
	 * Maps 0 to the not-included label and 1 to the included label; any other value gives null,
	 * which callers treat as unset.
	 */
	private String getTransferFeeStr(int include){
		String result = null;
		if(include >= 0 && include <= 1){
			result = mIncludeStatus[include];
		}
		
		return result;
	}
	
	
	
	
	
	/**
	 * Stored statuses run from 1 to 3 and the array from 0 to 2, so one is subtracted. Example: 2
	 * gives index 1, the reapply label; 0 or 4 gives null.
	 */
	private String getCertificateStatusStr(int status){
		String result = null;
		int temp = status - 1;
		if(temp >= 0  && temp<=2){
			result = mCertifiCateStatus[temp];
		}
		return result;
	}
	/**
	 * Valid colors are 0 to 9, matching the ten labels in mColors; anything else gives null.
	 */
	private String getColorStr(int color){
		String result = null;
		if(color >= 0  && color<=9){
			result = mColors[color];
		}
		return result;
	}
	
	/**
	 * Resets the form to an empty model with the same id and deletes that id's photo folder before
	 * refreshing the views.
	 */
	private void clearAllViews(){
		String id = mData.getId();
		mData = null;
		mData = new SellCarsModel();
		mData.setId(id);
		PhotoSelectionActivity.deleteFolder(mData.getId());
		updateViews();
		
		// 已有数据被清空才表示发生了更改
		if(mIsNewCreateInfo){
			mIsChanged = false;
		}else{
			mIsChanged = true;
		}
	}
	
	/**
	 * Opens a year-month picker for one of the four date rows; the tag chooses the picker type and
	 * the value preselected from mData. It is only called with those four tags from
	 * onClick(TextView,int).
	 */
	private void createAndShowDatePicker(final int tag){
		
		YearMonthPicker.PICKER_TYPE type = null;
		String defaultValue = "";
		switch(tag){
		case TAG_REG_DATE:   //初登日期
			type = YearMonthPicker.PICKER_TYPE.FIRST_REG;
			defaultValue = mData.getRegDate();
			break;
		case TAG_USE_RANGE:
			type = YearMonthPicker.PICKER_TYPE.VEHICLE_TAX;
			defaultValue = mData.getUseRange();
			break;
		case TAG_NEXT_EXAMINATION:
			type = YearMonthPicker.PICKER_TYPE.NEXT_CHECK;
			defaultValue = mData.getAnnualExamination();
			break;
		case TAG_VEHICLE_INSURANCE:
			type = YearMonthPicker.PICKER_TYPE.TRAFFIC_INS;
			defaultValue = mData.getVehicleInsurance();
			break;
		}

		final YearMonthPicker picker = new YearMonthPicker(this, type, defaultValue);
		picker.setOnConfirmButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String date = picker.getSelectDate();
				// The picker reports "-1" for the expired choice, which is shown and stored as the
				// out-of-date label.
				if (date.equals("-1")) {
					date=getString(R.string.out_of_date);
				}
				mIsChanged = true;
				switch (tag) {
				case TAG_REG_DATE:   //初登日期
					mRegDateInfo.getContentTextView().setText(date);
					mData.setRegDate(date);
					break;
				case TAG_USE_RANGE:
					
					mUseRangeInfo.getContentTextView().setText(date);
					mData.setUseRange(date);
					break;
				case TAG_NEXT_EXAMINATION:
					mNextExaminationInfo.getContentTextView().setText(date);
					mData.setAnnualExamination(date);
					break;
				case TAG_VEHICLE_INSURANCE:
					mVehicleInsuranceInfo.getContentTextView().setText(date);
					mData.setVehicleInsurance(date);
					break;
				}
				computeCompletion();
				picker.dismiss();
			}
		});
		picker.show();
	}
	
	/**
	 * Shows a list dialog with the labels for dataType; the tapped position is converted into the
	 * value stored for the row given by tag.
	 */
	private void createAndShowOptionDialog(final int dataType,final int tag){
		String[] strs = getStringArrayForType(dataType);
		
		final OptionDialog dialog = new OptionDialog(this, getString(R.string.please_choose), strs);
		
		dialog.setOptionsItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				mIsChanged = true;
				// Transfer fee and color store the position directly, certificates store position
				// + 1 to fit the 1-to-3 codes, and contact time stores the label text itself.
				switch(tag){
				case TAG_TRANSFER_FEE:
					mTransferFeeInfo.getContentTextView().setText(getTransferFeeStr(index));
					mData.setIncludeTransfer(index);
					break;
				case TAG_VEHICLE_LICENCE:
					mVehicleLicenceInfo.getContentTextView().setText(getCertificateStatusStr(index+1));
					mData.setVehicleLicense(index+1);
					break;
				case TAG_REGISTRATION_CERTIFICATE: //登记证书
					mRegCertificateInfo.getContentTextView().setText(getCertificateStatusStr(index+1));
					mData.setRegistrationCertificate(index+1);
					break;
				case TAG_INVOICE:  //发票 
					mInvoiceInfo.getContentTextView().setText(getCertificateStatusStr(index+1));
					mData.setInvoice(index+1);
					break;
				case TAG_CONTACT_TIME:  //联系时间
					mContactTimeInfo.getContentTextView().setText(mContactTime[index]);
					mData.setContactTime(mContactTime[index]);
					break;
				case TAG_COLOR:
					mColorInfo.getContentTextView().setText(getColorStr(index));
					mData.setCarColor(index);
					
				}
				
				computeCompletion();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Asks whether to keep the changes. Confirm stores mData as an uncommitted draft, using the
	 * front photo path as its icon when one exists, and returns RESULT_OK. Cancel finishes without
	 * saving and without setting a result.
	 */
	private void createExitDialog(){
		final TextDialog dialog = new TextDialog(this);

		dialog.showTitle(R.string.hint)
				.setContent(R.string.content_is_changed_whether_save)
				.showButton1(getString(R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (PhotoSelectionActivity
										.frontImageExists(mData.getId())) {
									mData.setIconUrl(PhotoSelectionActivity
											.getFrontImagePath(mData.getId()));
								}
								UncommittedCarTable.save(
										PublishCarActivity.this, mData);
								dialog.dismiss();
								PublishCarActivity.this.setResult(Activity.RESULT_OK);
								PublishCarActivity.this.finish();
							}
						})
				.showButton2(getString(R.string.cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								PublishCarActivity.this.finish();
							}
						});

		dialog.show();
	}
	
	/**
	 * Returns the label array for a DATA_TYPE_ value, or null for an unknown type.
	 */
	private String[] getStringArrayForType(int dataType){
		String[] result = null;
		switch(dataType){
		case DATA_TYPE_COLOR:
			result = mColors;
			break;
		case DATA_TYPE_TRANSFER_FEE:
			result = mIncludeStatus;
			break;
		case DATA_TYPE_CONTACT:
			result = mContactTime;
			break;
		case DATA_TYPE_CERTIFICATE:
			result = mCertifiCateStatus;
			break;
		}
		
		return result;
	}
	
	/**
	 * Validates the listing and, if it passes, shows a non-cancelable progress dialog and starts
	 * the upload on a new thread. Tag 1 passed to NetTask is the value onTaskRunSuccessful checks.
	 * The progress dialog stays up until a result callback dismisses it.
	 */
	private void submitData() {
		if (mIsDoubleClick) {
			return;
		}
		if (!dataIsValid()) {
			return;
		} else {
			mIsDoubleClick = true;
			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			PublishUsedCarNetEngine engine = new PublishUsedCarNetEngine(
					mData.clone());
			engine.setProgressListener(this);
			mSubmitTask = new NetTask(PublishCarActivity.this, engine,
					1);
			mSubmitTask.setListener(this);
			new Thread(mSubmitTask).start();
			mIsDoubleClick = false;
		}
	}
	
	/**
	 * Checks required items in form order and shows a toast for the first one missing, returning
	 * false. Contact time, QQ and description are optional. The phone must also pass the
	 * mobile-number check, and a front photo must exist for the listing id.
	 */
	private boolean dataIsValid() {
		boolean result = false;
		if (TextUtils.isEmpty(mData.getBrandName())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_brand, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(getTransferFeeStr(mData.getIncludeTransfer()))) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_transfer_fee, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getPrePrice())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_input_pre_price, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getMileage())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_input_mileage, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getCityName())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_city, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(getColorStr(mData.getCarColor()))) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_color, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getOwner())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_input_contact_name, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getPhone())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_input_contact_phone, Toast.LENGTH_LONG).show();
		} else if (!DataValidUtil.isValidMobilePhoneNo(mData.getPhone())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_input_valid_phone, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getRegDate())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_reg_date, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getUseRange())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_use_range, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getAnnualExamination())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_next_examination, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mData.getVehicleInsurance())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_vehicle_insurance, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(getCertificateStatusStr(mData.getVehicleLicense()))) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_vehicle_licence, Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(getCertificateStatusStr(mData.getRegistrationCertificate()))){
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_reg_certificate, Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(getCertificateStatusStr(mData.getInvoice()))){
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_invoice, Toast.LENGTH_LONG).show();
		} else if (!PhotoSelectionActivity.frontImageExists(mData.getId())) {
			Toast.makeText(PublishCarActivity.this, R.string.please_choose_image, Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		
		return result;
	}
	/**
	 * Finishes at once when nothing changed or the screen is read-only. A changed form with an
	 * empty brand row is also dropped without asking, so a draft is only offered when a brand has
	 * been chosen.
	 */
	private void onExit(){
		
		if(!mIsChanged || mIsEdit == false){
			finish();
		}else{
			if(TextUtils.isEmpty(mBrandInfo.getContentTextView().getText())){
				finish();
			}else{
				createExitDialog();
			}
		}
	}
	
	/**
	 * Routes clicks on the back area, the photo row, the submit button and the clear button.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_layout:
			onExit();
			break;
		case R.id.publish_car_upload_images_layout:
			Intent intent = new Intent(this, PhotoSelectionActivity.class);
			// The listing id tells PhotoSelectionActivity which photo folder to use.
			intent.putExtra("ID", mData.getId());
			intent.putExtra(KEY_IS_EDIT,mIsEdit);
			startActivityForResult(intent, REQUEST_CODE_PHOTO);
			break;
		case R.id.publish_car_submit_btn:
			submitData();
			break;
		case R.id.title_right_button:
			clearAllViews();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result type updates mData, its row and the percentage, then marks the form changed.
		switch(requestCode){
			case REQUEST_CODE_PHOTO:
				// Returning from photo selection always counts as a change, whatever the result
				// code.
				mIsChanged = true;
				updateImagesCountTextView();
				computeCompletion();
				break;
			case UsedCarChooseActivity.REQUEST_CODE:{//汽车选择界面返回
				SparseArray<String> resultInfo = UsedCarChooseActivity.getCarChooseResult(requestCode,resultCode,data);
				if(resultInfo != null){
					// The chooser result holds the brand id at key 0 and a "##"-separated name
					// path at key 1; for id "-2", keys 2 and 3 also hold the gearbox and output
					// volume.
					String brandId = resultInfo.get(0);
					String cascadeBrandName = resultInfo.get(1);
					String[] temp = cascadeBrandName.split("##");
					String brandName  = "";
					mData.setBrandId(brandId);
					if (brandId != null && brandId.equals("-2") ) {
						int gearbox = Integer.valueOf(resultInfo.get(2));
						String outputVolume = resultInfo
								.get(3);
						brandName = temp[0];
						mData.setGearbox(gearbox);
						mData.setOutputVolume(outputVolume);
					} else if (brandId != null) {
						// Uses the second and last path segments. Example: "A##B##C" becomes "B
						// C".
						brandName = temp[1]+" "+temp[temp.length-1];
					}
					
					mData.setBrandName(brandName);
					mBrandInfo.getContentTextView().setText(brandName);
					computeCompletion();
					mIsChanged = true;
				}
				break;
			} 
			case CityChooseActivity.REQUEST_CODE:{//城市选择返回
				String[] result = CityChooseActivity.getCityChooseResult(requestCode, resultCode, data);
				// The city result is used only when it has exactly two entries.
				if(result != null && result.length == 2){// 数组的第一个元素为城市名称
					mData.setCityName(result[0]);
					// 第二个元素为城市代码
					mData.setCityCode(result[1]);
					
					mCityInfo.getContentTextView().setText(result[0]);
					mIsChanged = true;
					//统计完成度
					computeCompletion();
					mIsChanged = true;
				}
				break;
			}

		}
	}

	/**
	 * Dispatches a row tap by its tag: brand and city open chooser activities, the four date rows
	 * open the picker, and the rest open option dialogs.
	 */
	@Override
	public void onClick(TextView tv, int tag) {
		switch(tag){
		case TAG_BRAND:
			UsedCarChooseActivity.startCarChoose(this,
					UsedCarChooseActivity.CHOOSE_TYPE_CAR);
			break;
		case TAG_TRANSFER_FEE:
			createAndShowOptionDialog(DATA_TYPE_TRANSFER_FEE,TAG_TRANSFER_FEE);
			break;
		case TAG_REG_DATE:   //初登日期
		case TAG_USE_RANGE:
		case TAG_NEXT_EXAMINATION:
		case TAG_VEHICLE_INSURANCE:
			createAndShowDatePicker(tag);
			break;
		case TAG_VEHICLE_LICENCE:
		case TAG_REGISTRATION_CERTIFICATE: //登记证书
		case TAG_INVOICE:  //发票 
			createAndShowOptionDialog(DATA_TYPE_CERTIFICATE,tag);
			break;
		case TAG_CONTACT_TIME:  //联系时间
			createAndShowOptionDialog(DATA_TYPE_CONTACT,TAG_CONTACT_TIME);
			break;
			
		case TAG_CITY:
			CityChooseActivity.startCityChoose(this, mData.getCityName(), CityChooseActivity.FROM_OTHRER);
			break;
			
		case TAG_COLOR:
			createAndShowOptionDialog(DATA_TYPE_COLOR,TAG_COLOR);
			break;
		}
		
		
	}

	/**
	 * Back is always consumed and sent through onExit, so the save-draft prompt also appears on
	 * the hardware back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Handles the upload reply for tag 1. A non-zero error code shows the server tip, or a generic
	 * message when the tip is empty, and keeps the form open for another try. Success renames the
	 * photo folder via renameFolder(newId, current id), deletes the draft if this listing was
	 * uncommitted, and finishes with RESULT_OK.
	 */
	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		if (tag == 1) {
			PublishUsedCarResultData resultData = (PublishUsedCarResultData) engine
					.getResultData();
			LogUtil.i(TAG, "resultCode=" + resultData.getErrorCode());
			LogUtil.i(TAG, "resulttip=" + resultData.getErrorTip());
			if (resultData.getErrorCode() != 0) { // 发布不成功
				if (TextUtils.isEmpty(resultData.getErrorTip())) {
					Toast.makeText(this, R.string.upload_false_please_try_again, Toast.LENGTH_LONG).
					show();
				} else {
					Toast.makeText(this, resultData.getErrorTip(),
							Toast.LENGTH_LONG).show();
				}
				// 取消进度框
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else {
				Toast.makeText(
						this,
						R.string.upload_success,
						Toast.LENGTH_LONG).show();
				String newId = resultData.getCarId();
				PhotoSelectionActivity.renameFolder(newId, mData.getId());
				if(mData.getStatus() == SellCarsModel.SellCarsStatus.UNCOMMITTED){
					// 删除之前保存的未提交数据
					UncommittedCarTable.deleteCarById(this, mData.getId());
				}
				
				// 数据已被更改，返回主界面后需要更新数据
				PublishCarActivity.this.setResult(Activity.RESULT_OK);
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				finish();
			}

		}

	}

	/**
	 * A failed upload only shows a retry message and closes the progress dialog; the form and
	 * mData stay as they are.
	 */
	@Override
	public void onTaskRunError(int tag) {
		Toast.makeText(this, R.string.upload_false_please_try_again, Toast.LENGTH_LONG).
		show();
		// 取消进度对话框
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onTaskRunCanceled(int tag) {
	}

	/**
	 * Forwards the upload percentage to the progress dialog while it exists.
	 */
	@Override
	public void onProgressUpload(int percent) {
		LogUtil.i(TAG, "percent = " + percent);
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(percent);
		}
	}

	/**
	 * Stores typed text for the contact name, phone, QQ and description rows. A null model value
	 * is first turned into "" so the equals check works, and identical text, such as the text set
	 * by updateViews, does not mark the form changed. The percentage is recomputed on every call.
	 */
	@Override
	public void afterTextChanged(int tag,String text) {
		switch(tag){
		case TAG_CONTACT_NAME:
			if(mData.getOwner() == null){
				mData.setOwner("");
			}
			if(!text.equals(mData.getOwner())){
				mIsChanged = true;
				mData.setOwner(text);
			}
			break;
		case TAG_CONTACT_PHONE:
			if(mData.getPhone() == null){
				mData.setPhone("");
			}
			if(!text.equals(mData.getPhone())){
				mIsChanged = true;
				mData.setPhone(text);
			}
			break;
		case TAG_QQ:
			if(mData.getQQ() == null){
				mData.setQQ("");
			}
			if(!text.equals(mData.getQQ())){
				mIsChanged = true;
				mData.setQQ(text);
			}
			break;
		case TAG_OWNER_DES:
			if(mData.getOwnerDes() == null){
				mData.setOwnerDes("");
			}
			if(!text.equals(mData.getOwnerDes())){
				mIsChanged = true;
				mData.setOwnerDes(text);
			}
			break;
		}
		
		computeCompletion();
		LogUtil.i(TAG, "alferTextChanged  text = " + text+" isChanged=" + mIsChanged);
		
	}
	
	
	
	
	/**
	 * Limits a numeric field to mIntegerLimit digits before the point and mDecimalLimit after it,
	 * removes a leading zero and adds one before a leading point. It then copies the result into
	 * the price or mileage of mData.
	 */
	public class NumberInputTextWatcher implements TextWatcher{
		private int mIntegerLimit;
		private int mDecimalLimit;
		private EditText mEditText;
		private int mTag;
		public NumberInputTextWatcher(int tag,EditText et,int integerLimit,int decimalLimit){
			mIntegerLimit = integerLimit;
			mDecimalLimit = decimalLimit;
			mEditText = et;
			mTag = tag;
			
		}
		/**
		 * Each fix rewrites the field and returns. setText runs this watcher again on the new
		 * text, so one fix is applied per pass and only the final text reaches the model.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if(mEditText != null){
				String text = s.toString();
				
				int length = text.length();
				if(length > 0){
					int pointIndex = text.indexOf(".");
					// Input starting with a point gets a "0" prefix. Example with 2 decimals: "."
					// becomes "0.", and ".123" becomes "0.12".
					if(pointIndex == 0){
						if(length == 1){
							mEditText.setText("0"+text);
							mEditText.setSelection(mEditText.length());
							return;
						}else{
							String decimalStr = text.substring(pointIndex+1);
							if(decimalStr.length() > mDecimalLimit){
								mEditText.setText("0"+text.substring(0, pointIndex+1+mDecimalLimit));
								mEditText.setSelection(mEditText.length());
								return;
							}else{
								mEditText.setText("0"+text);
								mEditText.setSelection(mEditText.length());
								return;
							}
						}
					}else if(pointIndex > 0){
						String integerStr = text.substring(0,pointIndex);
						String decimalStr = text.substring(pointIndex+1);
						// Example with price limits 4 and 2: "05.1" becomes "5.1", "12345.6"
						// becomes "1234.6", and "12.345" becomes "12.34".
						if(integerStr.startsWith("0") && integerStr.length() > 1){
							mEditText.setText(text.subSequence(1, text.length()));
							mEditText.setSelection(mEditText.length());
							return;
						}else if(integerStr.length() > mIntegerLimit){
							mEditText.setText(integerStr.substring(0,mIntegerLimit)+text.substring(pointIndex));
							mEditText.setSelection(mEditText.length());
							return;
						}else if(decimalStr.length() > mDecimalLimit){
							mEditText.setText(text.substring(0, pointIndex+1) + decimalStr.substring(0,mDecimalLimit));
							mEditText.setSelection(mEditText.length());
							return;
						}
					}else{
						
						
						// With no point, "05" becomes "5" and, for price, "12345" becomes "1234".
						if(text.startsWith("0") && text.length() > 1){
							mEditText.setText(text.subSequence(1, text.length()));
							mEditText.setSelection(mEditText.length());
							return;
						}else if(text.length() > mIntegerLimit){
							mEditText.setText(text.substring(0,mIntegerLimit));
							mEditText.setSelection(mEditText.length());
							return;
						}
					}
				}
				
				// Reached only when no fix was needed, so the current field text is final. Unlike
				// afterTextChanged(int,String), this path does not recompute the percentage; price
				// and mileage are counted at the next recompute.
				text = mEditText.getText().toString();
				LogUtil.i("numberinput", "text="+text);
				switch(mTag){
				
				case TAG_PRE_PRICE:
					if(mData.getPrePrice() == null){
						mData.setPrePrice("");
					}
					if(!text.equals(mData.getPrePrice())){
						mIsChanged = true;
						mData.setPrePrice(text);
					}
					break;
				case TAG_MILEAGE:
					if(mData.getMileage() == null){
						mData.setMileage("");
					}
					if(!text.equals(mData.getMileage())){
						mIsChanged = true;
						mData.setMileage(text);
					}
					break;
					
				}
			}
			
		}

		/**
		 * Required by TextWatcher; all the work happens in afterTextChanged.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
			
		}

		/**
		 * Required by TextWatcher; left empty for the same reason.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			
			
		}
		
	}


}
