/*
 * Drives a wait, error or empty overlay found inside a host view. The constructor looks up the
 * overlay and its progress bar, text and image once, and the show and hide methods then toggle
 * their visibility. showErrorView swaps the spinner for a tappable image. Tapping it puts the
 * overlay back into a loading state and calls the reload delegate, so the caller's reload should
 * end with another call to hideLoadingView, showErrorView or showEmptyView.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.NetTools;

/**
 * 车上网等待界面
 */
public class LoadingView {

    // 父视图
    private View mView;

    // 等待页面
    private View mWaitView;

    private ProgressBar mWaitPgb;

    private TextView mWaitTv;

    /**
     * Called directly from the retry click handler without a null check, so it must be non-null
     * whenever showErrorView is used.
     */
    private IReloadDataDelegate reloadDataDelegate;

    private ImageView imageView;

    private Context mContext;

    public LoadingView(Context context, View view,
            IReloadDataDelegate reloadDataDelegate) {
        this.mView = view;
        this.mContext = context;
        this.reloadDataDelegate = reloadDataDelegate;
        // Views are resolved once here, so the host view must already contain the wait layout when
        // this object is built.
        initView();
    }

    /**
     * 初始化等待页面View
     */
    private void initView() {
        mWaitView = this.mView.findViewById(R.id.wait_view_layout);
        mWaitPgb = (ProgressBar) this.mView
                .findViewById(R.id.wait_view_layout_progress_bar);
        mWaitTv = (TextView) this.mView
                .findViewById(R.id.wait_view_layout_textview);
        // The image is searched inside the wait layout itself, while the other three are searched
        // from the host view.
        imageView = (ImageView) mWaitView
                .findViewById(R.id.wait_view_layout_button);
    }

    /**
     * 显示等待界面
     */
    public void showLoadingView() {
        // Only the container is toggled; the spinner, text and image keep whatever state the last
        // show call left.
        mWaitView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏等待界面
     */
    public void hideLoadingView() {
        mWaitView.setVisibility(View.GONE);
    }

    public void showEmptyView(final String tipString, final int tipIcon) {
        mWaitView.setVisibility(View.VISIBLE);
        mWaitPgb.setVisibility(View.GONE);
        mWaitTv.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(tipIcon);
        // Clearing the listener makes the icon inert, so an empty state cannot fire a reload left
        // over from an earlier error.
        imageView.setOnClickListener(null);
        mWaitTv.setText(tipString);
    }

    /**
     * 出错界面
     */
    public void showErrorView(String tipString, int tipIcon) {
        // An empty tip is replaced by a message chosen by connectivity: with no network it is the
        // retry-network string, otherwise a generic refresh failure.
        if (TextUtils.isEmpty(tipString)) {
            if (!NetTools.isNetworkAvailable(mContext)) {
                tipString = mContext.getResources().getString(
                        R.string.net_error_retry);
            } else {
                tipString = mContext.getResources().getString(
                        R.string.ptrl_refresh_fail);
            }
        }
        mWaitTv.setText(tipString);

        mWaitPgb.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // -1 selects the default retry drawable; any other value is used as a drawable resource
        // id.
        if (tipIcon == -1) {
            imageView.setBackgroundResource(R.drawable.wait_view_retry);
        } else {
            imageView.setBackgroundResource(tipIcon);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the loading look before reloading, so the user sees the spinner while
                // the delegate works.
                mWaitPgb.setVisibility(View.VISIBLE);
                mWaitTv.setText(R.string.ptrl_refreshing_please_wait);
                mWaitView.findViewById(R.id.wait_view_layout_button)
                        .setVisibility(View.GONE);
                mWaitView.setOnClickListener(null);
                reloadDataDelegate.reloadData();
            }
        });
    }

    public interface IReloadDataDelegate {
        public void reloadData();
    }

}
