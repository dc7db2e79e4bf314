/*
 * Records microphone audio into the file path passed in the launching intent, with start and stop
 * buttons and a chronometer showing elapsed time. Three flags track the session: mIsRecording
 * while the recorder runs, mIsRecorded once a recording has started, and mFileIsSave once the
 * title bar's save action succeeds. Leaving through the back key or the title back button asks for
 * confirmation whenever audio is recording, or recorded but unsaved. Confirming returns RESULT_OK,
 * while cancelling deletes the file and returns RESULT_CANCELED. The static helpers start the
 * activity for a result from a Fragment or an Activity.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class RecordAudioActivity extends Activity implements
		View.OnClickListener,TitleBarLayout.TitleBarListener {
	private static final String TAG = "RecordAudioActivity";
	// 路径
	private String mFilePath = "";
	// 是否正在录音
	private boolean mIsRecording = false;
	private boolean mFileIsSave = false;
	/**
	 * Set only after a recorder actually started and never cleared, so it means some recording
	 * took place during this activity's life.
	 */
	private boolean mIsRecorded = false;

	// UI信息
	private Button mStopBtn;
	private Button mStartBtn;
	private Chronometer mChronometer;
	/**
	 * Null whenever no recording is in progress; stopRecording checks this before stopping.
	 */
	private MediaRecorder mMediaRecorder;
	private TitleBarLayout mTitleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.record_layout);

		initData();

		initTitle();
		
		initViews();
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

	@Override
	protected void onDestroy() {
		// Stops and releases the recorder if the activity is destroyed mid-recording.
		if (mIsRecording) {
			stopRecording();
		}
		super.onDestroy();
	}
	
	private void initData() {
		Intent intent = getIntent();
		// Requires the filePath extra; both static launch helpers put it in the intent's extras
		// bundle.
		mFilePath = intent.getExtras().getString("filePath");
	}

	private void initTitle() {
		// 使用自定义标题栏
		mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.record_audio);
		// Action id 1 is the save action that the listener below checks for.
		mTitleLayout.addTextAction(getString(R.string.save), 1);
		mTitleLayout.setActionListener(new TitleBarLayout.ActionListener() {
			
			@Override
			public void onActionPerformed(int id) {
				if (id == 1) {
					// Saving while recording stops first so the recorder finishes the file before
					// the result is returned; with nothing ever recorded the activity stays open
					// and only shows a hint.
					if (mIsRecording) {
						stopRecording();
						mFileIsSave = true;
						Toast.makeText(RecordAudioActivity.this, R.string.save_ok, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else if(!mIsRecorded) {
						Toast.makeText(RecordAudioActivity.this, R.string.you_dont_record_anything_audio, Toast.LENGTH_LONG).show();
					} else {
						mFileIsSave = true;
						Toast.makeText(RecordAudioActivity.this, R.string.save_ok, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		});
	}
	
	private void initViews() {
		mStopBtn = (Button) findViewById(R.id.record_layout_stop_button);
		mStartBtn = (Button) findViewById(R.id.record_layout_start_button);
		mChronometer = (Chronometer) findViewById(R.id.record_layout_time);
		mStartBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_layout_stop_button:
			stopRecording();
			mStartBtn.setVisibility(View.VISIBLE);
			mStopBtn.setVisibility(View.GONE);
			break;
		case R.id.record_layout_start_button:
			startRecording();
			mStartBtn.setVisibility(View.GONE);
			mStopBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void startRecording() {
		// Set before prepare, so the failure path below must reset it, as the catch block does.
		mIsRecording = true;

		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// MediaRecorder requires the output file and encoder to be set after the output format and
		// before prepare.
		mMediaRecorder.setOutputFile(mFilePath);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

		try {
			mMediaRecorder.prepare();
		} catch (IOException e) {
			LogUtil.e(TAG, "prepare() failed");
			mMediaRecorder.release();
			mMediaRecorder = null;
			mIsRecording = false;
			return;
		}

		// Recording starts only when prepare() succeeded.
		mMediaRecorder.start();

		// The chronometer restarts from zero at each start.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();

		mIsRecorded = true;
	}

	private void stopRecording() {
		// With no active recorder, as after a failed prepare or a second stop, this only clears
		// mIsRecording.
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mChronometer.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		mIsRecording = false;
	}

	/**
	 * The confirm button keeps the file and returns RESULT_OK, stopping the recorder first if
	 * needed; the cancel button deletes the file at mFilePath and returns RESULT_CANCELED.
	 */
	private void onGoback(int StringId) {
		final TextDialog dlg = new TextDialog(this);

		dlg.setContent(StringId)
				.showTitle(R.string.tip)
				.showButton1(getString(R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();
								if (mIsRecording) {
									stopRecording();
								}

								setResult(RESULT_OK);
								finish();
							}
						})
				.showButton2(getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();

								// 删除本地文件
								File file = new File(mFilePath);
								if (file.exists()) {
									file.delete();
								}

								setResult(RESULT_CANCELED);
								finish();
							}
						}).show();
	}

	/**
	 * The Context only builds the intent; the result is delivered to the fragment's
	 * onActivityResult.
	 */
	public static void startRecordAudioActForResult(Context c,
			Fragment fragment, String filePath, int requstCode) {

		Intent intent = new Intent(c, RecordAudioActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		intent.putExtras(bundle);

		fragment.startActivityForResult(intent, requstCode);
	}
	
	/**
	 * c must be an Activity, since it is cast to one to start for a result.
	 */
	public static void startRecordAudioActForResult(Context c,
			String filePath, int requstCode) {

		Intent intent = new Intent(c, RecordAudioActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		intent.putExtras(bundle);

		((Activity) c).startActivityForResult(intent, requstCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed by returning true and follows the same decision as the title
		// bar's back button; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsRecording) {
				onGoback(R.string.you_have_audio_is_recording);
			} else if (!mFileIsSave && mIsRecorded) {
				onGoback(R.string.you_audio_not_save);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onBackClick() {
		if (mIsRecording) {
			onGoback(R.string.you_have_audio_is_recording);
		} else if (!mFileIsSave && mIsRecorded) {
			onGoback(R.string.you_audio_not_save);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onNaviItemClick(int position) {
		
	}
	
}
