/*
 * Shows a captcha image with a text field, a title and two configurable buttons. The image can be
 * set directly or fetched from a URL on a background thread, and the decoded bitmap is posted back
 * through a Handler bound to the main looper so the ImageView is only touched on the UI thread.
 * The setters return the dialog so calls can be chained. Five D-pad keys are swallowed before they
 * reach the dialog's views.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.NetTools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CaptchaDialog extends Dialog {
    private ImageView mCaptchaImageView = null;
    private EditText mEditTextView = null;
    private Button mLeftBtn = null;
    private Button mRightBtn = null;
    private TextView mTitleTv = null;
    /**
     * Bound to the context's main looper in the constructor, so everything posted to it runs on
     * the UI thread.
     */
    private Handler mHandler;

    public CaptchaDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.captcha_code_dialog);
        initViews();
        mHandler = new Handler(context.getMainLooper());
    }

    private void initViews() {
        mTitleTv = (TextView) findViewById(R.id.title_text);
        mCaptchaImageView = (ImageView) findViewById(R.id.captcha_image);
        mEditTextView = (EditText) findViewById(R.id.captcha_edit);
        mLeftBtn = (Button) findViewById(R.id.captcha_dialog_left_btn);
        mRightBtn = (Button) findViewById(R.id.captcha_dialog_right_btn);
    }

    /**
     * Must run on the UI thread; a null bitmap clears the image.
     */
    public CaptchaDialog setCaptchaImage(Bitmap bitmap) {
        mCaptchaImageView.setImageBitmap(bitmap);
        return this;
    }
    
    /**
     * Returns at once; the image appears later, once the download and decode finish on a new
     * thread. If the fetch fails, null is posted and the image is cleared.
     */
    public CaptchaDialog setCaptchaImage(final String url) {
        new Thread() {
        	public void run() {
        		final Bitmap mapBitmap = getBitmapFromNet(url);
        		mHandler.post(new CaptchaRunnable(CaptchaDialog.this, mapBitmap));
        	}
        }.start();
        return this;
    }
    
    /**
     * Carries the result back to the UI thread. Because mBitmap is declared as a Bitmap, the call
     * resolves to the Bitmap overload, not the URL one, so nothing is fetched again.
     */
    private static class CaptchaRunnable implements Runnable {
    	private CaptchaDialog mDlg;
    	private Bitmap mBitmap;
    	public CaptchaRunnable(CaptchaDialog dlg, Bitmap b) {
    		mDlg = dlg;
    		mBitmap = b;
    	}
    	
		@Override
		public void run() {
			mDlg.setCaptchaImage(mBitmap);
		}
    }
    
    /**
     * 从网络获取位图
     * @param resUrl
     *            网络图片地址
     */
    private Bitmap getBitmapFromNet(String resUrl) {
    	// Returns null for a null URL or on any exception, such as a bad URL, a timeout or an I/O
    	// error, after printing the stack trace.
    	Bitmap bitmap = null;
    	if (resUrl != null) {
    		try {
				URL url = new URL(resUrl);
				HttpURLConnection conn = null;
				// When NetTools.isCmwap reports true for this context, the connection comes from
				// NetTools.getCmwapConnect instead of being opened straight from the URL.
				if(NetTools.isCmwap(getContext())) {
					conn = NetTools.getCmwapConnect(resUrl);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				// Connect and read limits are 30000 ms each (30 seconds), so a stalled server ends
				// in an exception and a null bitmap instead of hanging the thread.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				NetTools.setCommonHttpHeader(conn);
				
				InputStream is = conn.getInputStream();
				bitmap = decodeCache(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        return bitmap;
    }
    
    /**
     * Catches OutOfMemoryError as well as exceptions, so an oversized image gives null and does
     * not kill the worker thread.
     */
    private Bitmap decodeCache(InputStream is) {
        Bitmap bitmap = null;
        Options ops = new Options();
        try {
            bitmap = BitmapFactory.decodeStream(is, null, ops);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        }
        return bitmap;
    }

    public CaptchaDialog showLeftButton(String text, View.OnClickListener l) {
        // A null or empty text keeps the layout's label, and a null listener keeps the current
        // one, so either part can be changed alone.
        if (text != null && !"".equals(text)) {
            mLeftBtn.setText(text);
        }
        if (l != null) {
            mLeftBtn.setOnClickListener(l);
        }
        return this;
    }

    public CaptchaDialog showRightButton(String text, View.OnClickListener l) {
        if (text != null && !"".equals(text)) {
            mRightBtn.setText(text);
        }
        if (l != null) {
            mRightBtn.setOnClickListener(l);
        }
        return this;
    }

    public String getInputWords() {
        return mEditTextView.getText().toString();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void setTitle(CharSequence title) {
    	mTitleTv.setText(title);
    }
}
