package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Screen for taking the front and back photos of one document, either a vrc or a policy; results
 * go back to the caller as modify flags, not as images.
 */
public class CarImageActivity extends Activity {
	private static final String TAG = "CarImageActivity";
	public static final int REQUEST_CODE = 102;// request code to this activity
	static final int TYPE_VRC = 0;// vrc type
	static final int TYPE_POLICY_COLON = 1;// policy type
	private int mPhotoType = TYPE_VRC;// vrc or policy
	private String mFrontPath = "";// front resource image path
	private String mBackPath = "";// back resource image path
	/**
	 * Camera output lands in these temp files first, then the crop step writes the final image to
	 * mFrontPath or mBackPath; onDestroy deletes both temp files.
	 */
	private String mTempFrontPath = Config.CAR_IMG_DIR + File.separator + "tempFront.jpg";// temp front path
	private String mTempBackPath = Config.CAR_IMG_DIR + File.separator + "tempBack.jpg";// temp back path
	/**
	 * 0 until a crop of that side returns RESULT_OK, then 1; it is never reset to 0 while this
	 * activity lives.
	 */
	private int mFrontModify = 0;// whether modify front image
	private int mBackModify = 0;// whether modify back image
	// request codes to start activities for camera and crop
	private static final int FRONT_CAMERA_CODE = 110;// request code for take front image
	private static final int BACK_CAMERA_CODE = 120; // request code for take back image
	private static final int FRONT_CROP_CODE = 130;// request code for cut front image
	private static final int BACK_CROP_CODE = 140;// request code for cut back image
	private Button mLeftTitleBtn = null;// back button
	private Button mRightTitleBtn = null;// hidden
	private TextView mTitle = null;// car vrc or policy
	private View mFrontImageLayout = null;// front image tip and tap resource
	private TextView mFrontTip = null;// front photo tip
	private ImageView mFrontImageView = null;// front resource image
	private View mBackImageLayout = null;// back image tip and tap resource
	private TextView mBackTip = null;// back photo tip
	private ImageView mBackImageView = null;// back resource image
	/**
	 * Used both as crop aspect ratio and output size, so 552 by 414 gives a 4:3 frame at exactly
	 * that pixel size.
	 */
	private int mCropWidth = 552;// crop image width 
	private int mCropHeight = 414;// crop image height 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_image_layout);
		
		getDataFromIntent();
		initTitle();
		initViews();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// clear image cache
		AsyncImageLoader.getInstance(this).clearCache();
		showFrontData();
		showBackData();
		
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clear image cache
		AsyncImageLoader.getInstance(this).clearCache();
		// delete temp image file
		File tempFrontFile = new File(mTempFrontPath);
		File tempBackFile = new File(mTempBackPath);
		if(tempFrontFile.exists()) {
			tempFrontFile.delete();
		}
		
