/*
 * Robolectric test that drives a TitleBarLayout through its two callbacks. The navigation button
 * opens a popup menu built from the NaviItem list, and a text action added with an id reports that
 * id. Events from both listeners are added to one list, so the final assertion also checks their
 * order and that back was never reported.
 */
package com.android.cheyooh.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TitleBarLayoutTest {

    private final ArrayList<String> mEvents = new ArrayList<String>();

    @Test
    public void theMenuItemAndTheActionTellWhichWasPressed() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBarLayout bar = new TitleBarLayout(a);
        a.setContentView(bar, new ViewGroup.LayoutParams(480, 96));
        ArrayList<TitleBarLayout.NaviItem> items = new ArrayList<TitleBarLayout.NaviItem>();
        items.add(new TitleBarLayout.NaviItem(R.drawable.navi_more, "刷新"));
        items.add(new TitleBarLayout.NaviItem(R.drawable.navi_more, "分享"));
        bar.setNavigationList(items);
        bar.showNavigation(true);
        // The 7 is the id handed to onActionPerformed, which lets the assertion tell this action
        // apart.
        bar.addTextAction("保存", 7);
        bar.setTitleBarListener(new TitleBarLayout.TitleBarListener() {
            @Override
            public void onBackClick() {
                mEvents.add("back");
            }

            @Override
            public void onNaviItemClick(int position) {
                mEvents.add("navi " + position);
            }
        });
        bar.setActionListener(new TitleBarLayout.ActionListener() {
            @Override
            public void onActionPerformed(int id) {
                mEvents.add("action " + id);
            }
        });
        // Runs any tasks posted to the main looper during setup, so they are done before the
        // clicks below.
        shadowOf(Looper.getMainLooper()).idle();

        bar.findViewById(R.id.title_bar_navi).performClick();
        // Robolectric's application shadow returns the last PopupWindow shown, which is the menu
        // only if the navigation click opened one.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) menu.getContentView();
        // A ListView creates no child rows until it is measured and laid out, so without these two
        // calls getChildAt(1) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 800);
        // Clicks the second row ("分享") with position 1 and id 1; the listener should report
        // position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((ViewGroup) bar.findViewById(R.id.title_bar_actions)).getChildAt(0).performClick();

        // The menu click must come before the action click, and no back event may appear.
        assertEquals("[navi 1, action 7]", mEvents.toString());
    }
}
