/*
 * Shows one image file, named by the "path" extra, in a zoomable view, with a back button that
 * closes and a delete button that removes the file and then closes.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.scaleimageview.GestureImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;

public class ImageViewActivity extends Activity implements View.OnClickListener {
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view_layout);
		initTitle();
		GestureImageView imageview = (GestureImageView) findViewById(R.id.image_view_image);
		Intent intent = getIntent();
		// The extras bundle must be present; a null path just leaves the view empty.
		mPath = intent.getExtras().getString("path");
		// The file is decoded at full size with no sampling. This collection and the
		// OutOfMemoryError catch below mean a too-large image leaves the view empty instead of
		// ending the activity.
		System.gc();
		if (mPath != null) {
			try {
				FileInputStream fis = new FileInputStream(mPath);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				// A file that does not decode yields null and is not shown.
				if (bitmap != null) {
					imageview.setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.image);
		Button bt = (Button) findViewById(R.id.title_left_layout);
		bt.setText(R.string.back);
		bt.setOnClickListener(this);
		bt = (Button) findViewById(R.id.title_right_button);
		bt.setText(R.string.delete);
		bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			finish();
			break;
		case R.id.title_right_button:
			// The file is deleted only if it exists, and the screen closes either way.
			File f = new File(mPath);
			if (f.exists()) {
				f.delete();
			}
			finish();
			break;
		}
	}
}
