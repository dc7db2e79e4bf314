/*
 * Shows emergency rescue phone numbers in five categories loaded from the "rescues" asset, one
 * collapsible row per entry with a dial button. categoryIds, categoryIcons and mAllDataList are
 * parallel by index, and index 0 is the brand category. That category starts empty and is filled
 * only after the user picks a car through the title-bar action: onActivityResult filters
 * mBrandList by name and calls initMainView again to rebuild every section.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.RescuesProto;
import com.android.cheyooh.Models.RescuesProto.Info;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RescuePhoneActivity extends Activity implements TitleBarLayout.TitleBarListener {
	
	public static final String TAG = "RescuePhoneActivity";
	
	// 标题栏
	private TitleBarLayout mTitleLayout;
	
	// 所有品牌紧急救援电话记录
	private List<Info> mBrandList;
	// 当前品牌紧急救援电话记录
	private ArrayList<Info> mBrand = new ArrayList<Info>();
	// 所有紧急救援电话(按类别分)
	private ArrayList<List<Info>> mAllDataList;
	
	private final int[] categoryIds = new int[]{R.string.brand_phone, R.string.present_oil,
			R.string.replace_tire, R.string.road_rescue, R.string.insurance_colon};
	
	private final int[] categoryIcons = new int[]{R.drawable.icon_brand_phone, R.drawable.icon_give_oil,
			R.drawable.icon_change_tire, R.drawable.icon_way_rescue, R.drawable.icon_insurance_phone};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.rescue_phone_layout);
		
		initData();
		initTitle();
		initMainView();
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
	
	private void initData() {
		try {
			// All five category lists come from one parse of the bundled asset; on IOException,
			// mAllDataList and mBrandList stay null.
			RescuesProto.Rescues rescues = RescuesProto.Rescues.parseFrom(getAssets().open("rescues"));
			List<Info> wayRescues = rescues.getWayRescueList();
			List<Info> tires = rescues.getTireList();
			List<Info> oils = rescues.getGiveOilList();
			List<Info> insurances = rescues.getInsuranceList();
			mBrandList = rescues.getBrandList();
			
			// Order must match categoryIds and categoryIcons: brand, oil, tire, road rescue,
			// insurance.
			mAllDataList = new ArrayList<List<Info>>();
			mAllDataList.add(mBrand);
			mAllDataList.add(oils);
			mAllDataList.add(tires);
			mAllDataList.add(wayRescues);
			mAllDataList.add(insurances);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void initTitle() {
		mTitleLayout = (TitleBarLayout)findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.emergency_rescue);
		mTitleLayout.addTextAction(getString(R.string.choose_brand), 1);
		mTitleLayout.setActionListener(new TitleBarLayout.ActionListener() {
			@Override
			public void onActionPerformed(int id) {
				// The chosen brand comes back through onActivityResult.
				CarBrandChooseActivity.startCarChoose(RescuePhoneActivity.this, CarBrandChooseActivity.VIEW_SINGLE_LEVEL);
			}
		});
	}
	
	private void initMainView() {
		LinearLayout main_layout = (LinearLayout)findViewById(R.id.emergency_page_layout);
		// Clears earlier sections so that calling this again after a brand choice does not
		// duplicate them.
		main_layout.removeAllViews();
		for (int i = 0; i < categoryIds.length; i++) {
			List<Info> list = mAllDataList.get(i);
			// Null or empty categories are skipped, so the brand section stays hidden until a
			// brand match is found.
			if (list != null && list.size() != 0) {
				main_layout.addView(createFirstLevelView(categoryIds[i], categoryIcons[i], list));
			}
		}
	}
	
	private View createFirstLevelView(int categoryId, int categoryIcon, List<Info> dataList) {
		View view = getLayoutInflater().inflate(R.layout.rescue_phone_category_layout, null);
		TextView category_tv = (TextView)view.findViewById(R.id.rescue_phone_category_name);
		ImageView category_icon = (ImageView)view.findViewById(R.id.rescue_phone_category_icon);
		LinearLayout content_layout = (LinearLayout)view.findViewById(R.id.rescue_phone_category_content_layout);
		category_tv.setText(categoryId);
		category_icon.setImageResource(categoryIcon);
		
		for (int i = 0; i < dataList.size(); i++) {
			Info info = dataList.get(i);
			content_layout.addView(createChildView(info));
		}
		return view;
	}
	
	private View createChildView(Info info) {
		View view = getLayoutInflater().inflate(R.layout.rescue_phone_child_layout, null);
		TextView name_tv = (TextView)view.findViewById(R.id.rescue_phone_chile_name);
		TextView description_tv = (TextView)view.findViewById(R.id.rescue_phone_child_description);
		TextView phone_tv = (TextView)view.findViewById(R.id.rescue_phone_child_phone);
		LinearLayout changeable_layout = (LinearLayout)view.findViewById(R.id.rescue_phone_child_content_layout);
		ImageView arrow_iv = (ImageView)view.findViewById(R.id.rescue_phone_child_icon_arrow);
		Button call_btn = (Button)view.findViewById(R.id.rescue_phone_child_call_button);
		RelativeLayout name_layout = (RelativeLayout)view.findViewById(R.id.rescue_phone_child_name_layout);
		
		name_tv.setText(info.getName());
		String description = info.getCondition();
		// A null or whitespace-only condition is replaced by a default string saying the number
		// serves brand users only.
		if (description == null || description.trim().equals("")) {
			description = getResources().getString(R.string.serve_brand_user_only);
		}
		description_tv.setText(description);
		final String phone = info.getPhone();
		phone_tv.setText(info.getPhone());
		arrow_iv.setImageResource(R.drawable.icon_arrow_down);
		// Details start collapsed with the down arrow; LayoutClickListener toggles both together.
		changeable_layout.setVisibility(View.GONE);
		
		call_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs an analytics event with the phone number as its label.
				MobclickAgent.onEvent(RescuePhoneActivity.this, "3_3_1", phone);
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed; a failure such as no dialer app is caught and printed.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				try {
					RescuePhoneActivity.this.startActivity(dialIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		name_layout.setOnClickListener(new LayoutClickListener(changeable_layout, arrow_iv));
		
		return view;
	}
	
	private class LayoutClickListener implements View.OnClickListener {
		private View view;
		private ImageView iv;
		
		public LayoutClickListener(View view, ImageView iv) {
			this.view = view;
			this.iv = iv;
		}
		
		@Override
		public void onClick(View v) {
			// Only GONE and VISIBLE are toggled; an INVISIBLE view is left unchanged.
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.icon_arrow_up);
			} else if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.icon_arrow_down);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null or empty results, for example a cancelled choice, leave the brand list and views as
		// they are.
		String[] carResult = CarBrandChooseActivity.getCarChooseResult(requestCode, resultCode, data);
		if (carResult != null && carResult.length > 0) {
			String carName = carResult[0];
			mBrand.clear();
			for (int i = 0; i < mBrandList.size(); i++) {
				Info info = mBrandList.get(i);
				// Matches when either name contains the other: a car name "AB" matches entries
				// "ABC" and "A". An empty car name matches every entry.
				if (info.getName().contains(carName) || carName.contains(info.getName())) {
					mBrand.add(info);
				}
			}
			// When no brand matches, the toast is shown and the rebuild drops the brand section.
			if (mBrand.size() == 0) {
				Toast.makeText(this, R.string.could_not_find_the_phone_of_this_brand, Toast.LENGTH_SHORT).show();
			}
			this.initMainView();
		}
	}

	@Override
	public void onBackClick() {
		this.finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}
}