		if(tempBackFile.exists()) {
			tempBackFile.delete();
		}
	}
	
	/**
	 * set front resource image to views
	 */
	private void showFrontData() {
		// A missing file shows the tap-to-shoot layout instead of the image; an empty path never
		// names an existing file here.
		File fileFront = new File(mFrontPath);
		if(fileFront.exists()) {
			mFrontImageLayout.setVisibility(View.GONE);
			mFrontImageView.setVisibility(View.VISIBLE);
			AsyncImageLoader.getInstance(this).displayImage(mFrontPath, mFrontImageView, R.drawable.transparent, false);
		} else {
			mFrontImageLayout.setVisibility(View.VISIBLE);
			mFrontImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * set back resource image to views
	 */
	private void showBackData() {
		File fileBack = new File(mBackPath);
		if(fileBack.exists()) {
			mBackImageLayout.setVisibility(View.GONE);
			mBackImageView.setVisibility(View.VISIBLE);
			AsyncImageLoader.getInstance(this).displayImage(mBackPath, mBackImageView, R.drawable.transparent, false);
		} else {
			mBackImageLayout.setVisibility(View.VISIBLE);
			mBackImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * initialize views and set listeners
	 */
	private void initViews() {
		mFrontImageLayout = findViewById(R.id.car_image_front_layout);
		mFrontImageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a file, so the result intent carries no image data and
				// onActivityResult only checks the result code.
				Uri uri = Uri.fromFile(new File(mTempFrontPath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, FRONT_CAMERA_CODE);
			}
		});
		mFrontTip = (TextView)findViewById(R.id.car_iamge_front_text);
		Resources resources = getResources();
		String tip = "";
		if(mPhotoType == TYPE_VRC) {
			tip = resources.getString(R.string.take_photo) + resources.getString(R.string.car_vrc) + resources.getString(R.string.photo_front);
		} else {
			tip = resources.getString(R.string.take_photo) + resources.getString(R.string.car_policy) + resources.getString(R.string.photo_front);
		}
		mFrontTip.setText(tip);
		
		mFrontImageView = (ImageView)findViewById(R.id.car_image_front_res_image);
		mFrontImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer opens on the final path, not the temp file.
				Intent intent = new Intent(CarImageActivity.this, ImageViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", mFrontPath);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		mBackImageLayout = findViewById(R.id.car_image_back_layout);
		mBackImageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(new File(mTempBackPath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, BACK_CAMERA_CODE);
			}
		});
		mBackTip = (TextView)findViewById(R.id.car_iamge_back_text);
		if(mPhotoType == TYPE_VRC) {
			tip = resources.getString(R.string.take_photo) + resources.getString(R.string.car_vrc) + resources.getString(R.string.phote_back);
		} else {
			tip = resources.getString(R.string.take_photo) + resources.getString(R.string.car_policy) + resources.getString(R.string.phote_back);
		}
		mBackTip.setText(tip);
		
		mBackImageView = (ImageView)findViewById(R.id.car_image_back_res_image);
		mBackImageView.setOnClickListener(new OnClickListener() {
						
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarImageActivity.this, ImageViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", mBackPath);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * initialize title bar
	 */
	private void initTitle() {
		mTitle = (TextView)findViewById(R.id.title_text);
		if(mPhotoType == TYPE_VRC) {
    		mTitle.setText(R.string.car_vrc);
    	} else {
    		mTitle.setText(R.string.car_policy);
    	}
		mLeftTitleBtn = (Button)findViewById(R.id.title_left_layout);
		mLeftTitleBtn.setText(R.string.back);
		mLeftTitleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishOnResult();
			}
		});
		mRightTitleBtn = (Button)findViewById(R.id.title_right_button);
		mRightTitleBtn.setVisibility(View.GONE);
	}
	
	/**
	 * read intent data from calling activity
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras must be present, since getExtras() returning null would throw here; a missing
		// "type" reads as 0, which is TYPE_VRC.
		mPhotoType = bundle.getInt("type");
		mFrontPath = bundle.getString("frontPath");
		mBackPath = bundle.getString("backPath");
	}
	
	/**
	 * a simple method for start the activity
	 * @param context calling context 
	 * @param type photo type(TYPE_VRC,TYPE_POLICY_COLON)
	 * @param frontPath front resource image path
	 * @param backPath back resource image path
	 */
	public static void startCarImageActivity(Context context, int type, String frontPath, String backPath) {
		// The context must be an Activity, as it is cast for startActivityForResult; the caller
		// then reads the reply with getImageResult.
		Intent intent = new Intent(context, CarImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("frontPath", frontPath);
		bundle.putString("backPath", backPath);
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, REQUEST_CODE);
	}
	
	/**
	 * finish activity and return intent data to calling activity
	 */
	private void finishOnResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Keys here must match those read in getImageResult.
		bundle.putInt("type", mPhotoType);
		bundle.putInt("frontModify", mFrontModify);
		bundle.putInt("backModify", mBackModify);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back is routed through finishOnResult so the caller still gets RESULT_OK with the modify
		// flags; other keys return false and so are not passed on to the default handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finishOnResult();
			isHandled = true;
		}
		return isHandled;
	}
	
	/**
	 * a simple method for get the intent data from calling activity
	 * @param requestCode calling request code
	 * @param resultCode calling result code
	 * @param data intent data from calling activity
	 * @return result data: int[0] photo type(TYPE_VRC, TYPE_POLICY_COLON)
	 *                      int[1] front image modify
	 * 						int[2] back image modify
	 */
	public static int[] getImageResult(int requestCode, int resultCode, Intent data) {
		// Returns null unless the result is OK, the code is REQUEST_CODE and extras exist; callers
		// must check for null.
		int[] result = null;
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if(bundle == null) {
				LogUtil.w(TAG, "bundle is null");
			} else {
				int type = bundle.getInt("type");
				int frontModify = bundle.getInt("frontModify");
				int backModify = bundle.getInt("backModify");
				result = new int[]{type, frontModify, backModify};
			}
		} else {
			LogUtil.w(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		}
		
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo and crop run as two steps: a successful camera shot starts the crop, and only a
		// successful crop sets the modify flag. A cancelled crop leaves the flag unchanged.
		if(requestCode == FRONT_CAMERA_CODE && resultCode == Activity.RESULT_OK) {
			// cut the image from camera file to original image file
			startActivityCropImageUri(mTempFrontPath, mFrontPath, FRONT_CROP_CODE);
		} else if(requestCode == BACK_CAMERA_CODE && resultCode == Activity.RESULT_OK) {
			// cut the image from camera file to original image file
			startActivityCropImageUri(mTempBackPath, mBackPath, BACK_CROP_CODE);
		} else if(requestCode == FRONT_CROP_CODE && resultCode == Activity.RESULT_OK) {
			// cut front image ok
			mFrontModify = 1;
		} else if(requestCode == BACK_CROP_CODE && resultCode == Activity.RESULT_OK) {
			// cut back image ok
			mBackModify = 1;
		}
		
	}
	
	/**
	 * a simple method for cutting a image to a new path image
	 * @param srcPath image path
	 * @param descPath new path of image
	 * @param requestCode request code
	 */
	public void startActivityCropImageUri(String srcPath, String descPath, int requestCode) {
		Uri srcUri = Uri.fromFile(new File(srcPath));
		Uri descUri = Uri.fromFile(new File(descPath));
		// This crop action is not part of the public SDK, so devices without a matching handler
		// will fail to start it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", mCropWidth);
		intent.putExtra("aspectY", mCropHeight);
		intent.putExtra("outputX", mCropWidth);
		intent.putExtra("outputY", mCropHeight);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, descUri);
		// With return-data false the crop tool writes only to EXTRA_OUTPUT, so no bitmap rides
		// back in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
}
