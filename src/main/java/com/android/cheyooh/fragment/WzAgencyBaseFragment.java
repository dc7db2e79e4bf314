package com.android.cheyooh.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.cheyooh.activity.WzAgencyMainActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.dialog.CustomProgressDialog;

/**
 * One step of the violation agency flow (pick violations, confirm the order, pay, the result),
 * shown by WzAgencyMainActivity. Subclasses name their layout and set up their views in
 * onActivityCreated from mFragmentView.
 */
public abstract class WzAgencyBaseFragment extends Fragment implements View.OnClickListener {

    protected FragmentActivity mActivity;
    protected View mFragmentView;

    private ProgressDialog mProgressDialog;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity; replaceFragment also casts it to
        // WzAgencyMainActivity and throws ClassCastException under any other host.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * A step shown again (the previous step of the next one) keeps its view and what it shows; it
     * only leaves its old parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment instance; attachToRoot is false because the fragment manager
        // adds the returned view to the container itself.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(getLayoutId(), container, false);
        } else if (mFragmentView.getParent() != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
        return mFragmentView;
    }

    /** Shows another step through the host, which also moves its step bar. */
    protected void replaceFragment(WzAgencyBaseFragment fragment) {
        ((WzAgencyMainActivity) mActivity).replaceFragment(fragment);
    }

    /** Whether back may leave this step at once; only the pay step says so after a canceled payment. */
    public boolean isHasShowCancelPayDialog() {
        return false;
    }

    /** Shows a waiting dialog until closeProgressDlg. */
    protected void createProgressDialog() {
        // A dialog already showing is closed first, so at most one is open and closeProgressDlg
        // always reaches it.
        closeProgressDlg();
        mProgressDialog = CustomProgressDialog.showProgress(mActivity, null,
                getString(R.string.loading_wait), false, true);
    }

    protected void closeProgressDlg() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so a second call does nothing.
            mProgressDialog = null;
        }
    }
}
