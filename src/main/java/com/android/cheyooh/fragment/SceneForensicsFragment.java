/*
 * Shows and edits the scene part of an accident record held by the host EditRecordActivity: the
 * record time, a scene text field kept in step with the record, and a grid of media files from the
 * record's directory. Buttons start a location lookup that fills the scene text with an address,
 * the camera for photos or videos, or an audio recorder. Each capture aims at the record directory
 * and comes back through onActivityResult, which refreshes the grid. A captured video is moved
 * into that directory on a worker thread while a progress dialog shows, and the dialog is closed
 * through the handler. Tapping a grid item opens the file in an external viewer chosen by its
 * extension, and onAttach must run before onCreateView because the views are built from the
 * attached activity's record.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.android.cheyooh.Models.AccidentRecordData;
import com.android.cheyooh.activity.EditRecordActivity;
import com.android.cheyooh.activity.RecordAudioActivity;
import com.android.cheyooh.adapter.ImageGridAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AutoLocation;
import com.android.cheyooh.util.DateTimeTools;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.MediaUtils;
import com.android.cheyooh.view.ImageGridView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class SceneForensicsFragment extends Fragment implements AutoLocation.AutoLocationListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = "SceneForensicsFragment";



    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; only the
     * video code gets its own handling there.
     */
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    public static final int REQUEST_CODE_CAPTURE_VIDEO = 2;
    public static final int REQUEST_CODE_RECORD_SOUND = 3;

    private ImageGridView mImageGridView;
    private EditText mEditTextScene;
    private ImageGridAdapter mAdapter;
    /**
     * Set in onAttach by casting the host, so a host that is not an EditRecordActivity fails there
     * with ClassCastException.
     */
    private EditRecordActivity mActivity;
    private AccidentRecordData mData;
    /**
     * Directory of the current record: new photo and audio files are created in it, captured
     * videos are moved into it, and the grid adapter is built on it.
     */
    private String mRecordDir;
    /**
     * Shared by the location wait dialog and the video processing dialog; each call to
     * autoPosition or showProgressDialog replaces the earlier reference.
     */
    private ProgressDialog mProgressDlg;
    /**
     * Writes each edit of the scene field back into the record, including addresses filled in by
     * onFinish, so the record holds what the field shows.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.d(TAG, "afterTextChanged");
            if (s != null) {
                mData.setScene(s.toString());
            }
        }
    };
    /**
     * Static handler bound to the looper of the thread that first initialises this class; the
     * video worker posts its dialog and adapter updates through it.
     */
    private static Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the fragment container are not
        // applied to the root view.
        View view = inflater.inflate(R.layout.scene_forensics_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        // Reads the record from the attached activity, so mActivity must already have been set by
        // onAttach.
        mData = mActivity.getAccidentRecordData();
        TextView time = (TextView) root.findViewById(R.id.scene_evidence_page_layout_time);
        mRecordDir = mActivity.getAccidentRecordData().getRecordDataPath();
        time.setText(DateTimeTools.formatDateTime("yyyy-MM-dd HH:mm:ss", mData.getTime()));
        View obtainLocation = root.findViewById(R.id.scene_evidence_page_layout_auto_position);
        obtainLocation.setOnClickListener(this);

        mEditTextScene = (EditText) root.findViewById(R.id.scene_evidence_page_layout_scene);
        String temp = mData.getScene();
        // A null scene leaves the field empty; the watcher is added after setText so filling in
        // the saved text does not write it back.
        if (temp != null) mEditTextScene.setText(temp);
        mEditTextScene.addTextChangedListener(mTextWatcher);

        View photo = root.findViewById(R.id.scene_evidence_page_layout_photo);
        photo.setOnClickListener(this);

        View video = root.findViewById(R.id.scene_evidence_page_layout_video);
        video.setOnClickListener(this);

        View audio = root.findViewById(R.id.scene_evidence_page_layout_audio);
        audio.setOnClickListener(this);

        mImageGridView = (ImageGridView) root.findViewById(R.id.scene_evidence_page_layout_image_grid);
        mImageGridView.setOnItemClickListener(this);
        // The adapter lists the record directory and hands out file paths by position, which
        // onItemClick reads back.
        mAdapter = new ImageGridAdapter(mActivity, mRecordDir);
        mImageGridView.setAdapter(mAdapter);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (EditRecordActivity) activity;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scene_evidence_page_layout_auto_position:
                autoPosition();
                break;

            case R.id.scene_evidence_page_layout_photo:
                captureImage();
                break;

            case R.id.scene_evidence_page_layout_video:
                captureVideo();
                break;

            case R.id.scene_evidence_page_layout_audio:
                recordAudio();
                break;

            default:
                break;
        }
    }

    /**
     * Starts a location request with this fragment as listener and shows a cancellable wait
     * dialog; cancelling it stops the request, and otherwise onFinish closes it.
     */
    private void autoPosition() {
        final AutoLocation location = new AutoLocation(mActivity, this);
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(getResources().getString(R.string.getting_position_wait));
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                location.stop();
            }
        });
        mProgressDlg.show();
        // The dialog is shown before the request starts, so it exists by the time onFinish cancels
        // it.
        location.startLocation();
    }

    /**
     * Asks the camera app to write the photo to a new file in the record directory; if that file
     * location cannot be prepared, a toast reports it and no camera is started.
     */
    private void captureImage() {
        Uri capturedFileUri = null;
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            capturedFileUri = MediaUtils.getOutputMediaFileUri(mRecordDir, MediaUtils.MEDIA_TYPE_IMAGE);
        } catch (IOException e) {
            String message = mActivity.getResources().getString(R.string.failed_to_create_dir);
            Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        capture.putExtra(MediaStore.EXTRA_OUTPUT, capturedFileUri);
        startActivityForResult(capture, REQUEST_CODE_CAPTURE_IMAGE);
    }

    private void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high quality; no output path is given, so the camera picks the
        // location and returns a content URI that onActivityResult resolves and moves.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_VIDEO);
    }

    /**
     * Creates the target audio file path in the record directory and hands it, with this fragment
     * and the request code, to RecordAudioActivity; on IOException only the stack trace is
     * printed.
     */
    private void recordAudio() {
        File audioFile = null;
        try {
            audioFile = MediaUtils.getOutputMediaFile(mRecordDir, MediaUtils.MEDIA_TYPE_AUDIO);

            RecordAudioActivity.startRecordAudioActForResult(mActivity, this,
                    audioFile.getAbsolutePath(), REQUEST_CODE_RECORD_SOUND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are file path strings, and the cast relies on that.
        String filePath = (String) mAdapter.getItem(position);
        LogUtil.d(TAG, "onItemClick filePath:" + filePath);
        openFile(filePath);
    }

    /**
     * Lower-cases src in the US locale and returns true if it ends with any entry of regs, e.g.
     * "Clip.MP4" becomes "clip.mp4" and matches "mp4"; the entries are compared as they are, so
     * they must be lower case to match.
     */
    private boolean StringEndsMatchArray(String src, String[] regs) {
        src = src.toLowerCase(Locale.US);
        for (String reg : regs) {
            if (src.endsWith(reg)) return true;
        }
        return false;
    }

    private void openVideoFile(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(fileName));
        intent.setDataAndType(uri, "video/*");
        mActivity.startActivity(intent);
    }

    private void openAudioFile(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(fileName));
        intent.setDataAndType(uri, "audio/*");
        mActivity.startActivity(intent);
    }

    private void openImageFile(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(fileName));
        intent.setDataAndType(uri, "image/*");
        mActivity.startActivity(intent);
    }

    /**
     * Returns at once for a null path or one that is not an existing regular file. Extension lists
     * are tried audio first, then video, then image, so an extension in more than one list opens
     * as the earlier type; a file matching none is ignored.
     */
    private void openFile(String fileName) {
        if (fileName == null) return;
        File file = new File(fileName);
        if (!file.isFile()) return;
        Resources resources = mActivity.getResources();
        if (StringEndsMatchArray(fileName, resources.getStringArray(R.array.file_extentions_audio))) {
            openAudioFile(fileName);
        } else if (StringEndsMatchArray(fileName, resources.getStringArray(R.array.file_extentions_video))) {
            openVideoFile(fileName);
        } else if (StringEndsMatchArray(fileName, resources.getStringArray(R.array.file_extentions_image))) {
            openImageFile(fileName);
        }
    }

    //************************************   AutoLocation   ****************************************//
    @Override
    public void onFinish(AMapLocation location, int errorCode) {
        // Called when a lookup ends: the wait dialog is closed in every case, and only error code
        // 0 puts the address in the scene field, from where the text watcher copies it into the
        // record.
        LogUtil.d(TAG, "finish");
        mProgressDlg.cancel();
        if (errorCode == 0) {
            mEditTextScene.setText(location.getAddress());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled; every such result notifies the adapter at once, so new photo
        // and audio files show, while a video is first moved on the worker thread and the grid is
        // notified again afterwards.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_VIDEO) {
                showProgressDialog(getResources().getString(R.string.processing));
                new Thread() {
                    @Override
                    public void run() {
                        // The query runs off the main thread; the DATA column of the returned row
                        // gives the file path of the recorded video.
                        Uri uriVideo = data.getData();
                        Cursor cursor = mActivity.getContentResolver().query(uriVideo, null, null, null, null);
                        try {
                            if (cursor.moveToNext()) {
                                String src = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                LogUtil.d(TAG, "onActivityResult src:" + src);
                                String dest = mActivity.getAccidentRecordData().getRecordDataPath();
                                moveVideo(src, dest);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Asks the media scanner to rescan a fixed subfolder of the public Movies
                        // directory once the move has been tried.
                        scanSdCardMediaFile(mActivity.getApplicationContext());

                        // Dialog and adapter calls are posted through the handler because views
                        // may only be changed from the UI thread.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                closeProgressDialog();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Public hook that makes the grid reload its contents from the adapter.
     */
    public void refreshImageGrid() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Static so it needs only a context; null MIME types and a null callback mean the scan runs
     * with types taken from the file names and reports nothing back.
     */
    public static void scanSdCardMediaFile(Context context) {
        String[] paths = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() + "/事故现场"};
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    /**
     * Moves src into directory dest under the same name, e.g. /a/v.mp4 with dest /r/rec becomes
     * /r/rec/v.mp4; File.renameTo returns false when the move fails, for example across file
     * systems.
     */
    private boolean moveVideo(String src, String dest) {
        File srcFile = new File(src);
        File destFile = new File(dest);
        return srcFile.renameTo(new File(destFile, srcFile.getName()));
    }

    /**
     * Builds a new dialog each time and stores it in mProgressDlg; cancelling it clears the field
     * so a later closeProgressDialog does nothing.
     */
    private void showProgressDialog(String msg) {
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(msg);
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mProgressDlg = null;

            }
        });
        mProgressDlg.show();
    }

    /**
     * The null and isShowing checks leave a dialog already cancelled or closed alone.
     */
    private void closeProgressDialog() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
    }
}
