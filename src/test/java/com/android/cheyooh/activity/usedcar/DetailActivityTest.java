/*
 * Checks DetailActivity for one car: its title and price against the server record in
 * UsedCarTestData, its picture gallery and the full-screen ImagesBrowseActivity it starts, the
 * same-price block that starts SimilarCarActivity, collecting into CollectUsedCarTable, and the
 * error page with retry for an unknown id. open() starts TestServer and builds the activity
 * through a controller kept in a field, so tearDown can take it through pause, stop and destroy
 * after each test. Started screens are checked through the intents Robolectric records, and the
 * image browser is then built from its intent.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.ImageModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.CollectUsedCarTable;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Set only by open(); stays null if a test fails before opening, which tearDown checks for.
     */
    private ActivityController<DetailActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the remaining lifecycle steps in order so each test ends with the activity
            // destroyed.
            controller.pause().stop().destroy();
        }
    }

    /** Opens a car's detail as the lists do. */
    private DetailActivity open(String carId) {
        TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        it.putExtra("carId", carId);
        it.putExtra("from", 1);
        controller = Robolectric.buildActivity(DetailActivity.class, it).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The full-size picture shown in the browser, once the server has sent it. The loader works on
     * its own threads, so this waits in real time (SystemClock.sleep only moves Robolectric's clock).
     */
    private static Drawable bigPicture(ImagesBrowseActivity browser) throws InterruptedException {
        ViewGroup pager = (ViewGroup) browser.findViewById(R.id.images_layout_viewpager);
        // Polls up to 100 rounds of 50 ms, about 5 seconds, checking every pager child because the
        // shown page need not be child 0; on time-out it returns null, and the caller's
        // getIntrinsicWidth then throws.
        for (int i = 0; i < 100; i++) {
            for (int c = 0; c < pager.getChildCount(); c++) {
                ImageView view = (ImageView) pager.getChildAt(c).findViewById(R.id.big_image_browse_gestureimageview);
                if (view.getDrawable() != null) {
                    return view.getDrawable();
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheCarOpensPicturesAndSimilarCarsAndCollects() throws Exception {
        JsonObject car = UsedCarTestData.car("1033");
        DetailActivity a = open("1033");

        // The car's info.
        assertEquals(View.VISIBLE, a.findViewById(R.id.used_car_detail_scrollview).getVisibility());
        assertEquals(car.get("title").getAsString(), text(a.getWindow().getDecorView(), R.id.used_car_detail_title_tv));
        View priceRow = ((LinearLayout) a.findViewById(R.id.used_car_detail_normal_info_layout)).getChildAt(0);
        assertEquals(a.getString(R.string.pre_price_semicolon), text(priceRow, R.id.simple_info_key_tv));
        assertEquals(UsedCarTestData.price(car), text(priceRow, R.id.simple_info_value_tv));

        // Its pictures; one opens the full-screen browser with all of them.
        Gallery gallery = (Gallery) a.findViewById(R.id.used_car_detail_gallery);
        // The picture count comes from the car's images array, and the detail gallery, the list in
        // the browser's intent and the browser's own gallery must all match it.
        int pictures = car.getAsJsonArray("images").size();
        assertEquals(pictures, gallery.getAdapter().getCount());
        gallery.performItemClick(null, 0, 0);
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagesBrowseActivity.class.getName(), browse.getComponent().getClassName());
        ArrayList<ImageModel> images = (ArrayList<ImageModel>) browse.getSerializableExtra(ImagesBrowseActivity.KEY);
        assertEquals(pictures, images.size());
        // The first picture's big URL must end with the name built from the car id 1033, index 0
        // and size big.
        assertTrue(images.get(0).getBigImageUrl().endsWith("uc_image?name=c1033_0&size=big"));
        ImagesBrowseActivity browser = Robolectric.buildActivity(ImagesBrowseActivity.class, browse).setup().get();
        // The browser opens on the first picture counted from 1, so with four pictures the counter
        // reads 1/4.
        assertEquals("1/" + pictures, text(browser.getWindow().getDecorView(), R.id.images_layout_count_tv));
        assertEquals(pictures, ((Gallery) browser.findViewById(R.id.images_layout_gallery)).getAdapter().getCount());
        assertEquals(480, bigPicture(browser).getIntrinsicWidth());

        // Same-price cars: "more" opens SimilarCarActivity for this car.
        View samePrice = ((LinearLayout) a.findViewById(R.id.used_car_detail_other_layout)).getChildAt(0);
        assertEquals(a.getString(R.string.similar_price), text(samePrice, R.id.used_car_detail_same_layout_title_tv));
        samePrice.findViewById(R.id.used_car_detail_same_layout_more_tv).performClick();
        Intent similar = shadowOf(a).getNextStartedActivity();
        assertEquals(SimilarCarActivity.class.getName(), similar.getComponent().getClassName());
        assertEquals("1033", similar.getStringExtra(SimilarCarActivity.CAR_ID));
        assertEquals(SimilarCarActivity.SIMILAR_PRICE, similar.getIntExtra(SimilarCarActivity.DATA_TYPE, -1));

        // Collect stores the car as its list row; a second press takes it out again.
        CollectUsedCarTable table = CollectUsedCarTable.instance(a);
        a.findViewById(R.id.used_car_detail_title_right_button).performClick();
        assertEquals(a.getString(R.string.do_collect), ShadowToast.getTextOfLatestToast());
        assertTrue(table.exist("1033"));
        assertEquals(car.get("title").getAsString(), table.findAll().get(0).getName());
        assertEquals(UsedCarTestData.price(car), table.findAll().get(0).getPrice());
        a.findViewById(R.id.used_car_detail_title_right_button).performClick();
        assertFalse(table.exist("1033"));
    }

    @Test
    public void unknownCarShowsTheErrorPageAndItRetries() {
        DetailActivity a = open("9999");
        // Id 9999 has no car on the test server, so after loading the error layout replaces the
        // scroll view and the collect button is disabled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.used_car_detail_error_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.used_car_detail_scrollview).getVisibility());
        assertFalse(a.findViewById(R.id.used_car_detail_title_right_button).isEnabled());

        // Tapping the error layout retries: the wait layout is visible before
        // TestServer.waitForTasks, and the error layout is back after it because the id still
        // fails.
        a.findViewById(R.id.used_car_detail_error_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.used_car_detail_wait_layout).getVisibility());
        TestServer.waitForTasks();
        assertEquals(View.VISIBLE, a.findViewById(R.id.used_car_detail_error_layout).getVisibility());
    }
}
