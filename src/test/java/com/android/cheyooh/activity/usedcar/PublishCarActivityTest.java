/*
 * Fills the PublishCarActivity form as a user would and checks what submitting does: a full form
 * with a front photo reaches the test server with its fields and images and then appears in the
 * buy list of its city, while a missing or malformed phone, a missing front photo or a server
 * error leave the form open with a toast. setUp logs in a new seller whose uid lets
 * SellTestData.carOf find what was published, and tearDown removes published cars, clears
 * UsedCarFilter and logs out. Rows are addressed by index through row(), and the brand, city and
 * photo screens are answered by building or faking the activity the form started for a result.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.SellCarsModel;
import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UncommittedCarTable;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.UsedCarFilter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishCarActivityTest {
    // Rows of the form in the order the screen adds them (each followed by a divider).
    private static final int BRAND = 0, TRANSFER = 1, PRICE = 2, MILEAGE = 3, CITY = 4, COLOR = 5,
            CONTACT = 6, PHONE = 7, REG_DATE = 8, USE_RANGE = 9, EXAMINATION = 10, INSURANCE = 11,
            LICENCE = 12, CERTIFICATE = 13, INVOICE = 14;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private String mUid;

    @Before
    public void setUp() {
        mUid = SellTestData.loginNewSeller(mContext);
    }

    @After
    public void tearDown() {
        SellTestData.removePublished();
        UsedCarFilter.instance().clear();
        UserInfo.logout(mContext);
    }

    private static PublishCarActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishCarActivity.class)
                .putExtra(PublishCarActivity.KEY_IS_EDIT, true);
        return Robolectric.buildActivity(PublishCarActivity.class, intent).setup().get();
    }

    private static View row(Activity a, int index) {
        // Rows and dividers alternate in the content layout, so row index i is child i * 2; PRICE
        // (2) is child 4, and the dividers sit at odd indexes.
        return ((LinearLayout) a.findViewById(R.id.publish_car_content_layout)).getChildAt(index * 2);
    }

    private static void type(Activity a, int index, String text) {
        ((EditText) row(a, index).findViewById(R.id.publish_car_simple_edittext)).setText(text);
    }

    private static String shown(Activity a, int index) {
        return ((TextView) row(a, index).findViewById(R.id.publish_car_simple_textview_layout_content_tv))
                .getText().toString();
    }

    /** Taps a choice row and picks the option at that position in its dialog. */
    private static void option(Activity a, int index, int choice) {
        // The options dialog is taken as the latest dialog after the tap, and choice is a plain
        // position in its list.
        row(a, index).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.options_dialog_list);
        list.performItemClick(null, choice, choice);
    }

    /** Taps a date row and confirms the YearMonthPicker's preset date. */
    private static void date(Activity a, int index) {
        row(a, index).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirms without moving the picker, so each date row takes whatever date the picker
        // starts with.
        picker.findViewById(R.id.datepicker_dialog_button1).performClick();
    }

    /** Hands the result of the screen the form started back to the form. */
    private static void answer(Activity form, Activity started) {
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(request.intent, shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** Brand through UsedCarChooseActivity, then everything the form requires but the photos. */
    private static void fillForm(PublishCarActivity a) {
        // peek keeps the form's for-result start recorded so answer can remove it and pass the
        // chooser's result back; the chooser is stepped through four levels, brand, series, year
        // and model, and the row then shows series and model.
        row(a, BRAND).performClick();
        Activity chooser = Robolectric.buildActivity(UsedCarChooseActivity.class,
                shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UsedCarChooseActivityTest.pick(chooser, "福特");
        UsedCarChooseActivityTest.pick(chooser, "福克斯");
        UsedCarChooseActivityTest.pick(chooser, "2012款");
        UsedCarChooseActivityTest.pick(chooser, "2012款 两厢 1.6L 手动舒适型");
        answer(a, chooser);
        assertEquals("福克斯 2012款 两厢 1.6L 手动舒适型", shown(a, BRAND));

        option(a, TRANSFER, 1);
        type(a, PRICE, "5.5");
        type(a, MILEAGE, "3.2");
        row(a, CITY).performClick();
        // The city chooser is only checked by class name and never built; the form receives a
        // result built here with cityName and cityId.
        ShadowActivity.IntentForResult city = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CityChooseActivity.class.getName(), city.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(city.intent, Activity.RESULT_OK,
                new Intent().putExtra("cityName", "杭州").putExtra("cityId", "330100"));
        option(a, COLOR, 1);
        type(a, CONTACT, "王先生");
        type(a, PHONE, "13912345678");
        date(a, REG_DATE);
        date(a, USE_RANGE);
        date(a, EXAMINATION);
        date(a, INSURANCE);
        // Position 0 is picked for the three document rows and 1 for transfer and color; the draft
        // test later expects color position 1 to read 白色.
        option(a, LICENCE, 0);
        option(a, CERTIFICATE, 0);
        option(a, INVOICE, 0);
    }

    /** Photos through PhotoSelectionActivity: the files are put in its folder, then confirmed. */
    private static void addPhotos(PublishCarActivity a, String... names) throws Exception {
        a.findViewById(R.id.publish_car_upload_images_layout).performClick();
        Intent intent = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The folder id comes from the EXTRA_KEY_ID extra, and the files are placed there before
        // PhotoSelectionActivity is built so they exist when it starts.
        SellTestData.putPhotos(intent.getStringExtra(PhotoSelectionActivity.EXTRA_KEY_ID), names);
        Activity photos = Robolectric.buildActivity(PhotoSelectionActivity.class, intent).setup().get();
        photos.findViewById(R.id.photo_selection_activity_layout_confirm).performClick();
        answer(a, photos);
    }

    @Test
    public void publishedCarWithItsPhotosIsOnTheServerAndInTheBuyList() throws Exception {
        PublishCarActivity a = open();
        fillForm(a);
        addPhotos(a, "p0.jpg", "p1.jpg");
        // The upload counter shows 2 for the two photos confirmed.
        assertEquals("2", ((TextView) a.findViewById(R.id.publish_car_upload_images_tv)).getText().toString());

        a.findViewById(R.id.publish_car_submit_btn).performClick();
        TestServer.waitForTasks();

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // carOf finds the car by the seller's uid; its record shows what the form sent: the title
        // from the chosen model, brandId 7, city 330100, price 5.5 as a number and two image
        // names.
        JsonObject car = SellTestData.carOf(mUid);
        assertNotNull(car);
        assertEquals("福克斯 2012款 两厢 1.6L 手动舒适型", car.get("title").getAsString());
        assertEquals("7", car.get("brandId").getAsString());
        assertEquals("330100", car.get("cityCode").getAsString());
        assertEquals(5.5, car.get("price").getAsDouble(), 0);
        assertEquals("13912345678", car.get("phone").getAsString());
        assertEquals(2, car.getAsJsonArray("images").size());
        // The first image name of the car must map to a non-empty byte array in the server's
        // usedcar_images store, so the upload carried data.
        Map<String, byte[]> images = TestServer.start().store("usedcar_images", null);
        assertTrue(images.get(car.getAsJsonArray("images").get(0).getAsString()).length > 0);
        // The photo folder now carries the server's id.
        assertTrue(PhotoSelectionActivity.frontImageExists(car.get("id").getAsString()));

        // The buy list of 杭州 shows it.
        new File(Config.CACHE_DIR, "UsedCarListCache").delete();
        UsedCarFilter.instance().setLocation(330100);
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        TestServer.waitForTasks();
        ListAdapter list = ((ListView) container.findViewById(R.id.pull_to_refresh_listview)).getAdapter();
        boolean found = false;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (item instanceof UsedCarListItemModel) {
                assertEquals(car.get("id").getAsString(), ((UsedCarListItemModel) item).getId());
                assertEquals("5.5万", ((UsedCarListItemModel) item).getPrice());
                found = true;
            }
        }
        assertTrue(found);
    }

    @Test
    public void aMissingPhoneIsRefusedBeforeAnythingIsSent() throws Exception {
        PublishCarActivity a = open();
        fillForm(a);
        // The phone is cleared after fillForm and a photo is added, so the phone is the only
        // required value missing; carOf staying null shows nothing was sent.
        type(a, PHONE, "");
        addPhotos(a, "p0.jpg");

        a.findViewById(R.id.publish_car_submit_btn).performClick();

        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(SellTestData.carOf(mUid));
    }

    @Test
    public void withoutTheFrontPhotoTheCarIsRefused() throws Exception {
        PublishCarActivity a = open();
        fillForm(a);
        // Only p1.jpg is given, while the accepted cases include p0.jpg, so the refusal comes from
        // the missing front photo.
        addPhotos(a, "p1.jpg");

        a.findViewById(R.id.publish_car_submit_btn).performClick();

        assertEquals("请上传车头照片", ShadowToast.getTextOfLatestToast());
        assertNull(SellTestData.carOf(mUid));
    }

    @Test
    public void anInvalidPhoneNumberIsRefused() {
        PublishCarActivity a = open();
        fillForm(a);
        // No photos are added here, yet the phone message is the toast, so the phone format is
        // checked before the photos.
        type(a, PHONE, "12345");

        a.findViewById(R.id.publish_car_submit_btn).performClick();

        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnfinishedCarIsKeptAndComesBack() {
        PublishCarActivity a = open();
        fillForm(a);
        type(a, PHONE, "");

        // The back control asks whether to keep the form; button1 saves it to UncommittedCarTable
        // with status UNCOMMITTED even though the phone is empty.
        a.findViewById(R.id.title_left_layout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.text_dialog_button1).performClick();

        assertTrue(a.isFinishing());
        List<SellCarsModel> kept = UncommittedCarTable.getAll(mContext);
        assertEquals(1, kept.size());
        SellCarsModel draft = kept.get(0);
        assertEquals(SellCarsModel.SellCarsStatus.UNCOMMITTED, draft.getStatus());

        // Reopening with the draft in KEY_DATA must refill the chosen brand, city and color and
        // the typed price.
        Intent again = new Intent(mContext, PublishCarActivity.class)
                .putExtra(PublishCarActivity.KEY_IS_EDIT, true).putExtra(PublishCarActivity.KEY_DATA, draft);
        PublishCarActivity b = Robolectric.buildActivity(PublishCarActivity.class, again).setup().get();
        assertEquals("福克斯 2012款 两厢 1.6L 手动舒适型", shown(b, BRAND));
        assertEquals("杭州", shown(b, CITY));
        assertEquals("白色", shown(b, COLOR));
        assertEquals("5.5", ((EditText) row(b, PRICE).findViewById(R.id.publish_car_simple_edittext))
                .getText().toString());
    }

    @Test
    public void theServerRefusingShowsItsTipAndKeepsTheForm() throws Exception {
        StubServer server = TestServer.start();
        // The normal uc_publish_car handler is saved first and restored in finally, so the failing
        // handler does not reach later tests even when an assertion fails.
        StubServer.Handler publish = server.handler("uc_publish_car");
        server.on("uc_publish_car", req -> {
            // Every publish request fails with code 9 and this message; the form must show the
            // message as its toast and stay open.
            throw new StubServer.Fail(9, "车源审核繁忙，请稍后再试");
        });
        try {
            PublishCarActivity a = open();
            fillForm(a);
            addPhotos(a, "p0.jpg");
            a.findViewById(R.id.publish_car_submit_btn).performClick();
            TestServer.waitForTasks();

            assertEquals("车源审核繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        } finally {
            server.on("uc_publish_car", publish);
        }
    }
}
