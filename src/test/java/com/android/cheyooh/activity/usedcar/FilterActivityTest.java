/*
 * Exercises FilterActivity: choices made in OptionActivity and UsedCarChooseActivity come back
 * into the filter, commit writes them into the UsedCarFilter singleton and returns RESULT_OK, a
 * new filter shows the kept choices, and the clear button resets both the screen and the saved
 * rules. Each chooser is built from the intent the filter started for a result, rows are clicked
 * by their text through clickRow, and answer passes the chooser's result back. tearDown clears the
 * singleton so one test's choices do not reach the next.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.Models.FilterData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.FilterRuleTable;
import com.android.cheyooh.util.UsedCarFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @After
    public void tearDown() {
        UsedCarFilter.instance().clear();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the row whose text is the given name in a list of FilterData or CarBrandInfoData. */
    private static void clickRow(ListView list, String name) {
        // Matches a row by its shown text, using getTitle for FilterData and getName for anything
        // else after casting it to CarBrandInfoData; idling the main looper after the click runs
        // work the click posted, and a name not found fails with an AssertionError naming it.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String title = item instanceof FilterData ? ((FilterData) item).getTitle()
                    : ((CarBrandInfoData) item).getName();
            if (name.equals(title)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Runs the screen the filter started for a result and hands its result back. */
    private static void answer(FilterActivity filter, Activity chooser) {
        // Takes the filter's next recorded for-result start and requires the chooser to be
        // finishing, so a chooser that never called finish fails here instead of handing back an
        // unset result.
        ShadowActivity.IntentForResult started = shadowOf(filter).getNextStartedActivityForResult();
        ShadowActivity shadow = shadowOf(chooser);
        assertTrue(chooser.isFinishing());
        shadowOf(filter).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void chosenOptionsLandInTheFilterAndComeBack() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("不限", text(filter, R.id.filter_layout_price_text));

        // Price through OptionActivity.
        filter.findViewById(R.id.filter_layout_price).performClick();
        // peek leaves the start recorded, so answer can later take it with
        // getNextStartedActivityForResult and match the result to it; the price option is started
        // with type 1.
        Intent optionIntent = shadowOf(filter).peekNextStartedActivityForResult().intent;
        assertEquals("1", optionIntent.getStringExtra("type"));
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class, optionIntent).setup().get();
        clickRow((ListView) option.findViewById(R.id.option_activity_listview), "5-8万");
        answer(filter, option);
        assertEquals("5-8万", text(filter, R.id.filter_layout_price_text));
        assertEquals(filter.getResources().getColor(R.color.filter_text_select),
                ((TextView) filter.findViewById(R.id.filter_layout_price_text)).getCurrentTextColor());

        // Gearbox through OptionActivity, brand and series through UsedCarChooseActivity.
        filter.findViewById(R.id.filter_layout_gear).performClick();
        option = Robolectric.buildActivity(OptionActivity.class,
                shadowOf(filter).peekNextStartedActivityForResult().intent).setup().get();
        clickRow((ListView) option.findViewById(R.id.option_activity_listview), "自动");
        answer(filter, option);

        filter.findViewById(R.id.filter_layout_brand).performClick();
        UsedCarChooseActivity chooser = Robolectric.buildActivity(UsedCarChooseActivity.class,
                shadowOf(filter).peekNextStartedActivityForResult().intent).setup().get();
        // The looper is idled before the chooser's rows are searched, so work the chooser posted
        // while starting has run.
        shadowOf(Looper.getMainLooper()).idle();
        clickRow((ListView) chooser.findViewById(R.id.car_choose_listview), "本田");
        // Brand and series are clicked in the same ListView, so finding 雅阁 on the second click
        // requires the first click to have replaced the brands with that brand's series.
        clickRow((ListView) chooser.findViewById(R.id.car_choose_listview), "雅阁");
        answer(filter, chooser);
        assertEquals("雅阁", text(filter, R.id.filter_layout_brand_text));

        // Commit: the shared filter holds the choices, the caller gets RESULT_OK, the rules are kept.
        filter.findViewById(R.id.filter_layout_commit).performClick();
        UsedCarFilter f = UsedCarFilter.instance();
        // After commit the singleton holds brand id 201, price range 3 for 5-8万, gearbox 0 for 自动,
        // and level -1 because no level was chosen.
        assertEquals("201", f.getBrandId());
        assertEquals(3, f.getPriceRange());
        assertEquals(0, f.getGearBox());
        assertEquals(-1, f.getLevel());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertTrue(filter.isFinishing());

        // A freshly built FilterActivity shows the price and brand again, so the choices were
        // stored rather than held only by the first instance.
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("5-8万", text(again, R.id.filter_layout_price_text));
        assertEquals("雅阁", text(again, R.id.filter_layout_brand_text));
    }

    @Test
    public void clearResetsTheRulesAndTheFilter() {
        // The singleton and the saved rules are primed with the 5-8万 price (value 3) before the
        // screen opens, and the screen showing it confirms the clear undoes a real state.
        UsedCarFilter.instance().setPriceRange(3);
        FilterRuleTable.instance(org.robolectric.RuntimeEnvironment.getApplication())
                .saveFilters(java.util.Collections.singletonList(priceRule()));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("5-8万", text(filter, R.id.filter_layout_price_text));

        // The right title button clears: the text returns to 不限, the range to -1, and the rule
        // table is rewritten with seven rules, each valued -1.
        filter.findViewById(R.id.title_right_button).performClick();
        assertEquals("不限", text(filter, R.id.filter_layout_price_text));
        assertEquals(-1, UsedCarFilter.instance().getPriceRange());
        List<FilterData> saved = FilterRuleTable.instance(filter).loadFilters();
        assertEquals(7, saved.size());
        for (FilterData rule : saved) {
            assertEquals("-1", rule.getValue());
        }
    }

    private static FilterData priceRule() {
        // One saved rule under the key price, with the same title and value the price option
        // produced in the test above.
        FilterData rule = new FilterData("price");
        rule.setTitle("5-8万");
        rule.setValue("3");
        return rule;
    }
}
