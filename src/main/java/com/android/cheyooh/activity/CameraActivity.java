/*
 * Full-screen camera screen that previews the rear camera on a 4:3 SurfaceView, takes a photo and
 * returns it to the caller as a file Uri. onCreate sizes the surface and registers an
 * accelerometer listener. surfaceCreated opens and starts the camera and surfaceDestroyed releases
 * it, so mCamera is null whenever no surface exists. A take click shows a blocking progress
 * dialog, autofocuses, then takes the picture; the picture callback shrinks, scales and maybe
 * rotates the image, keeps the JPEG in mOutStream and swaps the buttons to use/restart. A use
 * click writes mOutStream to a new numbered file and finishes with RESULT_OK.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 向本应用提供一个获取摄像头的途径
 * 
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private final static String TAG = CameraActivity.class.getName();

	// 文件名前缀标识
	private final static String FILE_PREFIX = "CYH_IMG_";

	// 感应器
	private Sensor mSensor = null;
	private SensorEventListener mListener = null;
	// 要切检感应器是否有作用
	public boolean mNoRotate = false;

	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private Button mTake;
	private Button mBack;

	private Button mUse;
	private Button mRestart;
	private TextView mStatus;
	private ImageView mSnapshot;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the last compressed JPEG. Each capture replaces it, and the use button reads it,
	 * treating null as no photo taken yet.
	 */
	private ByteArrayOutputStream mOutStream;

	private SensorManager mSensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_layout);
		mSurfaceView = (SurfaceView) findViewById(R.id.camera_layout_preview);
		mSnapshot = (ImageView) findViewById(R.id.camera_layout_snapshot);
		initSensor();
		initControllers();
		// Registers this activity as the surface callback, so the camera is opened in
		// surfaceCreated rather than in onCreate.
		initSurfaceView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is swallowed so it cannot interrupt teardown.
			mSensorManager.unregisterListener(mListener);
		} catch (Exception e) {
		}
	}

	/**
	 * 注册感应器对应的方法接口
	 */
	private void initSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mListener = new MySensor(this);
		mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void initControllers() {
		mTake = (Button) findViewById(R.id.camera_layout_take_pic);
		mBack = (Button) findViewById(R.id.camera_layout_cancel);
		mUse = (Button) findViewById(R.id.camera_layout_use);
		mRestart = (Button) findViewById(R.id.camera_layout_restart);
		mStatus = (TextView) findViewById(R.id.camera_layout_status);
		mTake.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mUse.setOnClickListener(this);
		mRestart.setOnClickListener(this);

		// Only the take and cancel buttons start visible; use, restart, status and snapshot appear
		// after a capture.
		mUse.setVisibility(View.INVISIBLE);
		mRestart.setVisibility(View.INVISIBLE);
		mStatus.setVisibility(View.INVISIBLE);
		mSnapshot.setVisibility(View.GONE);
	}

	private void getCameraParams(Camera c) {
	}

	private void initSurfaceView() {
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 初始化SurfaceView尺寸
		Display display = getWindowManager().getDefaultDisplay();
		// All of this uses integer division. On a 1280x720 landscape screen 320 >= 240 picks the
		// first branch, giving 960x720 (4:3 at full height).
		int dw = display.getWidth();
		int dh = display.getHeight();
		int w, h;

		// 无论如何取4:3
		if (dw / 4 >= dh / 3) {
			w = dh * 4 / 3;
			h = dh;
		} else {
			if (dw >= dh) {
				w = dw;
				h = dw * 3 / 4;
			} else {
				// Portrait screens get a 3:4 surface. For 720x1280 the test 320 < 240 fails, so
				// the width rules and the result is 720x960. For 900x1000 the test 250 < 300
				// holds, giving 750x1000.
				if (dh / 4 < dw / 3) {
					// 正常
					w = dh * 3 / 4;
					h = dh;
				} else {
					// 如果显示屏小于预览屏，以宽度为准
					w = dw;
					h = dw * 4 / 3;
				}
			}

		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		mSurfaceView.setLayoutParams(lp);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Surface 尺寸发生变化的时候
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 获取后置摄像头
		mCamera = Camera.open();
		getCameraParams(mCamera);
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			// On failure the camera is released and mCamera left null, so later take and restart
			// clicks do nothing. The startPreview call below then throws, and its catch absorbs
			// that.
			mCamera.release();
			mCamera = null;
			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}

		// 开启预览
		try {
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_layout_take_pic:
			if (mCamera == null) {
				break;
			}
			// The dialog cannot be cancelled by the user and stays up until onPictureTaken cancels
			// it.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(this.getString(R.string.processing));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// 对焦完成后拍照
			mCamera.autoFocus(mAFCallback);
			break;
		case R.id.camera_layout_use:
			// 使用并返回
			if (mOutStream != null) {
				byte[] buffer = mOutStream.toByteArray();
				// Tries CYH_IMG_1.jpg, CYH_IMG_2.jpg and so on in Config.ROOT_DIR until a name is
				// free, so an existing file of that name is not overwritten.
				int index = 1;
				File file = new File(Config.ROOT_DIR, FILE_PREFIX + index + ".jpg");
				while (file.exists()) {
					file = new File(Config.ROOT_DIR, FILE_PREFIX + ++index + ".jpg");
				}

				try {
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(buffer);
					fos.flush();
					fos.close();
				} catch (Exception ex) {
					// On a write error the activity stays open so the user can take the photo
					// again.
					Toast.makeText(this, "使用失败，请重新拍照", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
					return;
				}

				// 向Intent返回
				Intent intent = new Intent();
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else {
				Toast.makeText(this, "使用失败，请重新拍照", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.camera_layout_restart:
			if (mCamera == null) {
				break;
			}
			// The camera stops previewing after takePicture, so preview must be restarted here.
			// mOutStream is kept until the next capture replaces it.
			mCamera.startPreview();
			mRestart.setVisibility(View.INVISIBLE);
			mTake.setVisibility(View.VISIBLE);
			mUse.setVisibility(View.INVISIBLE);
			mStatus.setVisibility(View.INVISIBLE);
			mSnapshot.setVisibility(View.INVISIBLE);
			break;
		case R.id.camera_layout_cancel:
			// 放弃返回
			this.finish();
			break;
		default:
			break;
		}
	}

	private Camera.AutoFocusCallback mAFCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The picture is taken whether or not focusing succeeded; the success flag is not
			// checked.
			mCamera.takePicture(null, null, mPicCallback);
		}
	};

	private Camera.PictureCallback mPicCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			mTake.setVisibility(View.INVISIBLE);
			mRestart.setVisibility(View.VISIBLE);
			mUse.setVisibility(View.VISIBLE);
			boolean rotate = !mNoRotate;

			// 不为太大分辨率的照片增加机器的负担
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// Only the header is decoded first, to learn the width without allocating pixels.
			int inSampleSize = options.outWidth;

			options = new BitmapFactory.Options();
			// The sample size is width/1024 with integer division. A 3264-wide photo gives 3,
			// while anything under 2048 wide gives 0 or 1, both of which decode at full size.
			options.inSampleSize = inSampleSize / 1024;
			Bitmap orgBmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			Matrix matrix = new Matrix();
			// Scales to exactly 800x600 whatever the source aspect. With rotation the result is
			// 600x800.
			matrix.setScale(800f / orgBmp.getWidth(), 600f / orgBmp.getHeight());
			if (rotate) {
				matrix.postRotate(90);
				LogUtil.d(TAG, "rotate when capture");
			}

			Bitmap desBmp = Bitmap.createBitmap(orgBmp, 0, 0, orgBmp.getWidth(), orgBmp.getHeight(), matrix, false);

			// The full-size decode is freed at once, since only desBmp is used afterwards.
			orgBmp.recycle();
			orgBmp = null;
			System.gc();

			mOutStream = new ByteArrayOutputStream();
			// JPEG at quality 80; these bytes are what the use button saves.
			desBmp.compress(Bitmap.CompressFormat.JPEG, 80, mOutStream);

			String status = "照片大小：" + convertFileSize(mOutStream.size()) + "  照片尺寸：" + desBmp.getWidth() + "×"
					+ desBmp.getHeight();
			mStatus.setText(status);
			mStatus.setVisibility(View.VISIBLE);
			mSnapshot.setVisibility(View.VISIBLE);
			// The snapshot shows the JPEG decoded back from mOutStream, so it displays the
			// compressed result rather than desBmp.
			mSnapshot.setImageBitmap(BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size()));

			// Ends the dialog opened by the take click.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	};

	/**
	 * Truncates to whole units: 1536 gives 1KB, and 2500000 gives 2MB.
	 */
	private static String convertFileSize(long len) {
		if (len < 1024)
			return len + "B";
		if (len < 1024 * 1024)
			return (len / 1024) + "KB";
		return (len / (1024 * 1024)) + "MB";
	}

}
