/*
 * Builds a tab bar as a vertical LinearLayout: a thin line on top, a horizontal row of equal-width
 * tabs, and a bottom line that starts hidden. One of three setTabs overloads, honoured once, fills
 * the row with text tabs, image tabs or image-and-text tabs. It stores the selected index, colors
 * and backgrounds through setMemberVar, and may wrap one tab in a RelativeLayout that carries a
 * number badge. Each tab view gets an id made of a fixed base plus its index. A click turns that
 * id back into an index, asks the TabSelectListener, and on approval restyles the old and new tabs
 * through setTabSelectState. modifyDrawable, setHintNum and setTextSize change the bar after it is
 * built.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.UITools;

import java.util.ArrayList;

public class CustomTabbar extends LinearLayout {
	/**
	 * Id bases for tab views: a tab's TextView, ImageView and image-and-text LinearLayout get
	 * these plus the tab index, so tab 2 has ids 1002, 2002 and 3002. Click handling and
	 * findViewById lookups get the index back by subtracting the base.
	 */
	private static final int DEFAULT_TEXT_ID = 1000;
	private static final int DEFAULT_DRAWABLE_ID = 2000;
	private static final int DEFAULT_LAYOUT_ID = 3000;
	
	/**
	 * Text colors and tab backgrounds hold resource ids, resolved through getColor or
	 * setBackgroundResource when views are styled; the selected text color is also gray until
	 * setTabs supplies another.
	 */
	private static final int DEFAULT_TEXT_COLOR_NORMAL = android.R.color.darker_gray;
    
    private static final int DEFAULT_TAB_BG = android.R.color.transparent;
    
    /**
     * Badge style: padding and margins are raw pixels, and the text size is in sp, the unit
     * TextView.setTextSize(float) uses.
     */
    private static final int DEFAULT_NUM_BG = R.drawable.number_round_bg;
    private static final int DEFAULT_NUM_PADDING = 3;
    private static final int DEFAULT_NUM_TOP_MARGIN = 15;
    private static final int DEFAULT_NUM_RIGHT_MARGIN = 15;
    private static final int DEFAULT_NUM_TEXT_COLOR = android.R.color.white;
    private static final float DEFAULT_NUM_TEXT_SIZE = 12.0f;
    
    private static final int DEFAULT_LINE_ID = R.drawable.tabbar_blue_line;
    private static final int DEFAULT_VERTICAL_LINE = R.drawable.tabbar_vartical_line;
    
    private static final float DEFAULT_TEXT_SIZE = 16.0f; // sp
    
    /**
     * Horizontal row holding the tabs and any divider lines, placed between the top and bottom
     * lines.
     */
    private LinearLayout mContentLayout;
    /**
     * Image-and-text tab at index 3, kept so setUserCenterTabSelected can select it from code.
     */
    private LinearLayout mUserCenterLayout;
    
    private ImageView mLineIv;
    private ImageView mBottomLineIv;
    /**
     * Badge TextView of the tab at mNumberHintIndex; stays null when no tab gets a badge.
     */
    private TextView mNumTv;
    
	private TabSelectListener mListener;
	
	/**
	 * Drawable resource ids by tab index. setMemberVar stores the lists passed to setTabs rather
	 * than copies, so modifyDrawable also changes the caller's lists, except for a select list
	 * that was null and was replaced by a copy of the normal list.
	 */
	private ArrayList<Integer> mNormalDrawableList;
	private ArrayList<Integer> mSelectDrawableList;
	
	/**
	 * Index of the selected tab; click handling compares against it, and the selection helpers use
	 * it to find the previous tab before it is overwritten.
	 */
	private int mSelectIndex = 0;
	
	private int mTextNormalColor = DEFAULT_TEXT_COLOR_NORMAL;
	private int mTextSelectColor = DEFAULT_TEXT_COLOR_NORMAL;
	
	private int mTabNormalBg = DEFAULT_TAB_BG;
	private int mTabSelectBg = DEFAULT_TAB_BG;
	
	/**
	 * Index of the tab that carries the number badge; -1, or any index outside the tab count,
	 * means no badge is built.
	 */
	private int mNumberHintIndex = -1;
	
	private float mTextSize = DEFAULT_TEXT_SIZE;
	
	private TabType mTabType = TabType.TEXT;
	
	/**
	 * Set once a setTabs call has built the tabs; later setTabs calls return without changing
	 * anything.
	 */
	private boolean mLoaded = false;
	
	private enum TabType {
		TEXT,
		DRAWABLE,
		TEXT_AND_DRAWABLE
	}

	public interface TabSelectListener {
		/**
		 * 切换tab时调用，必须返回boolean值，
		 * 判断所操作的tab是否可以切换
		 * @param index 要被切换的tab索引
		 * @return true可以被切换，false不被切换 
		 */
		public boolean onSelectTab(int index);
	}
	
	/**
	 * Shared by every tab. It subtracts the id base of the current mode from the clicked view's id
	 * to get the tab index. Clicks do nothing when no listener is set, so tabs cannot switch
	 * without one. Otherwise the listener decides, and the bar restyles only when it returns true.
	 */
	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mListener == null) {
				return;
			}
			
			int index = -1;
			switch (mTabType) {
			case TEXT:
				index = v.getId() - DEFAULT_TEXT_ID;
				break;
			case DRAWABLE:
				index = v.getId() - DEFAULT_DRAWABLE_ID;
			    break;
			case TEXT_AND_DRAWABLE:
				index = v.getId() - DEFAULT_LAYOUT_ID;
				break;
			default:
			    break;
			}
			
			// Clicking the selected tab again never reaches the listener.
			if (index == mSelectIndex) {
				return;
			}

			if (mListener.onSelectTab(index)) {
				setTabSelectState(v, index);
			}
		}
	}

	public CustomTabbar(Context context) {
		super(context);
		init();
	}

	public CustomTabbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Builds the fixed frame in this order: top line, content row, then the bottom line, which
	 * starts hidden. The content row has height 0 and weight 1, so it takes the height left after
	 * the two 2dp lines.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
        
        mLineIv = new ImageView(getContext());
        mLineIv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		UITools.dip2px(getContext(), 2)));
        mLineIv.setScaleType(ScaleType.FIT_XY);
        mLineIv.setImageResource(DEFAULT_LINE_ID);
        
        mBottomLineIv = new ImageView(getContext());
        mBottomLineIv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		UITools.dip2px(getContext(), 2)));
		mBottomLineIv.setScaleType(ScaleType.FIT_XY);
		mBottomLineIv.setImageResource(DEFAULT_LINE_ID);
		mBottomLineIv.setVisibility(View.GONE);
        
        mContentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout
        		.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        mContentLayout.setLayoutParams(lp);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        addView(mLineIv);
        addView(mContentLayout);
        addView(mBottomLineIv);
        
	}
	
	public void setTabSelectListener(TabSelectListener listener) {
		mListener = listener;
	}
	
	/**
	 * 更改相应菜单的图标
	 * @param index 菜单索引
	 * @param normalDrawableId 第index个菜单普通状态，
	 *   若小于等于0，表示不改变
	 * @param selectDrawableId 第index个菜单选中状态,
	 *   若小于等于0，表示不改变
	 */
	public void modifyDrawable(int index, int normalDrawableId, int selectDrawableId) {
		// Returns in text-only mode, where no drawable list exists, and when index is past the end
		// of the list.
		if (mNormalDrawableList == null || mNormalDrawableList.size() <= index) {
			return;
		}
		
		// Removing and then adding at the same index replaces one entry and keeps every other
		// tab's position.
		if (normalDrawableId > 0) {
			mNormalDrawableList.remove(index);
	        mNormalDrawableList.add(index, normalDrawableId);
		}
		
		if (selectDrawableId > 0) {
			mSelectDrawableList.remove(index);
	        mSelectDrawableList.add(index, selectDrawableId);
		}
		
		// A value of 0 or less also keeps the shown image. The id lookup assumes a view with the
		// 2000-based id exists, which is true in DRAWABLE and TEXT_AND_DRAWABLE modes.
		ImageView selectIv = (ImageView) findViewById(DEFAULT_DRAWABLE_ID + index);
		// Only the image the tab currently shows is swapped: the select id for the selected tab,
		// the normal id otherwise. The other id stays in its list until the next selection change.
		if (index == mSelectIndex) {
			if (selectDrawableId > 0) {
				selectIv.setImageResource(selectDrawableId);
			}
		}
		else if (normalDrawableId > 0) {
			selectIv.setImageResource(normalDrawableId);
		}
	}
        
    /**
     * 显示文本
     * @param textList
     */
	public void setTabs(ArrayList<String> textList, int textNormalColor, 
			int textSelectColor, int tabNormalBg, int tabSelectBg, 
			int selectIndex, boolean needVerticalLine, int numberHintIndex) {
		// A null or empty list, or a bar that is already built, leaves everything unchanged.
		if (textList == null || textList.size() == 0 || mLoaded) {
			return;
		}

        // Passes null drawable lists, so in this mode modifyDrawable returns at once.
        setMemberVar(TabType.TEXT, null, null, textNormalColor, 
        		textSelectColor, tabNormalBg, 
        		tabSelectBg, selectIndex, numberHintIndex);
        
        addTabsForText(textList, needVerticalLine);
        mLoaded = true;
	}
	
	/**
	 * 显示图标
	 * @param normalDrawableList
	 * @param selectDrawableList
	 */
	public void setTabs(ArrayList<Integer> normalDrawableList, 
			ArrayList<Integer> selectDrawableList, int tabNormalBg, 
			int tabSelectBg, int selectIndex, boolean needVerticalLine, int numberHintIndex) {
		if (normalDrawableList == null || normalDrawableList.size() == 0 || mLoaded) {
			return;
		}
		
		// Text colors are passed as -1, so setMemberVar falls back to the gray default; image tabs
		// never use them.
		setMemberVar(TabType.DRAWABLE, normalDrawableList, selectDrawableList, 
				-1, -1, tabNormalBg, 
				tabSelectBg, selectIndex, numberHintIndex);
		
		// selectDrawableList may be null. A copy of the normal list is used in its place, so a
		// selected tab keeps its normal drawable.
		if (mSelectDrawableList == null) {
			mSelectDrawableList = new ArrayList<Integer>(mNormalDrawableList);
		}
		
        addTabsForDrawable(needVerticalLine);
        mLoaded = true;
	}
	
	/**
	 * 显示图标和文本
	 * @param textList
	 * @param normalDrawableList
	 * @param selectDrawableList
	 */
	public void setTabs(ArrayList<String> textList, ArrayList<Integer> normalDrawableList,  
			ArrayList<Integer> selectDrawableList, int textNormalColor, 
			int textSelectColor, int tabNormalBg, int tabSelectBg, 
			int selectIndex, boolean needVerticalLine, int numberHintIndex, int orientation) {
		if (textList == null || textList.size() == 0
				|| normalDrawableList == null || normalDrawableList.size() == 0) {
			return;
		}

		if (mLoaded) {
			return;
		}
        
		setMemberVar(TabType.TEXT_AND_DRAWABLE, normalDrawableList, selectDrawableList, 
				textNormalColor, textSelectColor, tabNormalBg, tabSelectBg, selectIndex, numberHintIndex);
		
		// As in the image-only overload, a missing select list becomes a copy of the normal list,
		// so index lookups during selection find an entry.
		if (mSelectDrawableList == null) {
			mSelectDrawableList = new ArrayList<Integer>(mNormalDrawableList);
		}
		
		// orientation is a LinearLayout orientation; it sets whether each icon sits beside or
		// above its text.
		addTabs(textList, needVerticalLine, orientation);
		mLoaded = true;
	}
	
	/**
	 * 是否显示横线
	 * 默认为显示
	 * @param enable
	 */
	public void setHorizontalLineEnable(boolean enable) {
		if (enable) {
		    mLineIv.setVisibility(View.VISIBLE);
		}
		else {
			mLineIv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 允许、禁止在底部显示横线
	 * @param enable true显示，false不显示
	 */
	public void enableBottonHorizontalLine(boolean enable) {
		if (enable) {
			mBottomLineIv.setVisibility(View.VISIBLE);
		}
		else {
			mBottomLineIv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获得提示数量TextView
	 * @return
	 */
	public TextView getNumHintTextView() {
		return mNumTv;
	}
	
	/**
	 * 获得提示数量，
	 * 如果没有提示数量TextView，直接返回-1
	 * @return
	 */
	public int getHintNum() {
		// Parses the badge text, which starts as 0 and changes through setHintNum. Text set
		// through getNumHintTextView that is not an integer makes Integer.valueOf throw
		// NumberFormatException.
		return mNumTv == null ? -1 : Integer.valueOf(mNumTv.getText().toString());
	}
	
	/**
	 * Writes the number and shows the badge, which createNumTextView creates hidden; does nothing
	 * when no tab has a badge.
	 */
	public void setHintNum(int num) {
		if (mNumTv != null) {
			mNumTv.setText("" + num);
			mNumTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stores the size for tabs built later and applies it to TextViews that are direct children of
	 * the content row, which are plain text tabs. Text nested in a badge tab's RelativeLayout or
	 * in an image-and-text LinearLayout is not reached by this loop.
	 */
	public void setTextSize(float size) {
		mTextSize = size;
		for (int i = 0; i < mContentLayout.getChildCount(); ++i) {
			View v = mContentLayout.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				if (mNumTv == null || tv.getId() != mNumTv.getId()) {
					tv.setTextSize(size);
				}
			}
		}
	}
	
	/**
	 * Copies one setTabs call's settings into the fields. Each color or background argument above
	 * 0 is taken as a resource id, and 0 or below picks the default; for example tabSelectBg -1
	 * gives a transparent background.
	 */
	private void setMemberVar(TabType tabType, ArrayList<Integer> normalDrawableList, 
			ArrayList<Integer> selectDrawableList, int textNormalColor, 
			int textSelectColor, int tabNormalBg, int tabSelectBg, 
			int selectIndex, int numberHintIndex) {
		mTabType = tabType;
		mNormalDrawableList = normalDrawableList;
        mSelectDrawableList = selectDrawableList;
        
        if (textNormalColor > 0) {
        	mTextNormalColor = textNormalColor;
        }
        else {
        	mTextNormalColor = DEFAULT_TEXT_COLOR_NORMAL;
        }
        
        if (textSelectColor > 0) {
        	mTextSelectColor = textSelectColor;
        }
        else {
        	mTextSelectColor = DEFAULT_TEXT_COLOR_NORMAL;
        }
        
        if (tabNormalBg > 0) {
        	mTabNormalBg = tabNormalBg;
        }
        else {
        	mTabNormalBg = DEFAULT_TAB_BG;
        }
        
        if (tabSelectBg > 0) {
        	mTabSelectBg = tabSelectBg;
        }
        else {
        	mTabSelectBg = DEFAULT_TAB_BG;
        }
         
        mSelectIndex = selectIndex;
        
        mNumberHintIndex = numberHintIndex;
	}
	
	private void addTabsForText(ArrayList<String> textList,
			boolean needVerticalLine) {
		// The weight sum equals the tab count and each tab has weight 1, so with 4 tabs each gets
		// a quarter of the row width.
		mContentLayout.setWeightSum(textList.size());
        for (int i = 0; i < textList.size(); ++i) {	
        	// The badge tab is wrapped in a RelativeLayout so the badge can sit at its top right,
        	// over the tab.
        	if (mNumberHintIndex == i) {
        		if (mSelectIndex == i) {
        			mContentLayout.addView(createNumberLayoutForText(textList.get(i), i, true));
        		}
        		else {
        			mContentLayout.addView(createNumberLayoutForText(textList.get(i), i, false));
        		}
        	}
        	else {
        		if (mSelectIndex == i) {
        			mContentLayout.addView(createTextView(textList.get(i), i, true, true));
        		}
        		else {
        			mContentLayout.addView(createTextView(textList.get(i), i, false, true));
        		}
        	}
        	
        	// Dividers are WRAP_CONTENT with no weight, so the row gives them their width first
        	// and the tabs share what remains.
        	if (needVerticalLine && i < textList.size()) {
        		mContentLayout.addView(createVerticalLine());
        	}
        }
	}
	
	/**
	 * Same pattern as addTabsForText, with one tab for each entry of the normal drawable list.
	 */
	private void addTabsForDrawable(boolean needVerticalLine) {
		mContentLayout.setWeightSum(mNormalDrawableList.size());
        for (int i = 0; i < mNormalDrawableList.size(); ++i) {	
        	if (mNumberHintIndex == i) {
        		if (mSelectIndex == i) {
        			mContentLayout.addView(createNumLayoutForDrawable(i, true)); 
        		}
        		else {
        			mContentLayout.addView(createNumLayoutForDrawable(i, false)); 
        		}
        	}
        	else {
        		if (mSelectIndex == i) {
        			mContentLayout.addView(createImageView(i, true, true));
        		}
        		else {
        			mContentLayout.addView(createImageView(i, false, true));
        		}
        	}
        	
        	if (needVerticalLine && i < mNormalDrawableList.size()) {
        		mContentLayout.addView(createVerticalLine());
        	}
        }
	}
	
	/**
	 * The tab count comes from textList, so both drawable lists need at least that many entries
	 * for the index lookups in createImgAndTextLayout.
	 */
	private void addTabs(ArrayList<String> textList,
			boolean needVerticalLine, int orientation) {
		mContentLayout.setWeightSum(textList.size());
		LinearLayout v;
        for (int i = 0; i < textList.size(); ++i) {	
        	if (mNumberHintIndex == i) {
        		if (mSelectIndex == i) {
        			mContentLayout.addView(createNumLayout(textList.get(i), i, true, orientation));
        		}
        		else {
        			mContentLayout.addView(createNumLayout(textList.get(i), i, false, orientation));
        		}
        	}
        	else {
        		if (mSelectIndex == i) {
        			v = createImgAndTextLayout(textList.get(i), i, true, true, orientation);
        		}
        		else {
        			v = createImgAndTextLayout(textList.get(i), i, false, true, orientation);
        		}
        		mContentLayout.addView(v);
        		
        		// Index 3 is remembered for setUserCenterTabSelected; when index 3 is the badge
        		// tab, this branch is skipped and the field stays unset.
        		if(i == 3) {
        			mUserCenterLayout = v;
        		}
        	}
        	
        	if (needVerticalLine && i < textList.size()) {
        		mContentLayout.addView(createVerticalLine());
        	}
        }
	}
	
	/**
	 * Divider between tabs: full row height, as wide as its drawable, stretched with FIT_XY.
	 */
	private ImageView createVerticalLine() {
		ImageView line = new ImageView(getContext());
		line.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		line.setScaleType(ScaleType.FIT_XY);
		line.setImageResource(DEFAULT_VERTICAL_LINE);
		
		return line;
	}
	
	/**
	 * parentIsContentLayout picks weighted LinearLayout params for a tab placed directly in the
	 * row, or fill-parent RelativeLayout params for a tab inside a badge wrapper.
	 */
	private TextView createTextView(String text, int index, boolean isSelect, 
			boolean parentIsContentLayout) {
        TextView tv = new TextView(getContext());
        if (parentIsContentLayout) {
        	LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        	lp.weight = 1;
            tv.setLayoutParams(lp);
        }
        else {
        	RelativeLayout.LayoutParams lp = new RelativeLayout
					.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
        }
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        
        tv.setTextSize(mTextSize);
        
        if (isSelect) {
        	tv.setTextColor(getResources().getColor(mTextSelectColor));
        	tv.setBackgroundResource(mTabSelectBg);
        }
        else {
        	tv.setTextColor(getResources().getColor(mTextNormalColor));
        	tv.setBackgroundResource(mTabNormalBg);
        }
        
        tv.setSingleLine(true);
        // ClickListener and setTabSelectStateForText find this tab through this id.
        tv.setId(index + DEFAULT_TEXT_ID);
        tv.setOnClickListener(new ClickListener());
        
        return tv;
	}
	
	private RelativeLayout createNumberLayoutForText(String text, int index, boolean isSelect) {
		RelativeLayout l = new RelativeLayout(getContext());
    	LinearLayout.LayoutParams lp = new LayoutParams(0, 
    			LayoutParams.MATCH_PARENT);
    	lp.weight = 1;
        l.setLayoutParams(lp);
        l.addView(createTextView(text, index, isSelect, false));
        
        l.addView(createNumTextView());
        
        return l;
	}
	
	/**
	 * Creates the badge and stores it in mNumTv, replacing any earlier one. A build makes at most
	 * one badge, since only the tab at mNumberHintIndex is wrapped and mLoaded blocks a second
	 * build.
	 */
	private TextView createNumTextView() {
		mNumTv = new TextView(getContext());
        RelativeLayout.LayoutParams lp2 = new RelativeLayout
				.LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.rightMargin = DEFAULT_NUM_RIGHT_MARGIN;
        lp2.topMargin = DEFAULT_NUM_TOP_MARGIN;
        mNumTv.setLayoutParams(lp2);
        
        mNumTv.setText("" + "0");
        mNumTv.setGravity(Gravity.CENTER);
        
        mNumTv.setTextSize(DEFAULT_NUM_TEXT_SIZE);
        
        mNumTv.setTextColor(getResources().getColor(DEFAULT_NUM_TEXT_COLOR));
        mNumTv.setBackgroundResource(DEFAULT_NUM_BG);
        mNumTv.setPadding(DEFAULT_NUM_PADDING, 
        		DEFAULT_NUM_PADDING, 
        		DEFAULT_NUM_PADDING, 
        		DEFAULT_NUM_PADDING);
        
        // Hidden until setHintNum is called.
        mNumTv.setVisibility(View.GONE);
        
        return mNumTv;
	}
	
	/**
	 * Same layout choice as createTextView; the image is centered without scaling.
	 */
	private ImageView createImageView(int index, boolean isSelect,
			boolean parentIsContentLayout) {
		ImageView iv = new ImageView(getContext());
		if (parentIsContentLayout) {
			LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
	        lp.weight = 1;
			iv.setLayoutParams(lp);
		}
		else {
			RelativeLayout.LayoutParams lp = new RelativeLayout
					.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        iv.setLayoutParams(lp);
		}
        
        iv.setScaleType(ScaleType.CENTER);
        
		// A select entry of 0 or less leaves the selected tab with no image set, while normal ids
		// are applied without a check.
		if (isSelect) {
			if (mSelectDrawableList.get(index) > 0) {
				iv.setImageResource(mSelectDrawableList.get(index));
			}
			iv.setBackgroundResource(mTabSelectBg);
        }
        else {
        	iv.setImageResource(mNormalDrawableList.get(index));
        	iv.setBackgroundResource(mTabNormalBg);
        }
        
        iv.setId(index + DEFAULT_DRAWABLE_ID);
        iv.setOnClickListener(new ClickListener());
        
        return iv;
	}
	
	/**
	 * Badge variant of an image tab: the image fills the RelativeLayout and the badge is laid over
	 * it.
	 */
	private RelativeLayout createNumLayoutForDrawable(int index, boolean isSelect) {
		RelativeLayout l = new RelativeLayout(getContext());
    	LinearLayout.LayoutParams lp = new LayoutParams(0, 
    			LayoutParams.MATCH_PARENT);
    	lp.weight = 1;
        l.setLayoutParams(lp);
        l.addView(createImageView(index, isSelect, false));
        
        l.addView(createNumTextView());
        
        return l;
	}
	
	/**
	 * Builds a LinearLayout holding an icon and its text. The icon, text and layout get ids from
	 * the drawable, text and layout bases for the same index, so setTabSelectStateForLayout can
	 * find all three by index. Only the outer layout receives clicks.
	 */
	private LinearLayout createImgAndTextLayout(String text, int index, boolean isSelect,
			boolean parentIsContentLayout, int orientation) {
		LinearLayout l = new LinearLayout(getContext());
		if (parentIsContentLayout) {
	        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
	        lp.weight = 1;
	        l.setLayoutParams(lp);
		}
		else {
			RelativeLayout.LayoutParams lp = new RelativeLayout
					.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        l.setLayoutParams(lp);
		}
        
        l.setOrientation(orientation);
        l.setGravity(Gravity.CENTER);
        
        ImageView iv = new ImageView(getContext());
        TextView tv = new TextView(getContext());
        
        // The icon box is 23dp square; in horizontal mode a 10px right margin separates it from
        // the text.
        int width = UITools.dip2px(getContext(), 23);
        int height = UITools.dip2px(getContext(), 23);
        LinearLayout.LayoutParams layoutParams = 
        		new LinearLayout.LayoutParams(width, height);
        if (orientation == LinearLayout.HORIZONTAL) {
        	layoutParams.rightMargin = 10;
        }
        iv.setLayoutParams(layoutParams);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT));
        
        iv.setScaleType(ScaleType.CENTER_INSIDE);
        iv.setId(index + DEFAULT_DRAWABLE_ID);
        
        tv.setTextSize(mTextSize);
        tv.setText(text);
        tv.setSingleLine(true);
        tv.setId(index + DEFAULT_TEXT_ID);
        
        if (isSelect) {
        	l.setBackgroundResource(mTabSelectBg);
        	if (mSelectDrawableList.get(index) > 0) {
        		iv.setImageResource(mSelectDrawableList.get(index));
        	}
        	tv.setTextColor(getResources().getColor(mTextSelectColor));
        }
        else {
        	l.setBackgroundResource(mTabNormalBg);
        	iv.setImageResource(mNormalDrawableList.get(index));
            tv.setTextColor(getResources().getColor(mTextNormalColor));
        }
        
        l.setId(index + DEFAULT_LAYOUT_ID);
        
        l.addView(iv);
        l.addView(tv);
        
        l.setOnClickListener(new ClickListener());
        
        return l;		
	}
	
	/**
	 * Badge variant of an image-and-text tab. The inner layout fills a RelativeLayout that also
	 * holds the badge; the RelativeLayout has no click listener, so clicks reach the inner layout
	 * and its 3000-based id.
	 */
	private RelativeLayout createNumLayout(String text, int index, boolean isSelect, int orientation) {
		RelativeLayout rl = new RelativeLayout(getContext());
		
		LinearLayout.LayoutParams lp = new LayoutParams(0, 
    			LayoutParams.MATCH_PARENT);
    	lp.weight = 1;
        rl.setLayoutParams(lp);
        
        rl.addView(createImgAndTextLayout(text, index, isSelect, false, orientation));
        rl.addView(createNumTextView());
        
        return rl;
	}
	
	/**
	 * 切换Tab选中状态
	 * @param selectView 需要选中的View
	 * @param selectIndex 需要选中View根据Id得到的索引
	 */
	private void setTabSelectState(View selectView, int selectIndex) {
		// Restyles by mode first and only then stores the new index, because each helper reads
		// mSelectIndex to find the previously selected tab; swapping the order would restyle the
		// new tab twice.
		switch (mTabType) {
		case TEXT:
			setTabSelectStateForText(selectView);
		    break;
		case DRAWABLE:
			setTabSelectStateForDrawable(selectView, selectIndex);
		    break;
		case TEXT_AND_DRAWABLE:
			setTabSelectStateForLayout(selectView, selectIndex);
			break;
		}
		
		mSelectIndex = selectIndex;
	}
	
	private void setTabSelectStateForText(View selectView) {
		// In text mode both the previous and the new tab are TextViews made by createTextView, so
		// the casts hold.
		TextView preTv = (TextView) findViewById(mSelectIndex + DEFAULT_TEXT_ID);
		TextView selectTv = (TextView) selectView;
		
		preTv.setTextColor(getResources().getColor(mTextNormalColor));
		preTv.setBackgroundResource(mTabNormalBg);
		
		selectTv.setTextColor(getResources().getColor(mTextSelectColor));
		selectTv.setBackgroundResource(mTabSelectBg);
	}

	private void setTabSelectStateForDrawable(View selectView, int selectIndex) {
		ImageView preIv = (ImageView) findViewById(mSelectIndex + DEFAULT_DRAWABLE_ID);
		ImageView selectIv = (ImageView) selectView;
		
		// The previous tab goes back to its normal drawable; the new tab keeps its current image
		// when its select entry is 0 or less.
		preIv.setImageResource(mNormalDrawableList.get(mSelectIndex));
        preIv.setBackgroundResource(mTabNormalBg);
        
		if (mSelectDrawableList.get(selectIndex) > 0) {
			selectIv.setImageResource(mSelectDrawableList.get(selectIndex));
		}
		selectIv.setBackgroundResource(mTabSelectBg);
	}
	
	/**
	 * Selects the tab at index 3 from code without asking the listener; mUserCenterLayout is
	 * assigned only by addTabs in image-and-text mode.
	 */
	public void setUserCenterTabSelected() {
		setTabSelectState(mUserCenterLayout, 3);
	}
	
	/**
	 * Finds the layout, icon and text of both tabs through their id bases. It resets the previous
	 * tab to its normal background, drawable and color, then applies the selected ones to the new
	 * tab.
	 */
	private void setTabSelectStateForLayout(View selectView, int selectIndex) {
		LinearLayout preLayout = (LinearLayout) findViewById(mSelectIndex + DEFAULT_LAYOUT_ID);
		ImageView preIv = (ImageView) findViewById(mSelectIndex + DEFAULT_DRAWABLE_ID);
		TextView preTv = (TextView) findViewById(mSelectIndex + DEFAULT_TEXT_ID);

		LinearLayout selectLayout = (LinearLayout) selectView;
		ImageView selectIv = (ImageView) findViewById(selectIndex + DEFAULT_DRAWABLE_ID);
		TextView selectTv = (TextView) findViewById(selectIndex + DEFAULT_TEXT_ID);
    
		preLayout.setBackgroundResource(mTabNormalBg);
        preIv.setImageResource(mNormalDrawableList.get(mSelectIndex));
        preTv.setTextColor(getResources().getColor(mTextNormalColor));
        
        selectLayout.setBackgroundResource(mTabSelectBg);
        if (mSelectDrawableList.get(selectIndex) > 0) {
        	selectIv.setImageResource(mSelectDrawableList.get(selectIndex));
        }
        selectTv.setTextColor(getResources().getColor(mTextSelectColor));

	}

}
