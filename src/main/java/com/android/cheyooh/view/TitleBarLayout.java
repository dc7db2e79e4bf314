/*
 * Builds the title bar in code, with no layout file: init adds the back image, the title text, a
 * hidden two-button RadioGroup that shares the centre, and a right-hand row holding the action row
 * and the navigation image. Callers set a TitleBarListener for back and menu picks, and an
 * ActionListener for actions; each action's click carries the id it was added with. Each tap on
 * the navigation image builds a new ListView and PopupWindow from the current menu items and drops
 * it down from that image. A pick dismisses the popup before the listener hears the position.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.adapter.SimpleBaseAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of most screens: a back button on the left, the title (or a two-way switch) in the
 * middle, and on the right the screen's actions and a navigation button that drops down a menu.
 * Back and navigation start hidden.
 */
public class TitleBarLayout extends RelativeLayout {

    /**
     * The menu's width until setPopupWindowWidth changes it; it is passed through UITools.dip2px
     * each time the popup is built.
     */
    private static final int DEFAULT_POPUP_WIDTH_DP = 150;

    /**
     * Told when the back button or an item of the navigation menu is pressed.
     */
    public interface TitleBarListener {
        void onBackClick();

        /**
         * @param position the item's index in the list given to setNavigationList
         */
        void onNaviItemClick(int position);
    }

    /**
     * Told when an action added by addTextAction or addIconAction is pressed.
     */
    public interface ActionListener {
        /**
         * @param id the id the action was added with
         */
        void onActionPerformed(int id);
    }

    /**
     * An item of the navigation menu: an icon and a name.
     */
    public static class NaviItem {
        /**
         * NaviAdapter.getView reads these fields directly; as a class nested in the same outer
         * class it can reach private fields, and there are no getters.
         */
        private int mIconId;
        private String mName;

        public NaviItem(int iconId, String name) {
            mIconId = iconId;
            mName = name;
        }
    }

    /**
     * These views are made once in init and kept so the public setters can reach them; each gets
     * its own R.id id there.
     */
    private ImageView mBackIv;
    private TextView mTitleTv;
    private RadioGroup mRadioGroup;
    private LinearLayout mActionLayout;
    private ImageView mNaviIv;

    /**
     * Both listeners may be null; every click handler checks before calling.
     */
    private TitleBarListener mTitleBarListener;
    private ActionListener mActionListener;
    /**
     * Never null, because setNavigationList swaps a null argument for an empty list, and
     * showNavigationMenu relies on that for its isEmpty check. The list given is kept as is, so
     * later changes the caller makes to it are seen when the menu next opens.
     */
    private List<NaviItem> mNaviItems = new ArrayList<NaviItem>();
    private int mPopupWidthDp = DEFAULT_POPUP_WIDTH_DP;
    /**
     * Replaced each time the menu opens; the item click handler dismisses whichever popup this
     * field holds at that moment.
     */
    private PopupWindow mPopupWindow;

    /**
     * Both constructors run init, so a bar inflated from XML and one made in code get the same
     * children.
     */
    public TitleBarLayout(Context context) {
        super(context);
        init();
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context c = getContext();
        // A background set in the layout XML is kept; the default drawable is used only when none
        // was given.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.title_background);
        }
        // One size, side, is the width of the back and navigation buttons and also the title's
        // side margins, so the title stays clear of the back button.
        int side = UITools.dip2px(c, 48);

