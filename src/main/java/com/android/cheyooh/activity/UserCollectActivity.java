/*
 * Lists the current user's favourite news, or all collected used cars, one tab at a time in a
 * single ListView. refresh reads the selected tab's rows from its database into mNewsList or
 * mCarList and builds display rows in the same order, so a list position is also an index into
 * that list; item clicks and removal both rely on this. mTab, set by showTab, decides which list
 * clicks, long presses and refresh use. The lists are loaded on each onResume rather than in
 * onCreate, and again after a tab change or a removal.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.NewsFavoriteModel;
import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.Models.UserCollectModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.activity.usedcar.DetailActivity;
import com.android.cheyooh.adapter.UserCollectListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.CollectUsedCarTable;
import com.android.cheyooh.database.NewsFavoriteDatabase;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collections on this device: the favourite news (left of the title's switch) and the
 * collected used cars (right). A row opens its page; a long press offers to remove it.
 */
public class UserCollectActivity extends Activity implements TitleBarLayout.TitleBarListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Tab numbers double as the child indexes of the title's radio buttons: 0 is the left button
     * and 1 the right.
     */
    private static final int TAB_NEWS = 0;
    private static final int TAB_CARS = 1;

    private ListView mListView;
    private TextView mNoDataTv;
    private RadioGroup mRadioGroup;
    private int mTab = TAB_NEWS;
    private List<NewsFavoriteModel> mNewsList = new ArrayList<NewsFavoriteModel>();
    private List<UsedCarListItemModel> mCarList = new ArrayList<UsedCarListItemModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_collect_layout);
        // initTitle only touches the title bar, so it can run before the list views are found;
        // refresh, which needs them, first runs in onResume.
        initTitle();
        mListView = (ListView) findViewById(R.id.user_collect_listview);
        mNoDataTv = (TextView) findViewById(R.id.user_collect_nodata_tv);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    private void initTitle() {
        TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        titleLayout.showBackIndicator(true);
        titleLayout.showNavigation(false);
        titleLayout.setTitleBarListener(this);
        mRadioGroup = titleLayout.getRadioGroup();
        ((RadioButton) mRadioGroup.getChildAt(TAB_NEWS)).setText(R.string.uc_collect_news);
        ((RadioButton) mRadioGroup.getChildAt(TAB_CARS)).setText(R.string.uc_collect_cars);
        ((RadioButton) mRadioGroup.getChildAt(TAB_NEWS)).setChecked(true);
        showTab(TAB_NEWS);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
                refresh();
            }
        });
    }

    /** Marks the switch's side for the tab as selected. */
    private void showTab(int tab) {
        // Only mTab and the buttons' look change here; the caller reloads the rows.
        mTab = tab;
        boolean news = tab == TAB_NEWS;
        RadioButton left = (RadioButton) mRadioGroup.getChildAt(TAB_NEWS);
        RadioButton right = (RadioButton) mRadioGroup.getChildAt(TAB_CARS);
        left.setBackgroundResource(news ? R.drawable.title_left_selected : R.drawable.title_left_disselected);
        right.setBackgroundResource(news ? R.drawable.title_right_disselected : R.drawable.title_right_selected);
        // The two text colours swap sides with the selection, as the backgrounds above do.
        left.setTextColor(Color.parseColor(news ? "#374756" : "#e3e3e3"));
        right.setTextColor(Color.parseColor(news ? "#e3e3e3" : "#374756"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a collection removed on the opened page is gone here too.
        refresh();
        // Paired with the call in onPause to bracket this screen's analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** Reads the tab's collections again and shows them, or the tab's empty text. */
    private void refresh() {
        List<UserCollectModel> rows = new ArrayList<UserCollectModel>();
        if (mTab == TAB_NEWS) {
            // News is filtered by the logged-in user's id, while the cars below are read whole.
            mNewsList = NewsFavoriteDatabase.instance(this).find(UserInfo.getUid(this));
            // Rows are added in list order, so row N always shows mNewsList item N.
            for (NewsFavoriteModel m : mNewsList) {
                rows.add(new UserCollectModel(m.getTitle(), m.getPic()));
            }
            mNoDataTv.setText(R.string.no_favorite);
        } else {
            mCarList = CollectUsedCarTable.instance(this).findAll();
            for (UsedCarListItemModel car : mCarList) {
                rows.add(new UserCollectModel(car.getName(), car.getIconUrl()));
            }
            mNoDataTv.setText(R.string.usedcar_no_collect_car);
        }
        // A new adapter on every refresh replaces the previous rows wholesale.
        mListView.setAdapter(new UserCollectListAdapter(this, rows));
        // With no rows the list is hidden and the tab's empty text, set above, is shown instead.
        mListView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        mNoDataTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mTab == TAB_NEWS) {
            // position indexes the list that refresh loaded for the current tab.
            NewsFavoriteModel model = mNewsList.get(position);
            BrowserActivity.startBrowserActivity(this, model.getUrl(), model.getTitle());
        } else {
            Intent it = new Intent(this, DetailActivity.class);
            it.putExtra(DetailActivity.KEY, mCarList.get(position).getId());
            // 5: opened from the collections, as the used cars' own collection list does.
            it.putExtra(DetailActivity.KEY_FROM, 5);
            startActivity(it);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The tab is captured now because the user may switch tabs while the dialog is open;
        // remove compares it with mTab before using position.
        final int tab = mTab;
        final TextDialog dialog = new TextDialog(this);
        dialog.showTitle(R.string.hint)
                .setContent(R.string.uc_remove_collect_hint)
                .showButton1(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        remove(tab, position);
                    }
                })
                .showButton2(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    private void remove(int tab, int position) {
        // If the tab has changed since the long press, position belongs to the other list, so
        // nothing is removed.
        if (tab != mTab) {
            return;
        }
        if (tab == TAB_NEWS) {
            NewsFavoriteModel model = mNewsList.get(position);
            // A news favourite is deleted by its url together with its stored user id; a car below
            // is deleted by its id alone.
            NewsFavoriteDatabase.instance(this).delete(model.getUrl(), model.getUid());
        } else {
            CollectUsedCarTable.instance(this).delete(mCarList.get(position).getId());
        }
        Toast.makeText(this, R.string.cancel_collect_success, Toast.LENGTH_SHORT).show();
        // Reloading rebuilds the rows so that positions match the lists again after the deletion.
        refresh();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onNaviItemClick(int position) {
    }
}
