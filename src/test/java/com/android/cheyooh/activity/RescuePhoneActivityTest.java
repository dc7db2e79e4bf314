/*
 * Checks the emergency phone page. At start the page lists four categories, and one road rescue
 * number can be expanded and dialled. Choosing a brand on the car brand screen adds that brand's
 * section at the top. The choice comes back through receiveResult with the brand in the "carNames"
 * extra. A brand without a rescue line gets a toast and leaves the page unchanged.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RescuePhoneActivityTest {

    /**
     * Reads the text of the TextView with the given id inside v.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Chooses a brand on the car brand screen the title bar's action opens. */
    private static void chooseBrand(RescuePhoneActivity a, String brand) {
        ((ViewGroup) a.findViewById(R.id.title_bar_actions)).getChildAt(0).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call to chooseBrand sees
        // only its own start.
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(CarBrandChooseActivity.class.getName(), choose.getComponent().getClassName());
        Intent result = new Intent();
        result.putExtra("carNames", brand);
        // Returns RESULT_OK to the page as if the brand screen had finished, which makes the page
        // handle the chosen brand.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, result);
    }

    @Test
    public void showsTheGeneralNumbersAndAChosenBrandsOwn() {
        RescuePhoneActivity a = Robolectric.buildActivity(RescuePhoneActivity.class).setup().get();
        LinearLayout page = (LinearLayout) a.findViewById(R.id.emergency_page_layout);
        // Oil, tires, road rescue and insurers; no brand yet.
        assertEquals(4, page.getChildCount());
        // The road rescue category sits at index 2 of the page's children.
        View road = page.getChildAt(2);
        assertEquals("道路救援：", text(road, R.id.rescue_phone_category_name));
        View police = ((ViewGroup) road.findViewById(R.id.rescue_phone_category_content_layout)).getChildAt(0);
        assertEquals("交通事故报警", text(police, R.id.rescue_phone_chile_name));
        View content = police.findViewById(R.id.rescue_phone_child_content_layout);
        // Each number's details start hidden; clicking the name row makes them visible.
        assertEquals(View.GONE, content.getVisibility());
        police.findViewById(R.id.rescue_phone_child_name_layout).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        police.findViewById(R.id.rescue_phone_child_call_button).performClick();
        // The call button opens the dialler with a tel: URI rather than placing the call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:122", dial.getDataString());

        chooseBrand(a, "大众");
        // The brand section is inserted at index 0, so the count rises from 4 to 5 and the general
        // categories shift down by one.
        assertEquals(5, page.getChildCount());
        View brand = page.getChildAt(0);
        assertEquals("品牌救援：", text(brand, R.id.rescue_phone_category_name));
        View line = ((ViewGroup) brand.findViewById(R.id.rescue_phone_category_content_layout)).getChildAt(0);
        assertEquals("大众", text(line, R.id.rescue_phone_chile_name));
        assertEquals("400-820-1111", text(line, R.id.rescue_phone_child_phone));
        assertEquals("仅为本品牌车主服务", text(line, R.id.rescue_phone_child_description));
    }

    @Test
    public void aBrandWithoutALineSaysSoAndShowsNoBrandSection() {
        RescuePhoneActivity a = Robolectric.buildActivity(RescuePhoneActivity.class).setup().get();
        chooseBrand(a, "宝骏");
        assertEquals("没有找到该品牌的救援电话", ShadowToast.getTextOfLatestToast());
        // No section is added, so the page keeps its four children.
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.emergency_page_layout)).getChildCount());
    }
}
