/*
 * Walks the brand, series and model chooser the way its two callers open it, tapping rows by name
 * and reading the result back through the activity's own getCarChooseResult. open() starts a plain
 * host activity and lets startCarChoose fire its intent. The chooser is then built from that
 * captured intent, so it gets the extras real callers send. pick() finds a row by name, taps it
 * and idles the main looper so the next level is showing before the next pick. In the result, key
 * 0 holds an id and key 1 the chosen names joined by "##". A custom car also fills keys 2 and 3.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsedCarChooseActivityTest {

    /** Opens the chooser as FilterActivity (series) or PublishCarActivity (car) does. */
    private UsedCarChooseActivity open(int type) {
        // The host serves only to capture the intent that startCarChoose starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UsedCarChooseActivity.startCarChoose(host, type);
        Intent intent = shadowOf(host).getNextStartedActivity();
        UsedCarChooseActivity a = Robolectric.buildActivity(UsedCarChooseActivity.class, intent).setup().get();
        // Idling the main looper lets work the chooser posted on creation finish, so the brand
        // rows are in the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void pick(Activity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.car_choose_listview);
        ListAdapter adapter = list.getAdapter();
        // It scans every adapter item, including letter rows such as "A", so a brand name is only
        // found at the position it really has.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CarBrandInfoData) adapter.getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the missing name rather than tapping a wrong row.
        throw new AssertionError("no row " + name);
    }

    private static SparseArray<String> result(Activity a) {
        // Reads back the result code and intent the chooser set, through the static helper the
        // callers use, with the chooser's own request code.
        return UsedCarChooseActivity.getCarChooseResult(UsedCarChooseActivity.REQUEST_CODE,
                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void brandThenSeriesFromPredataComesBack() {
        UsedCarChooseActivity a = open(UsedCarChooseActivity.CHOOSE_TYPE_SERIES);
        ListAdapter brands = ((ListView) a.findViewById(R.id.car_choose_listview)).getAdapter();
        // The brand list opens with the letter row "A", followed by the brands under it.
        assertEquals("A", ((CarBrandInfoData) brands.getItem(0)).getName());
        assertEquals("奥迪", ((CarBrandInfoData) brands.getItem(1)).getName());

        pick(a, "大众");
        pick(a, "速腾");

        SparseArray<String> ret = result(a);
        // Series depth stops after two picks. Here key 0 is the id 502 and key 1 is the brand and
        // series names.
        assertEquals("502", ret.get(0));
        assertEquals("大众##速腾", ret.get(1));
    }

    @Test
    public void carChoiceGoesDownToTheModel() {
        UsedCarChooseActivity a = open(UsedCarChooseActivity.CHOOSE_TYPE_CAR);
        pick(a, "奥迪");
        pick(a, "奥迪A4L");
        // Car depth goes two levels deeper than series, to a year group and then the model, and
        // all four names join into key 1.
        pick(a, "2015款");
        pick(a, "2015款 30 TFSI 自动舒适型");

        SparseArray<String> ret = result(a);
        assertEquals("1010201", ret.get(0));
        assertEquals("奥迪##奥迪A4L##2015款##2015款 30 TFSI 自动舒适型", ret.get(1));
    }

    @Test
    public void theBackKeyReturnsToTheBrandsAndTheChoiceGoesOnFromThere() {
        UsedCarChooseActivity a = open(UsedCarChooseActivity.CHOOSE_TYPE_SERIES);
        pick(a, "奥迪");
        // Back from the series level returns to the brands. The isFinishing check after the next
        // pick shows the chooser is still open.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        pick(a, "大众");
        assertFalse(a.isFinishing());
        pick(a, "速腾");
        assertEquals("大众##速腾", result(a).get(1));
    }

    @Test
    public void aRotationKeepsTheLevelsChosen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UsedCarChooseActivity.startCarChoose(host, UsedCarChooseActivity.CHOOSE_TYPE_CAR);
        ActivityController<UsedCarChooseActivity> c = Robolectric.buildActivity(
                UsedCarChooseActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        pick(c.get(), "奥迪");
        pick(c.get(), "奥迪A4L");
        // recreate() destroys the activity and rebuilds it from saved state. Picking a year and
        // then a model straight away proves the series level survived.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        UsedCarChooseActivity a = c.get();
        pick(a, "2015款");
        pick(a, "2015款 30 TFSI 自动舒适型");
        assertEquals("奥迪##奥迪A4L##2015款##2015款 30 TFSI 自动舒适型", result(a).get(1));
    }

    @Test
    public void aCustomCarNeedsAllItsFields() {
        UsedCarChooseActivity a = open(UsedCarChooseActivity.CHOOSE_TYPE_CAR);
        ListView list = (ListView) a.findViewById(R.id.car_choose_listview);
        // On the car chooser, row 1 opens the custom-car dialog.
        list.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with empty fields shows the toast and keeps the dialog open.
        dialog.findViewById(R.id.customcar_dialog_button1).performClick();
        assertEquals("请输入车型信息", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.custom_car_car_text)).setText("自家改装车");
        ((EditText) dialog.findViewById(R.id.custom_car_emission_text)).setText("1.6");
        ((TextView) dialog.findViewById(R.id.custom_car_gearbox_text)).setText("手动");
        // With the name, emission and gearbox all filled in, confirming ends the choice.
        dialog.findViewById(R.id.customcar_dialog_button1).performClick();

        SparseArray<String> ret = result(a);
        // A custom car returns "-2" in key 0, the typed name in key 1, "1" for the gearbox text
        // "手动" in key 2, and the emission in key 3.
        assertEquals("-2", ret.get(0));
        assertEquals("自家改装车", ret.get(1));
        assertEquals("1", ret.get(2));
        assertEquals("1.6", ret.get(3));
    }
}