        mBackIv = new ImageView(c);
        mBackIv.setId(R.id.title_bar_back);
        mBackIv.setImageResource(R.drawable.title_back);
        mBackIv.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams backLp = new LayoutParams(side, LayoutParams.MATCH_PARENT);
        backLp.addRule(ALIGN_PARENT_LEFT);
        backLp.addRule(CENTER_VERTICAL);
        mBackIv.setLayoutParams(backLp);
        // Hidden until showBackIndicator(true).
        mBackIv.setVisibility(GONE);
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleBarListener != null) {
                    mTitleBarListener.onBackClick();
                }
            }
        });
        addView(mBackIv);

        mTitleTv = new TextView(c);
        mTitleTv.setId(R.id.title_bar_text);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleTv.setTextColor(getResources().getColor(R.color.title_text_color));
        // One line, with an ellipsis at the end when the text is too long for the space between
        // the margins.
        mTitleTv.setMaxLines(1);
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTv.setGravity(Gravity.CENTER);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        titleLp.leftMargin = side;
        titleLp.rightMargin = side;
        mTitleTv.setLayoutParams(titleLp);
        addView(mTitleTv);

        // The switch sits in the same centred spot as the title and starts GONE; getRadioGroup is
        // the only way shown to reveal it.
        mRadioGroup = new RadioGroup(c);
        mRadioGroup.setId(R.id.title_bar_radio);
        mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        LayoutParams radioLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        radioLp.addRule(CENTER_IN_PARENT);
        mRadioGroup.setLayoutParams(radioLp);
        // The screens tell the two sides apart by their ids, 0 and 1.
        mRadioGroup.addView(createRadioButton(0, R.drawable.title_left_selected));
        // The left button starts with the selected drawable and the right with the unselected one;
        // neither button is checked here, and the drawables are not swapped when the choice
        // changes.
        mRadioGroup.addView(createRadioButton(1, R.drawable.title_right_disselected));
        mRadioGroup.setVisibility(GONE);
        addView(mRadioGroup);

        // The action row comes first and the navigation image after it, so actions sit to the left
        // of the navigation button. The row wraps its content against the right edge, so it grows
        // leftward as actions are added.
        LinearLayout right = new LinearLayout(c);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        right.setLayoutParams(rightLp);

        mActionLayout = new LinearLayout(c);
        mActionLayout.setId(R.id.title_bar_actions);
        mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
        mActionLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The actions row fills the bar's height, so each action is as tall as the bar and its
        // centred gravity puts text or icon in the vertical middle.
        right.addView(mActionLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mNaviIv = new ImageView(c);
        mNaviIv.setId(R.id.title_bar_navi);
        mNaviIv.setImageResource(R.drawable.navi_more);
        mNaviIv.setScaleType(ImageView.ScaleType.CENTER);
        mNaviIv.setVisibility(GONE);
        mNaviIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new popup on every tap; when the menu list is empty nothing happens.
                showNavigationMenu();
            }
        });
        right.addView(mNaviIv, new LinearLayout.LayoutParams(side,
                LinearLayout.LayoutParams.MATCH_PARENT));
        addView(right);
    }

    /**
     * For example, a bar given wrap_content is measured AT_MOST or UNSPECIFIED and is forced to
     * the fixed height, while one given an exact height keeps it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Its children fill its height, so unless a layout fixes the height the bar is 48dp high.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(UITools.dip2px(getContext(), 48),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The id passed becomes the view id, which is how a RadioGroup listener's checkedId tells 0
     * from 1. A transparent ColorDrawable replaces the round button mark, so only the background
     * drawable shows.
     */
    private RadioButton createRadioButton(int id, int background) {
        RadioButton rb = new RadioButton(getContext());
        rb.setId(id);
        rb.setButtonDrawable(new ColorDrawable(0));
        rb.setBackgroundResource(background);
        rb.setGravity(Gravity.CENTER);
        int padding = UITools.dip2px(getContext(), 12);
        rb.setPadding(padding, 0, padding, 0);
        return rb;
    }

    public void setTitleBarListener(TitleBarListener listener) {
        mTitleBarListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void showBackIndicator(boolean show) {
        mBackIv.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * GONE takes the image out of the right row, so the actions move up to the bar's right edge.
     */
    public void showNavigation(boolean show) {
        mNaviIv.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitleText(int resId) {
        mTitleTv.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        mTitleTv.setText(text);
    }

    /**
     * Shows the two-way switch in place of the title and returns it; its buttons have ids 0 and 1.
     */
    public RadioGroup getRadioGroup() {
        // Hides the title on every call, and nothing here makes it visible again, so later
        // setTitleText calls are not seen.
        mTitleTv.setVisibility(GONE);
        mRadioGroup.setVisibility(VISIBLE);
        return mRadioGroup;
    }

    /**
     * Adds an action shown as text on the right; pressing it tells the ActionListener id.
     */
    public void addTextAction(String text, int id) {
        // Each call appends a new view; two calls with the same id give two actions that both
        // report that id.
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.title_text_color));
        tv.setGravity(Gravity.CENTER);
        int padding = UITools.dip2px(getContext(), 10);
        tv.setPadding(padding, 0, padding, 0);
        addAction(tv, id);
    }

    /**
     * Adds an action shown as an icon on the right; pressing it tells the ActionListener id.
     */
    public void addIconAction(int iconId, int id) {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(iconId);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        int padding = UITools.dip2px(getContext(), 10);
        iv.setPadding(padding, 0, padding, 0);
        addAction(iv, id);
    }

    /**
     * The click handler reads mActionListener when it is clicked, not when the action is added, so
     * a listener set later still hears earlier actions.
     */
    private void addAction(View v, final int id) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onActionPerformed(id);
                }
            }
        });
        mActionLayout.addView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the items of the navigation menu, replacing any before.
     */
    public void setNavigationList(List<NaviItem> items) {
        mNaviItems = items == null ? new ArrayList<NaviItem>() : items;
    }

    /**
     * @param widthDp width of the navigation menu in dp
     */
    public void setPopupWindowWidth(int widthDp) {
        // Used only when the menu next opens; an open popup keeps its width.
        mPopupWidthDp = widthDp;
    }

    /**
     * The true argument to PopupWindow makes it focusable. Together with a background drawable and
     * outside touch, that lets a tap outside the popup close it.
     */
    private void showNavigationMenu() {
        if (mNaviItems.isEmpty()) {
            return;
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new NaviAdapter(mNaviItems));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first, then the listener gets position as the ListView
                // reports it.
                mPopupWindow.dismiss();
                if (mTitleBarListener != null) {
                    mTitleBarListener.onNaviItemClick(position);
                }
            }
        });
        // The width is passed through dip2px, and the height wraps the list's content.
        mPopupWindow = new PopupWindow(list, UITools.dip2px(getContext(), mPopupWidthDp),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_background));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(mNaviIv);
    }

    /**
     * Binds each NaviItem's icon and name into a navigation_list_item row. It reuses convertView
     * when the list hands one back, so new rows are inflated only when none can be reused.
     */
    private class NaviAdapter extends SimpleBaseAdapter<NaviItem> {

        NaviAdapter(List<NaviItem> items) {
            super(TitleBarLayout.this.getContext(), items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.navigation_list_item, null);
            }
            NaviItem item = mList.get(position);
            ((ImageView) convertView.findViewById(R.id.navigation_list_item_icon))
                    .setImageResource(item.mIconId);
            ((TextView) convertView.findViewById(R.id.navigation_list_item_name))
                    .setText(item.mName);
            return convertView;
        }
    }
}
