/*
 * Shows and edits the accident outcome part of the record held by the host EditRecordActivity,
 * writing each edit straight into that activity's AccidentRecordData instead of buffering it.
 * onAttach stores the activity. onCreateView then loads the description strings and the insurer
 * names from a protobuf asset, fills the widgets from the record, and only after that attaches
 * listeners. A top radio group switches between a report panel (description, insurer, report
 * number, dealt-with checkbox, liability, memo, photo) and a private memo, and that choice sets
 * the record's disposal state to 0, 1 or 2. A photo taken from the panel is saved in the record's
 * directory, and on success the sibling scene-forensics fragment is asked to refresh its image
 * grid.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.AccidentRecordData;
import com.android.cheyooh.Models.InsuranceListProto;
import com.android.cheyooh.activity.EditRecordActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.MediaUtils;
import com.android.cheyooh.view.dialog.OptionDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick handles the description, insurer and photo views,
 * telling them apart by view id.
 */
public class AccidentResultFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "AccidentResultFragment";
    private RadioGroup mRadioGroup;
    private TextView mAccidentDescription;
    private TextView mInsuranceCompany;
    private EditText mReportedNumber;
    private EditText mReportMemo;
    private EditText mPrivateMemo;
    private EditRecordActivity mActivity;
    /**
     * onActivityResult matches the literal 101 rather than this field, so changing this value
     * means changing that case as well.
     */
    private static int REQUEST_CODE_CAPTURE_IMAGE = 101;
    /**
     * Directory of the current record; captureImage creates each new photo file under it.
     */
    private String mRecordDir;
    private AccidentRecordData mData;
    /**
     * Both option arrays are indexed directly by the position clicked in their OptionDialog.
     */
    private String[] mArrayDescriptions;
    private String[] mArrayInsuranceCompany;

    private CheckBox mCbxDisposalState;
    private RadioGroup mLiabilityRadioGroup;

    private View mReportView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.accident_result_fragment, null);

        // initData must run before initViews because the views are filled from mData. Both depend
        // on mActivity, which the framework sets in onAttach before onCreateView.
        initData();
        initViews(v);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an EditRecordActivity; any other activity makes this cast throw
        // ClassCastException.
        this.mActivity = (EditRecordActivity)activity;
    }

    private void initData() {
        // Every setter call on mData in this class changes the object returned here.
        mData = mActivity.getAccidentRecordData();
        mRecordDir = mData.getRecordDataPath();
        mArrayDescriptions = getResources().getStringArray(R.array.accident_descriptions);

        // Read insurance companies.
        try {
            // The asset is parsed as a serialized InsuranceList, and names are copied in list
            // order so dialog position i selects entry i; an IOException only prints its stack
            // trace.
            InputStream input = mActivity.getAssets().open("insurance");
            InsuranceListProto.InsuranceList insuranceList = InsuranceListProto.InsuranceList.parseFrom(input);
            List<InsuranceListProto.Insurance> insuranceCompanies = insuranceList.getInsuranceList();

            int count = insuranceCompanies.size();
            // The array is sized to the list exactly, so an empty list gives an empty dialog.
            mArrayInsuranceCompany = new String[count];

            // Add insurance company to array.
            for (int index = 0; index < count; index++) {
                InsuranceListProto.Insurance company = insuranceCompanies.get(index);
                mArrayInsuranceCompany[index] = company.getName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initViews(View parent) {
        mRadioGroup = (RadioGroup)parent.findViewById(R.id.claims_result_page_layout_radio_group);
        mReportView = parent.findViewById(R.id.accident_result_report_layout);
        mPrivateMemo = (EditText) parent.findViewById(R.id.accident_result_private_layout_memo);
        // Get child views from report panel.
        mAccidentDescription = (TextView)mReportView.findViewById(
                R.id.claims_result_page_reported_layout_accident_description);
        mInsuranceCompany = (TextView)mReportView.findViewById(
                R.id.claims_result_page_reported_layout_insurance_company);
        mReportedNumber = (EditText)mReportView.findViewById(
                R.id.claims_result_page_reported_layout_report_number);
        mCbxDisposalState = (CheckBox) mReportView.findViewById(
                R.id.claims_result_page_reported_layout_cbx);
        mLiabilityRadioGroup = (RadioGroup) mReportView.findViewById(
                R.id.claims_result_page_reported_layout_liability_rg);
        mReportMemo = (EditText)mReportView.findViewById(R.id.claims_result_page_reported_layout_memo);

        // Set data to controls.
        mReportView.findViewById(R.id.claims_result_page_reported_layout_photo).
                setOnClickListener(this);
        // Saved values are put into the fields before mTextWatcher is attached further down, so
        // filling them does not write back into mData.
        mAccidentDescription.setText(mData.getAccidentDescription());
        mInsuranceCompany.setText(mData.getInsuranceCompany());
        mReportedNumber.setText(mData.getReportNumber());

        // Check disposal state.
        int disposalState = mData.getDisposalState();
        // State 1 checks the box, shows the liability group and restores its choice, and state 0
        // unchecks the box and hides the group. Any other value, such as 2 for the private tab,
        // leaves both as the layout defines them.
        if(disposalState == 1){
            mCbxDisposalState.setChecked(true);
            Resources res = mActivity.getResources();
            mCbxDisposalState.setText(res.getString(R.string.accident_situation_dealed));
            mLiabilityRadioGroup.setVisibility(View.VISIBLE);
            int liability = mData.getLiability();
            // The same codes mLiabilityListener writes: 4097 for no liability, 4098 for equal and
            // 4099 for full; any other value leaves no button checked.
            switch (liability) {
                case 4097:
                    mLiabilityRadioGroup.check(
                            R.id.claims_result_page_reported_layout_no_liability);
                    break;
                case 4099:
                    mLiabilityRadioGroup.check(R.id.claims_result_page_reported_layout_full_liability);
                    break;
                case 4098:
                    mLiabilityRadioGroup.check(
                            R.id.claims_result_page_reported_layout_equal_liability);
                    break;
                default:
                    break;
            }
        }else if(disposalState == 0){
            mCbxDisposalState.setChecked(false);
            mLiabilityRadioGroup.setVisibility(View.GONE);
        }
        // Attached only after the restore above, so the setChecked and check calls there do not
        // fire the listeners and overwrite the stored state.
        mCbxDisposalState.setOnCheckedChangeListener(mResultChangeListener);
        mLiabilityRadioGroup.setOnCheckedChangeListener(mLiabilityListener);

        // Both memo fields start from the same stored memo, and mTextWatcher writes either one
        // back into that single memo.
        mReportMemo.setText(mData.getMemo());
        // Add listener.
        mAccidentDescription.setOnClickListener(this);
        mInsuranceCompany.setOnClickListener(this);
        mReportMemo.addTextChangedListener(mTextWatcher);
        mReportedNumber.addTextChangedListener(mTextWatcher);

        mPrivateMemo.setText(mData.getMemo());
        mPrivateMemo.addTextChangedListener(mTextWatcher);

        //default choose the report
        if(mData.getDisposalState()!=2){
        	mRadioGroup.check(R.id.claims_result_page_layout_report);
        	mReportView.setVisibility(View.VISIBLE);
        	mPrivateMemo.setVisibility(View.GONE);
        }else{
        	mRadioGroup.check(R.id.claims_result_page_layout_private);
        	mReportView.setVisibility(View.GONE);
        	mPrivateMemo.setVisibility(View.VISIBLE);
        }
        //add listener
        mRadioGroup.setOnCheckedChangeListener(mOnResolveChangeListener);
    }

    private void popupCompany() {
        // Picking an entry stores the name in the record, updates the label, then closes the
        // dialog.
        final OptionDialog dlg = new OptionDialog(mActivity,
                getString(R.string.select_insurance_company),
                mArrayInsuranceCompany);
        dlg.setOptionsItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String company = mArrayInsuranceCompany[position];
                mData.setInsuranceCompany(company);
                mInsuranceCompany.setText(company);
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Sends an ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT is a new file URI under the record
     * directory, so the camera app writes the full image there. If the file URI cannot be made, a
     * toast is shown and no camera is started.
     */
    private void captureImage() {
        // Create intent for image capture.
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = null;
        try {
            uri = MediaUtils.getOutputMediaFileUri(mRecordDir, MediaUtils.MEDIA_TYPE_IMAGE);
        } catch (IOException e) {
            Resources res = mActivity.getResources();
            String text = res.getString(R.string.failed_to_create_dir);
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            return;
        }

        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with code 101.
        startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAPTURE_IMAGE);
    }

    private void popupAccidentDesOption() {
        // Same pattern as popupCompany but with an empty title; the chosen description goes into
        // the record and the label.
        final OptionDialog dlg = new OptionDialog(mActivity,
                "",
                mArrayDescriptions);
        dlg.setOptionsItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String desc = mArrayDescriptions[position];
                mData.setAccidentDescription(desc);
                mAccidentDescription.setText(desc);
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids not listed here are ignored.
        switch(v.getId()) {
            case R.id.claims_result_page_reported_layout_accident_description:
                popupAccidentDesOption();
                break;

            case R.id.claims_result_page_reported_layout_insurance_company:
                popupCompany();
                break;

            case R.id.claims_result_page_reported_layout_photo:
                captureImage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures return here, so the image grid is refreshed only after a
        // successful capture.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case 101:
                try {
                    FragmentManager fm = getFragmentManager();
                    String tag = getTag();
                    // Keeps the tag up to and including its last colon and appends "0", so "x:y:2"
                    // becomes "x:y:0"; a tag with no colon becomes just "0". This finds the
                    // sibling fragment at position 0.
                    String targetTag = tag.substring(0, tag.lastIndexOf(":") + 1) + "0";
                    SceneForensicsFragment sceneForensicsFragment
                            = (SceneForensicsFragment) fm.findFragmentByTag(targetTag);
                    // If no fragment has that tag, or it is another type, the exception is caught
                    // below and the grid is not refreshed.
                    sceneForensicsFragment.refreshImageGrid();
                } catch(Exception e) {

                }
                break;
        }
    }

    /**
     * Switching tabs rewrites the disposal state and reloads the shared memo into the visible memo
     * field, so both tabs show the latest memo text.
     */
    private RadioGroup.OnCheckedChangeListener mOnResolveChangeListener= new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			LogUtil.d(TAG, "onCheckedChanged checkedId:" + checkedId);
			switch(checkedId) {
				case R.id.claims_result_page_layout_report:
					mReportView.setVisibility(View.VISIBLE);
					mPrivateMemo.setVisibility(View.GONE);
					// Choosing the report tab takes the state from the checkbox: 1 (dealt with)
					// when checked, 0 (still being handled) otherwise.
					mData.setDisposalState(mCbxDisposalState.isChecked() ? 1 : 0);
					mReportMemo.setText(mData.getMemo());
					break;
				case R.id.claims_result_page_layout_private:
					mReportView.setVisibility(View.GONE);
					mPrivateMemo.setVisibility(View.VISIBLE);
					mData.setDisposalState(2);
					mPrivateMemo.setText(mData.getMemo());
					break;
			}
		}
    };

    /**
     * Checked sets state 1, shows the liability group and the "dealt" label. Unchecked sets state
     * 0, hides the group and shows the "dealing" label. The stored liability value is not cleared
     * when unchecked.
     */
    private CompoundButton.OnCheckedChangeListener mResultChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int disposalState = 0;
            String text = null;
            Resources res = mActivity.getResources();
            if(isChecked){
                mLiabilityRadioGroup.setVisibility(View.VISIBLE);
                disposalState = 1;
                text = res.getString(R.string.accident_situation_dealed);
            }else{
                mLiabilityRadioGroup.setVisibility(View.GONE);
                text = res.getString(R.string.accident_situation_dealing);
            }
            mData.setDisposalState(disposalState);
            buttonView.setText(text);
        }
    };

    /**
     * One watcher is shared by the report number, report memo and private memo fields.
     * afterTextChanged finds the source by comparing the changed Editable with each field's
     * current Editable.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable == null) {
                return;
            }
            Editable editableReportNumber = null;
            Editable editableReportMemo = null;
            Editable editablePrivateMemo = null;
            if (mReportedNumber != null) {
                editableReportNumber = mReportedNumber.getText();
            }
            if (mReportMemo != null) {
                editableReportMemo = mReportMemo.getText();
            }
            if (mPrivateMemo!= null) {
                editablePrivateMemo = mPrivateMemo.getText();
            }

            // The report number is matched first. An edit to either memo field replaces the same
            // memo value, so the memo edited last is the one kept.
            if (editableReportNumber != null && editable.equals(editableReportNumber)) {
                mData.setReportNumber(editable.toString());
            } else if ((editableReportMemo != null && editable.equals(editableReportMemo))
                    || (editablePrivateMemo != null && editable.equals(editablePrivateMemo))) {
                mData.setMemo(editable.toString());
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mLiabilityListener =
            new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LogUtil.w(TAG, "mLiabilityListener onCheckedChanged checkedId" + checkedId);
            // Starts at 4097, so a checkedId that matches no case (for example -1 when the group
            // is cleared) still stores the no-liability code.
            int liability = 4097;
            switch (checkedId) {
                case R.id.claims_result_page_reported_layout_no_liability:
                    liability = 4097;
                    break;
                case R.id.claims_result_page_reported_layout_equal_liability:
                    liability = 4098;
                    break;
                case R.id.claims_result_page_reported_layout_full_liability:
                    liability = 4099;
                    break;
            }

            mData.setLiability(liability);
        }
    };
}
