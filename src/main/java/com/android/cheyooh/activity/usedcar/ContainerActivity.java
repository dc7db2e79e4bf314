/*
 * Hosts five fragment pages in one container and switches between them with five buttons. The
 * first page is added when the activity starts. Each other page is added under its tag ("page1" to
 * "page4") on its button's first click, and after that it is only attached and detached.
 * mCurrentFragment (0 to 4) is the shared state: onClick reads it to pick the slide direction and
 * then writes the new page, updateButtons shows it as the selected button, and onSaveInstanceState
 * stores it so onCreate can restore the shown tab. Analytics calls are paired in onResume and
 * onPause.
 */
package com.android.cheyooh.activity.usedcar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.usedcar.BuyUsedCarFragment;
import com.android.cheyooh.fragment.usedcar.CollectUsedCarFragment;
import com.android.cheyooh.fragment.usedcar.RecommendUsedCarFragment;
import com.android.cheyooh.fragment.usedcar.SellCarsListFragment;
import com.android.cheyooh.fragment.usedcar.UsedCarTipsFragment;
import com.umeng.analytics.MobclickAgent;

public class ContainerActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Button ids in page order; the position of an id in this array is the page index that onClick
	 * compares with mCurrentFragment.
	 */
	private static final int[] BUTTONS_ARRAY = { R.id.first_button,
			R.id.second_button, R.id.third_button, R.id.fouth_button,
			R.id.fifth_button };
	private BuyUsedCarFragment mFragment1;
	private SellCarsListFragment mFragment2;
	private RecommendUsedCarFragment mFragment3;
	private CollectUsedCarFragment mFragment4;
	private UsedCarTipsFragment mFragment5;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
	private Button mButton5;
	/**
	 * Index of the page now shown, 0 to 4, matching positions in BUTTONS_ARRAY.
	 */
	private int mCurrentFragment;
	/**
	 * Each flag records that its page is already in the fragment manager, so later clicks attach
	 * it instead of adding it again; the first page has no flag because onCreate adds or recovers
	 * it.
	 */
	private boolean mFragment2HasAdded = false;
	private boolean mFragment3HasAdded = false;
	private boolean mFragment4HasAdded = false;
	private boolean mFragment5HasAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.container_layout);
		findViewById(R.id.first_button).setOnClickListener(this);
		findViewById(R.id.second_button).setOnClickListener(this);
		findViewById(R.id.third_button).setOnClickListener(this);
		findViewById(R.id.fouth_button).setOnClickListener(this);
		findViewById(R.id.fifth_button).setOnClickListener(this);
		mButton1 = (Button) findViewById(R.id.first_button);
		mButton2 = (Button) findViewById(R.id.second_button);
		mButton3 = (Button) findViewById(R.id.third_button);
		mButton4 = (Button) findViewById(R.id.fouth_button);
		mButton5 = (Button) findViewById(R.id.fifth_button);

		// New instances are created on every start; on recreation, any that the fragment manager
		// still holds under a tag are swapped in below, and the rest stay new and not yet added.
		mFragment1 = new BuyUsedCarFragment();
		mFragment2 = new SellCarsListFragment();
		mFragment3 = new RecommendUsedCarFragment();
		mFragment4 = new CollectUsedCarFragment();
		mFragment5 = new UsedCarTipsFragment();

		// On recreation the pages come back from the fragment manager, so they are reused with
		// the tab that was shown instead of adding a new first page.
		FragmentManager fm = getSupportFragmentManager();
		// Checking the "page0" tag as well as the bundle means a saved state without the first
		// page is treated as a fresh start.
		if (savedInstanceState != null && fm.findFragmentByTag("page0") != null) {
			mFragment1 = (BuyUsedCarFragment) fm.findFragmentByTag("page0");
			Fragment f = fm.findFragmentByTag("page1");
			if (f != null) {
				mFragment2 = (SellCarsListFragment) f;
				mFragment2HasAdded = true;
			}
			f = fm.findFragmentByTag("page2");
			if (f != null) {
				mFragment3 = (RecommendUsedCarFragment) f;
				mFragment3HasAdded = true;
			}
			f = fm.findFragmentByTag("page3");
			if (f != null) {
				mFragment4 = (CollectUsedCarFragment) f;
				mFragment4HasAdded = true;
			}
			f = fm.findFragmentByTag("page4");
			if (f != null) {
				mFragment5 = (UsedCarTipsFragment) f;
				mFragment5HasAdded = true;
			}
			// Falls back to page 0 if the key is missing; the early return skips the add below
			// because the restored fragment manager already holds the pages.
			mCurrentFragment = savedInstanceState.getInt("current_fragment", 0);
			updateButtons();
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// The "page0" tag is what onCreate looks for after recreation.
		ft.add(R.id.container, mFragment1, "page0");
		ft.attach(mFragment1);

		ft.commit();

		mButton1.setSelected(true);
		mCurrentFragment = 0;
		updateButtons();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key.
		outState.putInt("current_fragment", mCurrentFragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Selects only the button at mCurrentFragment; a value outside 0 to 4 matches no case and
	 * leaves the buttons unchanged.
	 */
	private void updateButtons() {
		switch (mCurrentFragment) {
		case 0:
			mButton1.setSelected(true);
			mButton2.setSelected(false);
			mButton3.setSelected(false);
			mButton4.setSelected(false);
			mButton5.setSelected(false);
			break;
		case 1:
			mButton1.setSelected(false);
			mButton2.setSelected(true);
			mButton3.setSelected(false);
			mButton4.setSelected(false);
			mButton5.setSelected(false);
			break;
		case 2:
			mButton1.setSelected(false);
			mButton2.setSelected(false);
			mButton3.setSelected(true);
			mButton4.setSelected(false);
			mButton5.setSelected(false);
			break;
		case 3:
			mButton1.setSelected(false);
			mButton2.setSelected(false);
			mButton3.setSelected(false);
			mButton4.setSelected(true);
			mButton5.setSelected(false);
			break;
		case 4:
			mButton1.setSelected(false);
			mButton2.setSelected(false);
			mButton3.setSelected(false);
			mButton4.setSelected(false);
			mButton5.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// If the view's id is not in BUTTONS_ARRAY, the index stays 0, the first page.
		int index = 0;

		for (int i = 0; i < BUTTONS_ARRAY.length; i++) {
			if (v.getId() == BUTTONS_ARRAY[i]) {
				index = i;
				break;
			}
		}

		// Clicking the tab already shown only writes a debug log, so no transaction is committed.
		if (index == mCurrentFragment) {
			Log.d("usedcar", "same index");
		} else {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// The direction comes from comparing indexes: going from page 3 to page 1 (3 > 1)
			// plays left_in and right_out, while going from 1 to 3 plays right_in and left_out.
			if (mCurrentFragment > index) {
				// Slide right
				ft.setCustomAnimations(R.animator.left_in, R.animator.right_out);
			} else {
				ft.setCustomAnimations(R.animator.right_in, R.animator.left_out);
			}

			// Each case detaches the four other pages and attaches the chosen one, so only one
			// page is shown in the container at a time.
			switch (v.getId()) {
			case R.id.first_button:
				ft.attach(mFragment1);
				ft.detach(mFragment2);
				ft.detach(mFragment3);
				ft.detach(mFragment4);
				ft.detach(mFragment5);
				mCurrentFragment = 0;
				break;
			case R.id.second_button:
				ft.detach(mFragment1);
				ft.detach(mFragment3);
				ft.detach(mFragment4);
				ft.detach(mFragment5);
				// The first click adds the page under its tag, which lets onCreate find it after
				// recreation; later clicks only reattach it, keeping the same instance.
				if (!mFragment2HasAdded) {
					mFragment2HasAdded = true;
					ft.add(R.id.container, mFragment2, "page1");
					ft.attach(mFragment2);
				} else {
					ft.attach(mFragment2);
				}
				mCurrentFragment = 1;
				break;
			case R.id.third_button:
				ft.detach(mFragment1);
				ft.detach(mFragment2);
				ft.detach(mFragment4);
				ft.detach(mFragment5);
				if (!mFragment3HasAdded) {
					mFragment3HasAdded = true;
					ft.add(R.id.container, mFragment3, "page2");
					ft.attach(mFragment3);
				} else {
					ft.attach(mFragment3);
				}
				mCurrentFragment = 2;
				break;
			case R.id.fouth_button:
				ft.detach(mFragment1);
				ft.detach(mFragment2);
				ft.detach(mFragment3);
				ft.detach(mFragment5);
				if (!mFragment4HasAdded) {
					mFragment4HasAdded = true;
					ft.add(R.id.container, mFragment4, "page3");
					ft.attach(mFragment4);
				} else {
					ft.attach(mFragment4);
				}
				mCurrentFragment = 3;
				break;
			case R.id.fifth_button:
				ft.detach(mFragment1);
				ft.detach(mFragment2);
				ft.detach(mFragment3);
				ft.detach(mFragment4);
				if (!mFragment5HasAdded) {
					mFragment5HasAdded = true;
					ft.add(R.id.container, mFragment5, "page4");
					ft.attach(mFragment5);
				} else {
					ft.attach(mFragment5);
				}
				mCurrentFragment = 4;
				break;
			}

			// The buttons are updated only after the switch has set mCurrentFragment to the new
			// page.
			ft.commit();
			updateButtons();
		}
	}
}
