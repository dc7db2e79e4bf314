/*
 * Records an expense: the user enters an amount, picks a consumption type in an option dialog,
 * picks a date in a popup picker and adds a remark, then the entry is written to the local
 * AccountingDatabase on an AsyncTask. Totals for all time, one month, three months, six months and
 * one year are read from the database on every resume and after a save. When the user is logged
 * in, a note sync runs at startup and after each successful save, and synDataResult uses isAdd to
 * tell the two apart. After a completed save, updateView clears the form and resets the date to
 * today.
 */
package com.android.cheyooh.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.interfaces.SynDataInfo;
import com.android.cheyooh.interfaces.SynDataInfoRes;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.SynDataContext;
import com.android.cheyooh.util.SynNoteInfo;
import com.android.cheyooh.view.PopupDatePicker;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.OptionDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 记账类
 */
public class AccountingActivity extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PopupDatePicker.OnDateResultListener,
        TitleBarLayout.TitleBarListener,
        SynDataInfoRes {

    public static final String TAG = "AccountingActivity";

    /**
     * Obtained through AccountingDatabase.instance in initData; written on a background thread by
     * save() and read on the UI thread by initAmountViews.
     */
    private AccountingDatabase mDatabase;

    private EditText mAmountEt;

    private TextView mTypeTv;

    private EditText mRemarkDescEt;

    private Button mSaveNoteBtn;

    private View mSavingNoteLayout;

    private TextView mDateTv;

    private OptionDialog mOptionDialog;

    private String[] mTypeArray;

    /**
     * Null means no type has been picked, and save() refuses to continue while it is null;
     * onItemClick sets it and updateView clears it.
     */
    private AccountingModel.ConsumptionType mType = null;

    /**
     * Date string in mFormat's pattern; it starts as today, is replaced by the date picker result,
     * and is both the picker's initial value and the date stored with each entry.
     */
    private String mDate = null;

    /**
     * Zero-padded year-month-day pattern, used for today's date both at startup and after a form
     * reset.
     */
    private SimpleDateFormat mFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private SynDataInfo mSynDataInfo;
    private SynDataContext mSynDataUtil;
    private NetTask mNetTsk;
    private ProgressDialog mProgressDialog;
    TitleBarLayout mTitleLayout;

    private View mRootView;
    /**
     * Non-cancelable dialog that stays up while a save, and the sync that follows it for logged-in
     * users, is running.
     */
    private SaveNoteDialog mSaveNoteDlg;
    /**
     * Set true in onPreExecute of a save, so later sync results go to the save branch of
     * synDataResult; while it is false the result belongs to the startup sync.
     */
    private boolean isAdd = false; //是否需要添加

    private boolean mIsDoubleClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onResume runs after onCreate, so initData must have set mDatabase before initAmountViews
        // reads the totals.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = View.inflate(this, R.layout.accounting_layout, null);
        setContentView(mRootView);
        initData();
        initViews();
        initSynData();
    }

    /**
     * Cancelling the sync progress dialog stops the sync and any pending net task, and detaches
     * its listener so no result reaches the activity afterwards.
     */
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mSynDataUtil.cancelSynData();
            if (mNetTsk != null) {
                mNetTsk.cancel();
                mNetTsk.setListener(null);
                mNetTsk = null;
            }
        }
    };

    /**
     * SynNoteInfo receives this activity both as context and as SynDataInfoRes, which is how
     * synDataResult gets the outcome; without a login no progress dialog is shown and the totals
     * come only from local data.
     */
    private void initSynData() {
        mSynDataInfo = new SynNoteInfo(this, this);
        mSynDataUtil = new SynDataContext(this, mSynDataInfo);
        mProgressDialog = mSynDataUtil.createProgressDialog();
        mProgressDialog.setOnCancelListener(onCancelListener);
        if (UserInfo.isLogin(this)) {
            mSynDataUtil.showProgressDlg(R.string.loading_syn);
            syncNote();
        }
    }

    private void initData() {
        mDatabase = AccountingDatabase.instance(this);
        mTypeArray = getResources().getStringArray(R.array.consumption_type);
    }

    private void initViews() {
        initTitle();
        initInputViews();
        initOtherViews();
    }

    /**
     * setTitleText is called twice, so the later readily_record title is the one shown.
     */
    private void initTitle() {
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.setTitleText(R.string.tool_box);

        // 设置左侧按钮
        mTitleLayout.showBackIndicator(true);

        // 设置右侧导航
        mTitleLayout.showNavigation(false);

        // 设置监听器
        mTitleLayout.setTitleBarListener(this);
        //设置标题
        mTitleLayout.setTitleText(R.string.readily_record);
    }

    private void initInputViews() {
        mAmountEt = (EditText) findViewById(R.id.accounting_amount_et);
        LinearLayout typeLayout =
                (LinearLayout) findViewById(R.id.accounting_type_layout);
        mTypeTv = (TextView) findViewById(R.id.accounting_type_tv);
        LinearLayout dateLayout =
                (LinearLayout) findViewById(R.id.accounting_date_layout);
        mDateTv = (TextView) findViewById(R.id.accounting_date_tv);
        mRemarkDescEt = (EditText) findViewById(R.id.accounting_remark_desc_et);
        mSaveNoteBtn = (Button) findViewById(R.id.accounting_save_btn);
        mSavingNoteLayout = findViewById(R.id.saving_note_layout);
        // Tapping anywhere in the remark row moves focus to the remark field.
        LinearLayout remarkDescLayout = (LinearLayout) findViewById(R.id.accounting_remark_desc_layout);

        typeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        mSaveNoteBtn.setOnClickListener(this);
        mSavingNoteLayout.setVisibility(View.GONE);
        remarkDescLayout.setOnClickListener(this);
        mRemarkDescEt.setSingleLine(false);
        mRemarkDescEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning true consumes Enter so it never inserts a line break or moves focus,
                // even though the field allows multiple lines. The event is null for soft-keyboard
                // actions, so it is checked before getKeyCode().
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        mAmountEt.setHint("0");
        // Until a type is chosen, the type row shows a gray hint; onItemClick switches it to dark
        // text.
        mTypeTv.setTextColor(getResources().getColor(R.color.text_color_hint_gray));
        mTypeTv.setText(R.string.type_choose);

        // The formatted date is kept both in the view and in mDate, so save() stores exactly the
        // date shown.
        Calendar calendar = Calendar.getInstance();
        String date = mFormat.format(calendar.getTime());
        mDateTv.setText(date);
        mDate = date;
    }

    private void initOtherViews() {
        LinearLayout accountingDetailLayout =
                (LinearLayout) findViewById(R.id.accounting_detail_layout);
        accountingDetailLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAmountViews();
    }

    /**
     * Each total is formatted with "%.0f", which rounds half up to a whole number, for example
     * 99.6 shows as "100" and 12.4 as "12"; all five queries run on the UI thread.
     */
    private void initAmountViews() {
        TextView amountTv = (TextView) findViewById(R.id.accounting_amount_tv);
        TextView amountOfAMonthTv = (TextView) findViewById(R.id.accounting_amount_of_a_month_tv);
        TextView amountOfThreeMonthsTv = (TextView) findViewById(R.id.accounting_amount_of_three_months_tv);
        TextView amountOfSixMonthsTv = (TextView) findViewById(R.id.accounting_amount_of_six_months_tv);
        TextView amountOfAYearTv = (TextView) findViewById(R.id.accounting_amount_of_a_year_tv);

        amountTv.setText(String.format("%.0f", mDatabase.getAmount()));
        amountOfAMonthTv.setText(String.format("%.0f",
                mDatabase.getAmountOfMonth()));
        amountOfThreeMonthsTv.setText(String.format("%.0f",
                mDatabase.getAmountOfThreeMonth()));
        amountOfSixMonthsTv.setText(String.format("%.0f",
                mDatabase.getAmountOfSixMonth()));
        amountOfAYearTv.setText(String.format("%.0f",
                mDatabase.getAmountOfYear()));
    }

    /**
     * A new dialog is built on each tap; the row a user picks reaches onItemClick as a position
     * into mTypeArray.
     */
    private void createOptionDialog() {
        mOptionDialog = new OptionDialog(this,
                getString(R.string.consumption_type), mTypeArray);
        mOptionDialog.setOptionsItemClickListener(this);
        mOptionDialog.show();
    }

    /**
     * Uses the amount field's window token to hide the keyboard for the whole window, whichever
     * field has focus.
     */
    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAmountEt.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Checks run in order: empty amount, then missing type, then the parse; only input that passes
     * all three is saved, for example "12.5" becomes 12.5 while "abc" gets the same prompt as an
     * empty field.
     */
    private void save() {
        final String amount = mAmountEt.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(this, R.string.please_input_consumption_amount,
                    Toast.LENGTH_SHORT).show();
            mAmountEt.requestFocus();
        } else if (mType == null) {
            Toast.makeText(this, R.string.please_choose_consimption_type,
                    Toast.LENGTH_SHORT).show();
        } else {
            AccountingModel model = new AccountingModel();
            // The amount text is parsed as a double; text that does not parse is reported like
            // an empty amount and nothing is saved.
            try {
                model.setAmount(Double.valueOf(amount));
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.please_input_consumption_amount,
                        Toast.LENGTH_SHORT).show();
                mAmountEt.requestFocus();
                return;
            }
            model.setType(mType);
            model.setDate(mDate);
            model.setRemark(mRemarkDescEt.getText().toString());
            model.setUid(UserInfo.getUid(this));

            // Logged before the write, so it counts every save attempt with valid input, whether
            // or not the write succeeds.
            MobclickAgent.onEvent(this, "Preservation");

            // onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a
            // worker thread, so only the database write happens off the UI thread.
            new AsyncTask<AccountingModel, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showSaveDialog();
                    isAdd = true;
                }

                @Override
                protected Boolean doInBackground(AccountingModel... params) {
                    // Yields false when no model is passed or when the database reports a failed
                    // save.
                    return (params != null && params[0] != null
                            && mDatabase.save(params[0]))
                            ? true : false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // A finishing activity is left alone so that no views are updated and no
                        // dialogs are touched while it closes.
                        if (!isFinishing()) {
                            // Logged-in users keep the save dialog up until synDataResult handles
                            // the sync; otherwise the totals are refreshed and the form is reset
                            // at once.
                            if (UserInfo.isLogin(AccountingActivity.this)) {
                                syncNote();
                            } else {
                                initAmountViews();
                                dismissSaveDialog();
                                updateView();
                            }

                            MobclickAgent.onEvent(AccountingActivity.this, "3_1_1_1"); //保存成功次数
                        }
                    } else {
                        // The failure toast is shown even while finishing; only the dialog
                        // dismissal is skipped.
                        Toast.makeText(AccountingActivity.this, R.string.save_fail,
                                Toast.LENGTH_SHORT).show();
                        if (!isFinishing()) {
                            dismissSaveDialog();
                        }
                    }
                }
            }.execute(model);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accounting_type_layout:
                createOptionDialog();
                break;

            case R.id.accounting_date_layout:
                // The picker is anchored to the root view and seeded with mDate; the picked date
                // comes back through onResult.
                PopupDatePicker datePicker = new PopupDatePicker(this, mRootView, mDate, this);
                datePicker.show();
                break;

            case R.id.accounting_remark_desc_layout:
                mRemarkDescEt.requestFocus();
                break;

            case R.id.accounting_save_btn:
                MobclickAgent.onEvent(this, "3_1_1");
                if (mIsDoubleClick) {
                    break;
                }

                mIsDoubleClick = true;
                save();
                mIsDoubleClick = false;

                break;

            case R.id.accounting_detail_layout:
                MobclickAgent.onEvent(this, "3_1_2");
                // When the user returns from the detail screen, onResume refreshes the totals
                // again.
                Intent intent = new Intent(this, ChargeDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The same position indexes both ConsumptionType.getType and mTypeArray, so the string
        // array's order has to match the positions getType maps.
        mType = AccountingModel.ConsumptionType.getType(position);
        mTypeTv.setTextColor(getResources().getColor(R.color.text_color_gray_424242));
        mTypeTv.setText(mTypeArray[position]);
        mOptionDialog.dismiss();
    }

    @Override
    public void onResult(String date) {
        // The picker's string is stored unchanged and becomes the date of the next saved entry.
        mDate = date;
        mDateTv.setText(date);
    }

    private void syncNote() {
        // The outcome arrives asynchronously through synDataResult, not as a return value.
        mSynDataUtil.synData();
    }

    @Override
    public void onBackClick() {
        // 返回按钮被点击
        this.finish();
    }

    @Override
    public void onNaviItemClick(int position) {
    }

    private void showSaveDialog() {
        // A new instance is built for each save; making it non-cancelable stops back from closing
        // it while the write is in progress.
        mSaveNoteDlg = new SaveNoteDialog(this);
        mSaveNoteDlg.setCancelable(false);
        mSaveNoteDlg.show();

    }

    private void dismissSaveDialog() {
        // Guards against a dialog that was never created or is already closed.
        if (mSaveNoteDlg != null && mSaveNoteDlg.isShowing()) {
            mSaveNoteDlg.dismiss();
        }
    }

    private class SaveNoteDialog extends Dialog {
        public SaveNoteDialog(Context context) {
            super(context, R.style.custom_dialog_theme);
            init();
        }

        private void init() {
            // The no-title feature is requested before setContentView, because Android rejects
            // window feature requests made after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = getLayoutInflater().inflate(R.layout.save_note_dlg_layout, null);
            setContentView(root);
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The width and height come in pixels from dimension resources and override the
            // theme's default window size.
            int width = (int) (getResources().getDimension(R.dimen.dlg_width));
            int height = (int) (getResources().getDimension(R.dimen.dlg_height));
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
    }

    @Override
    public void synDataResult(boolean successful) {
        // Startup sync: it closes the progress dialog and refreshes the totals on success, or
        // shows a toast on failure.
        if (!isAdd) { //不是添加
            mSynDataUtil.closeProgressDlg();
            if (successful) {
                initAmountViews();
            } else {
                Toast.makeText(this, getResources().getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
            }
        } else { //添加
            // Sync after a save: success refreshes the totals and clears the form; on failure the
            // entry is already in the local database, and only the form reset is skipped.
            if (successful) {
                updateView();
                if (!isFinishing()) {
                    dismissSaveDialog();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
                if (!isFinishing()) {
                    dismissSaveDialog();
                }
            }
        }
    }


    /**
     * Refreshes the totals, empties the amount and remark, clears the type, sets the date back to
     * today, drops focus and hides the keyboard, ready for the next entry.
     */
    private void updateView() {

        initAmountViews();

        mAmountEt.setText("");
        mRemarkDescEt.setText("");
        mType = null;
        mTypeTv.setTextColor(getResources().getColor(R.color.text_color_hint_gray));
        mTypeTv.setText(R.string.type_choose);
        mDate = mFormat.format(Calendar.getInstance().getTime());
        mDateTv.setText(mDate);
        mAmountEt.clearFocus();
        mRemarkDescEt.clearFocus();
        closeSoftKeyboard();
    }
}
