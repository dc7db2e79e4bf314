package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.dialog.OptionDialog;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 1.There are 4 ImageViews that can be selected by user to take an image.<br>
 * 2.The ImageViews are set clickable, and after clicking, would popup a dialog for user to select taking a photo or select from gallery<br>
 * 3.After the image is selected from gallery or taken by camera, it is cropped to an image sized <code>PIXEL_WIDTH</code> and <code>PIXEL_HEIGHT</code><br>
 * 4.Then user could long click the ImageView which has a shown image on, user would be asked whether to delete the photo or not<br>
 * 5.If user confirms to delete, then the photo would be deleted from <code>mDirectory</code> and the ImageView set to the default image<br>
 */
public class PhotoSelectionActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Shows four car photo slots backed by files in a per-car folder; each slot's file name is its
	 * ImageView content description.
	 */
	private final static String TAG = PhotoSelectionActivity.class.getSimpleName();

	public static final String EXTRA_KEY_EDIT = "isEdit";
	public static final String EXTRA_KEY_ID = "ID";
	
	/**
	 * These three codes drive the capture or gallery, then crop, then compress chain in
	 * onActivityResult.
	 */
	private final static int REQUEST_CODE_PHOTO = 10000;
	private final static int REQUEST_CODE_CAPTURE = 10001;
	private final static int REQUEST_CODE_CROP_IMAGE = 10002;
	
	/**
	 * 552 by 414 is a 4:3 ratio; used both as crop aspect and as output size.
	 */
	private final static int PIXEL_WIDTH = 552;
	private final static int PIXEL_HEIGHT = 414;
	
	private List<Bitmap> mBmpList;
	
	private boolean mIsEdit = true;
	
	/**
	 * The ImageView that show the cropped image.<br>
	 * This ImageView is set when a ImageView is clicked on.<br>
	 * For example, user clicked the "front image", then this variable will be set as the "front image".
	 */
	private int mSelectedImageViewId;
	
	/**
	 * @see {@link #popupOptions(String)}
	 */
	private String mImageFilename;
	
	private String mDirectory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and views are set up before super.onCreate here.
		LogUtil.d(TAG, "onCreate thread:" + Thread.currentThread().getName());
		if (savedInstanceState != null) {
			mImageFilename = savedInstanceState.getString("imageFilename");
			mSelectedImageViewId = savedInstanceState.getInt("selectedImageViewId");
		}
		setContentView(R.layout.photo_selection_activity_layout);
		getData();
		initViews();
		super.onCreate(savedInstanceState);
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFilename", mImageFilename);
		outState.putInt("selectedImageViewId", mSelectedImageViewId);
	}

	private void getData() {
		Intent it = getIntent();
		String folder = it.getStringExtra(EXTRA_KEY_ID);
		mIsEdit = it.getBooleanExtra(EXTRA_KEY_EDIT, true);
		// With no ID extra, photos go to a shared "000000" folder.
		if (folder == null) {
			folder = "000000";
		}
		mDirectory = Config.CAR_IMG_DIR + File.separator + folder + File.separator;
		File file = new File(mDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	private void initViews() {
		initTitle();
		initImageViews();
		Button confirmBtn = (Button) findViewById(R.id.photo_selection_activity_layout_confirm);
		if (mIsEdit) {
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setOnClickListener(this);
		} else {
			confirmBtn.setVisibility(View.GONE);
		}
	}
	
	private void initTitle() {
		Button leftButton = (Button) findViewById(R.id.title_left_layout);
		leftButton.setText(R.string.back);
		leftButton.setOnClickListener(this);
		Button rightButton = (Button) findViewById(R.id.title_right_button);
		rightButton.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.photo_selection);
	}

	private void setEnableClickListener(ImageView iv, boolean isEnable) {
		if (isEnable) {
			iv.setOnClickListener(this);
		} else {
			iv.setOnClickListener(null);
		}
	}
	
	/**
	 * If the image exists, then display it, otherwise, display the default image.<br>
	 * If the image exists, also set {@link View.OnLongClickListener} to the ImageView, which <code>ImageView.setOnLongClickListener(OnLongClickListener listener)</code>
	 */
	private void initImageViews() {
		AsyncImageLoader loader = AsyncImageLoader.getInstance(this);
		ImageView img;
		img = (ImageView) findViewById(R.id.photo_selection_activity_layout_img_front);
		setEnableClickListener(img, mIsEdit);
		// The front slot always gets the loader call with its default drawable and never a
		// long-click listener, so it cannot be deleted this way; the other slots are only loaded
		// when their file exists.
		loader.displayImage(mDirectory + img.getContentDescription(), img, R.drawable.car_front, false);
		
		img = (ImageView) findViewById(R.id.photo_selection_activity_layout_img_front_45_degree);
		setEnableClickListener(img, mIsEdit);
		File file = new File(mDirectory + img.getContentDescription());
		if (file.exists()) {
			img.setOnLongClickListener(this);
			loader.displayImage(mDirectory + img.getContentDescription(), img, R.drawable.car_front_45_degree, false);
		}
		
		img = (ImageView) findViewById(R.id.photo_selection_activity_layout_img_engine_compartment);
		setEnableClickListener(img, mIsEdit);
		file = new File(mDirectory + img.getContentDescription());
		if (file.exists()) {
			img.setOnLongClickListener(this);
			loader.displayImage(mDirectory + img.getContentDescription(), img, R.drawable.engine_compartment, false);
		}
		
		img = (ImageView) findViewById(R.id.photo_selection_activity_layout_img_side);
		setEnableClickListener(img, mIsEdit);
		file = new File(mDirectory + img.getContentDescription());
		if (file.exists()) {
			img.setOnLongClickListener(this);
			loader.displayImage(mDirectory + img.getContentDescription(), img, R.drawable.car_side, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mBmpList != null) {
			for (Bitmap bmp : mBmpList) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			mBmpList = null;
		}
		super.onDestroy();
	}
	
	/**
	 * <ol>
	 * <li>REQUEST_CODE_PHOTO:Choose from image gallery, after image chosen, then crop with REQUEST_CODE_CROP_IMAGE</li>
	 * <li>REQUEST_CODE_CAPTURE:Take a photo, after photo taken, then crop with REQUEST_CODE_CROP_IMAGE</li>
	 * <li>REQUEST_CODE_CROP_IMAGE:This is the action after the photo is cropped, it will:</li>
	 * <p>firstly:delete the temporary captured file</p>
	 * <p>secondly:have the cropped picture compressed to JPEG photo, with quality 80%</p>
	 * <p>thirdly:set the bitmap to corresponding ImageView</p>
	 * <p>add the bitmap to a list, for recycle the bitmap to release memory</p>
	 * </ol>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "onActivityResult thread:" + Thread.currentThread().getName());
		// A cancelled capture, pick or crop ends the chain here and leaves the slot unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch(requestCode) {
		case REQUEST_CODE_PHOTO:
			if (data != null) {
				Uri uri = data.getData();
				LogUtil.d(TAG, "gallery image uri:" + uri.toString());
				String path = getRealPathFromURI(uri);
				LogUtil.d(TAG, "image real path:" + path);
				cropImageUri(path, mImageFilename, REQUEST_CODE_CROP_IMAGE);
			}
			break;
		case REQUEST_CODE_CAPTURE:
			LogUtil.d(TAG, "onActivityResult REQUEST_CODE_CAPTURE mImageFilename:" + mImageFilename);
			// The camera wrote to the ".jpg" temp path set in getCaptureIntent; it is cropped into
			// the slot's own file name.
			cropImageUri(getTmpFilename(), mImageFilename, REQUEST_CODE_CROP_IMAGE);
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// Deleting the temp file here also runs after a gallery crop, when no temp file was
			// written.
			File file = new File(getTmpFilename());
			file.delete();
			// The crop output is rewritten in place as JPEG; a false result means both attempts
			// ran out of memory.
			if (compressBitmap(mImageFilename)) {
				setImage(mImageFilename);
			} else {
				Toast.makeText(this, R.string.oom, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}	
	
	/**
	 * @return {@link #mImageFilename} concat ".jpg"
	 * @see {@link #popupOptions(String)}
	 */
	private String getTmpFilename() {
		// Example: ".../p0.jpg" gives the temp name ".../p0.jpg.jpg", so the camera never
		// overwrites the slot's file.
		return mImageFilename + ".jpg";
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_left_layout:
			finish();
			break;
		case R.id.photo_selection_activity_layout_img_front:
		case R.id.photo_selection_activity_layout_img_front_45_degree:
		case R.id.photo_selection_activity_layout_img_engine_compartment:
		case R.id.photo_selection_activity_layout_img_side:
			mSelectedImageViewId = v.getId();
			// Records which slot to update once the result chain finishes.
			popupOptions(new StringBuilder(v.getContentDescription()).toString());
			break;
		case R.id.photo_selection_activity_layout_confirm:
			// Confirm is allowed only when the front image "p0.jpg" exists in the folder named by
			// the ID extra, or in the shared "000000" folder when there is none.
			String id = getIntent().getStringExtra(EXTRA_KEY_ID);
			if (id == null) {
				id = "000000";
			}
			if (frontImageExists(id)) {
				complete();
			} else {
				Toast.makeText(this, R.string.please_choose_image,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void complete() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * When the photo is cropped and compressed, it would return to this method to set the cropped image to the image view
	 */
	private void setImage(String path) {
		Bitmap bitmap = decodeAsBitmap(path);
		ImageView imageView = (ImageView) findViewById(mSelectedImageViewId);
		imageView.setOnLongClickListener(this);
		imageView.setImageBitmap(bitmap);
		if (mBmpList == null) {
			mBmpList = new ArrayList<Bitmap>();
		}
		// Kept so onDestroy can recycle every bitmap set on a slot.
		mBmpList.add(bitmap);
	}
	
	/**
	 * <ol>
	 * <li>It would have two options, one from gallery, one from camera</li>
	 * <li>{@link #mImageFilename} is the <code>PhotoSelectionActivity#cropImageUri(String, String, int)</code> target file path</li>
	 * <li>After an option is selected, it starts an intent for result</li>
	 * </ol> 
	 * @param filename The filename has extension
	 */
	private void popupOptions(String filename) {
		// Stored in a field because the dialog callback and the later activity results both need
		// it.
		mImageFilename = mDirectory + filename;
		LogUtil.d(TAG, "mImageFilename:" + mImageFilename);
		final OptionDialog dlg = new OptionDialog(this, getString(R.string.selection_car_photo_dlg_title), getResources().getStringArray(R.array.photo_selection_option_array));
		dlg.setOptionsItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d(TAG, "onItemClick mImageFilename:" + mImageFilename);
				Intent it;
				switch(position) {
				case 0://capture
					it = getCaptureIntent(getTmpFilename());
					startActivityForResult(it, REQUEST_CODE_CAPTURE);
					break;
				case 1://gallery
					it = getPhotoPickIntent();
					startActivityForResult(it, REQUEST_CODE_PHOTO);
					break;
				}
				dlg.dismiss();
			}
			
		});
		dlg.show();
	}
	
	private Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
	
	private Intent getCaptureIntent(String filename) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filename)));
		return intent;
	}
	
	private void cropImageUri(String inPath, String outPath, int requestCode) {
		Uri inUri = Uri.fromFile(new File(inPath));
		LogUtil.d(TAG, "cropImageUri inUri:" + inUri.toString());
		Uri outUri = Uri.fromFile(new File(outPath));
		LogUtil.d(TAG, "cropImageUri outUri:" + outUri.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", PIXEL_WIDTH);
		intent.putExtra("aspectY", PIXEL_HEIGHT);
		intent.putExtra("outputX", PIXEL_WIDTH);
		intent.putExtra("outputY", PIXEL_HEIGHT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		// With return-data false the crop result is read from outUri, not from the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	
	private String getRealPathFromURI(Uri mUri) {
		String returnStr;
		// file URIs carry the path directly; other URIs are looked up through the MediaStore DATA
		// column.
		if ("file".equals(mUri.getScheme())) {
			returnStr = mUri.getPath();
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = getContentResolver().query(mUri, proj,
					null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			returnStr = actualimagecursor
					.getString(actual_image_column_index);
		}
		return returnStr;
	}
	
	/**
	 * decode file by Bitmap Factory
	 * 
	 * @param filepath absolute file path to be decoded 
	 * @return decoded Bitmap image
	 */
	private Bitmap decodeAsBitmap(String filepath) {
		Bitmap bitmap = null;
		InputStream fis = null;
		try {
			fis = new FileInputStream(filepath);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * @see {@link #createCompressedBitmap(String)}
	 */
	private boolean compressBitmap(String filePath) {
		// the desired value of result, set below
		boolean ret = false;
		try {
			createCompressedBitmap(filePath);
			ret = true;
		} catch (OutOfMemoryError e) {
			// The retry calls createCompressedBitmap again the same way as the first try; these
			// options are not passed to it.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			try {
				createCompressedBitmap(filePath);
				ret = true;
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
			}

		}
		return ret;
	}
	
	/**
	 * <ol>
	 * <li>declare temp file & original file to compress image size</li>
	 * <li>decode the original file by BitmapFactory</li>
	 * <li>get compressed stream by the decoded bitmap</li>
	 * <li>delete original file, and rename temp file to original file name</li>
	 * <li>recycle the bitmap(in case OOM)</li>
	 * </ol>
	 */
	private void createCompressedBitmap(String filePath) {
			/*
			 * compress original image while picked
			 */
			Bitmap bitmap = null;
			// declare temp file
			File tmpfile = new File(filePath + ".tmp");
			// declare original file
			File file = new File(filePath);
			try {
				
				@SuppressWarnings("resource")
				FileInputStream in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				// get compressed stream
				@SuppressWarnings("resource")
				FileOutputStream fos = new FileOutputStream(tmpfile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				fos.close();
				// delete original file
				file.delete();
				// rename temp file to original file name
				tmpfile.renameTo(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Recycled at once because only the file matters here; setImage decodes it again.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
	}

	@Override
	public boolean onLongClick(View v) {
		// Deletes the file built from the view's content description, matching the name used when
		// it was saved.
		String filename = mDirectory + v.getContentDescription();
		showConfirmDlg((ImageView) v, filename);
		return true;
	}
	
	private void showConfirmDlg(final ImageView imageView, final String filename) {
		final TextDialog dlg = new TextDialog(this);
		dlg.showTitle(R.string.tip).setContent(getString(R.string.delete_file_tip)).showButton1(getResources().getString(R.string.confirm), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete(filename);
				setDefalutImage(imageView);
				dlg.dismiss();
			}
		}).showButton2(getResources().getString(R.string.cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		}).show();
	}
	
	private void delete(String filename) {
		LogUtil.d(TAG, "delete file:" + filename);
		File file = new File(filename);
		file.delete();
	}
	
	/**
	 * Restores the slot's default drawable and removes its long-click listener.
	 */
	private void setDefalutImage(ImageView v) {
		switch(v.getId()) {
		case R.id.photo_selection_activity_layout_img_front:
			v.setImageResource(R.drawable.car_front);
			break;
		case R.id.photo_selection_activity_layout_img_front_45_degree:
			v.setImageResource(R.drawable.car_front_45_degree);
			break;
		case R.id.photo_selection_activity_layout_img_engine_compartment:
			v.setImageResource(R.drawable.engine_compartment);
			break;
		case R.id.photo_selection_activity_layout_img_side:
			v.setImageResource(R.drawable.car_side);
			break;
		}
		v.setOnLongClickListener(null);
	}
	
	/**
	 * Renames a whole car photo folder; returns File.renameTo's result, false if it failed.
	 */
	public static boolean renameFolder(String newFolder, String oldFolder) {
		String newPath = Config.CAR_IMG_DIR + File.separator + newFolder;
		String oldPath = Config.CAR_IMG_DIR + File.separator + oldFolder;
		File newFile = new File(newPath);
		File oldFile = new File(oldPath);
		return oldFile.renameTo(newFile);
	}
	
	/**
	 * Delete image files in the folder, and remove the folder
	 * @param folder folder name
	 * @return delete result
	 */
	public static boolean deleteFolder(String folder) {
		final File fileFolder = new File(Config.CAR_IMG_DIR + File.separator + folder);
		// Returns false when the folder is missing; files are deleted one level deep before the
		// folder.
		if (!fileFolder.exists()) {
			return false;
		}
		final File files[] = fileFolder.listFiles();
		for (File file : files) {
			file.delete();
		}
		return fileFolder.delete();
	}
	
	/**
	 * get photo numbers in the folder
	 * @param folder photo folder
	 * @return photo numbers of the folder
	 */
	public static int getCount(String folder) {
		// Counts every entry in the folder, including any leftover temp files.
		final File fileFolder = new File(Config.CAR_IMG_DIR + File.separator + folder);
		if (!fileFolder.exists()) {
			return 0;
		}
		final File files[] = fileFolder.listFiles();
		return files.length;
	}
	
	public static boolean frontImageExists(String folder) {
		final File file = new File(getFrontImagePath(folder));
		return file.exists();
	}
	
	public static String getFrontImagePath(String folder) {
		return Config.CAR_IMG_DIR + File.separator + folder + File.separator + "p0.jpg";
	}
	
}
