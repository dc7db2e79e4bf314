/*
 * Drives ContainerActivity under Robolectric through its five bottom tabs and checks what each
 * page shows: the buy list with paging and a region filter, the recommended list, collected cars,
 * tips, and the user's own listings with sold, delete and paging. Tests open the activity through
 * open(), switch tabs through tab(), and read list rows through adapter() and carIds(), which
 * unwrap a HeaderViewListAdapter so header rows are not counted. setUp starts TestServer and
 * removes the list cache file, and tearDown removes published cars, clears the shared
 * UsedCarFilter singleton and logs out, so one test's state does not reach the next.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.SellCarsModel;
import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.adapter.SellCarsAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.CollectUsedCarTable;
import com.android.cheyooh.database.UncommittedCarTable;
import com.android.cheyooh.fragment.usedcar.BuyUsedCarFragment;
import com.android.cheyooh.fragment.usedcar.SellCarsListFragment;
import com.android.cheyooh.network.engine.PublishUsedCarNetEngine;
import com.android.cheyooh.network.resultdata.PublishUsedCarResultData;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.UsedCarFilter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
    /**
     * The Robolectric application context, used for logging in, publishing and opening the
     * database tables.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start();
        // Removes the on-disk used-car list cache in Config.CACHE_DIR so each test starts without
        // a cached list; File.delete simply returns false when the file is absent.
        new File(Config.CACHE_DIR, "UsedCarListCache").delete();
    }

    @After
    public void tearDown() {
        // Undoes what tests change: cars they published, the process-wide UsedCarFilter singleton
        // that the region test fills through FilterActivity, and the user that the listing tests
        // log in.
        SellTestData.removePublished();
        UsedCarFilter.instance().clear();
        UserInfo.logout(mContext);
    }

    private static ContainerActivity open() {
        // setup() runs the whole start-up (create, start, resume, visible), and the
        // TestServer.waitForTasks that follows keeps the first tab's list from being read before
        // that wait.
        ContainerActivity a = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        TestServer.waitForTasks();
        return a;
    }

    private static void tab(ContainerActivity a, int button) {
        // Clicks a bottom tab by view id, then waits on TestServer.waitForTasks the same way
        // open() does, so assertions on the new page come after that wait.
        a.findViewById(button).performClick();
        TestServer.waitForTasks();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if no
        // view under root has it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View page(ContainerActivity a) {
        // The view with id container holds the page of the open tab, so title and list lookups go
        // through it rather than the whole activity.
        return a.findViewById(R.id.container);
    }

    private static Adapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter;
        // unwrapping makes getCount and getItem cover data rows only, so a list with a
        // pull-to-refresh header and 10 cars counts 10, not 11.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The ids of the cars a list of UsedCarListItemModel shows. */
    private static List<String> carIds(ListView list) {
        List<String> ids = new ArrayList<String>();
        Adapter adapter = adapter(list);
        // A null adapter, meaning the list is not filled yet, yields an empty list instead of an
        // exception; each item is cast to UsedCarListItemModel, so other row types throw here.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((UsedCarListItemModel) adapter.getItem(i)).getId());
        }
        return ids;
    }

    /** Runs the main looper until the condition holds (for pages that load on a plain thread). */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Runs at most 100 rounds, about 2 seconds, and returns quietly if the condition never
        // holds, leaving the caller's assertion to report it. Thread.sleep gives the loading
        // thread real time, SystemClock.sleep moves Robolectric's clock so delayed main-looper
        // messages come due, and idle then runs them.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListView sellList(ContainerActivity a) {
        return (ListView) a.findViewById(R.id.sell_cars_listview);
    }

    @Test
    public void theFiveTabsSwitchPages() {
        ContainerActivity a = open();
        assertTrue(a.findViewById(R.id.first_button).isSelected());
        assertEquals(a.getString(R.string.buy_channel), text(page(a), R.id.title_text));

        // Buttons and expected titles are paired by index, and the walk ends on first_button so
        // the return to the starting tab is checked too; after each click only the clicked button
        // may be selected, checked against the other four.
        int[] buttons = {R.id.second_button, R.id.third_button, R.id.fouth_button, R.id.fifth_button,
                R.id.first_button};
        int[] titles = {R.string.sell_cars, R.string.hot_recommend, R.string.my_favorite,
                R.string.buy_usedcar_tips, R.string.buy_channel};
        for (int i = 0; i < buttons.length; i++) {
            tab(a, buttons[i]);
            assertTrue(a.findViewById(buttons[i]).isSelected());
            assertEquals(a.getString(titles[i]), text(page(a), R.id.title_text));
            for (int other : buttons) {
                if (other != buttons[i]) {
                    assertFalse(a.findViewById(other).isSelected());
                }
            }
        }
    }

    @Test
    public void aRotationKeepsTheOpenTab() {
        // A controller is kept instead of using open() because recreate needs it; recreate
        // rebuilds the activity as a configuration change does, and c.get() afterwards returns the
        // new instance, so the asserts read the rebuilt views.
        ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class).setup();
        TestServer.waitForTasks();
        tab(c.get(), R.id.third_button);
        c.recreate();
        TestServer.waitForTasks();

        ContainerActivity a = c.get();
        assertTrue(a.findViewById(R.id.third_button).isSelected());
        assertEquals(a.getString(R.string.hot_recommend), text(page(a), R.id.title_text));
    }

    @Test
    public void buyListPagesTheCarsAndNarrowsToTheFilterRegion() {
        ContainerActivity a = open();
        ListView list = (ListView) page(a).findViewById(R.id.pull_to_refresh_listview);
        // The first page holds 10 cars; after onFooterRefreshing asks for more, 20 rows show the
        // second page was appended rather than replacing the first.
        assertEquals(10, carIds(list).size());
        // Takes the buy fragment from index 0 of the fragment manager's list, which matches while
        // only the first tab has been opened.
        BuyUsedCarFragment buy = (BuyUsedCarFragment) a.getSupportFragmentManager().getFragments().get(0);
        buy.onFooterRefreshing();
        TestServer.waitForTasks();
        assertEquals(20, carIds(list).size());

        // FilterActivity: the region 上海 through the city chooser, then commit.
        page(a).findViewById(R.id.title_right_button).performClick();
        // The filter is built from the exact intent ContainerActivity started for a result, and
        // its result code and intent are later handed back through receiveResult as the framework
        // would.
        ShadowActivity.IntentForResult toFilter = shadowOf(a).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter.intent).setup().get();
        filter.findViewById(R.id.filter_layout_region).performClick();
        ShadowActivity.IntentForResult toCity = shadowOf(filter).getNextStartedActivityForResult();
        // The city chooser is never built; its answer is supplied directly with cityName and
        // cityId extras.
        shadowOf(filter).receiveResult(toCity.intent, Activity.RESULT_OK,
                new Intent().putExtra("cityName", "上海").putExtra("cityId", "310100"));
        filter.findViewById(R.id.filter_layout_commit).performClick();
        shadowOf(a).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        // The list's header refresh starts after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        TestServer.waitForTasks();

        List<String> ids = carIds(list);
        // The filtered list holds 9 cars, and every id is looked up in UsedCarTestData to check
        // its cityCode is the chosen 310100, so a single car from another city fails the test.
        assertEquals(9, ids.size());
        for (String id : ids) {
            assertEquals("310100", UsedCarTestData.car(id).get("cityCode").getAsString());
        }
    }

    @Test
    public void recommendedTabShowsTheHotCarsOfTheDefaultCity() {
        ContainerActivity a = open();
        tab(a, R.id.third_button);

        // With no region chosen the recommended tab names 深圳 in its right title button, and each
        // of the ten listed cars is checked to have that cityName.
        assertEquals("深圳", text(page(a), R.id.title_right_button));
        List<String> ids = carIds((ListView) page(a).findViewById(R.id.pull_to_refresh_listview));
        assertEquals(10, ids.size());
        for (String id : ids) {
            assertEquals("深圳", UsedCarTestData.car(id).get("cityName").getAsString());
        }
    }

    @Test
    public void collectedTabListsACarCollectedInTheDetailAndClearsIt() throws Exception {
        // The car is collected in DetailActivity, opened with the same carId and from extras
        // DetailActivityTest uses, before ContainerActivity exists, so the collected tab must read
        // it back from CollectUsedCarTable.
        Intent detail = new Intent(mContext, DetailActivity.class).putExtra("carId", "1011").putExtra("from", 1);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        TestServer.waitForTasks();
        d.findViewById(R.id.used_car_detail_title_right_button).performClick();

        final ContainerActivity a = open();
        tab(a, R.id.fouth_button);
        final ListView list = (ListView) page(a).findViewById(R.id.collect_usedcar_list);
        // The collected page fills its list outside TestServer's waits, so the list is polled
        // until an adapter is set.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(java.util.Collections.singletonList("1011"), carIds(list));

        // The right title button opens a confirmation dialog whose button1 confirms; the visible
        // no-data view and the empty table then show the page and the database were both cleared.
        page(a).findViewById(R.id.title_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button1).performClick();
        idleUntil(() -> page(a).findViewById(R.id.collect_usedcar_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page(a).findViewById(R.id.collect_usedcar_nodata).getVisibility());
        assertTrue(CollectUsedCarTable.instance(a).findAll().isEmpty());
    }

    @Test
    public void tipsTabListsTheTipsAndOpensOne() {
        ContainerActivity a = open();
        tab(a, R.id.fifth_button);
        ListView list = (ListView) page(a).findViewById(R.id.usedcar_tips_list);
        assertEquals(5, list.getAdapter().getCount());

        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TipsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tips/2", started.getStringExtra("path"));
    }

    /** Publishes a car for the logged-in user as the publish screen does; returns its server id. */
    private String publish(String price) throws Exception {
        // Sets every field the publish form sends, with fixed values and only the price passed in.
        SellCarsModel car = new SellCarsModel();
        car.setBrandId("2010101");
        car.setIncludeTransfer(1);
        car.setPrePrice(price);
        car.setMileage("2");
        car.setCityCode("320100");
        car.setCarColor(0);
        car.setOwner("李女士");
        car.setPhone("13700001111");
        car.setRegDate("2014-05");
        car.setUseRange("2026");
        car.setAnnualExamination("2026-05");
        car.setVehicleInsurance("2026-05");
        car.setVehicleLicense(1);
        car.setRegistrationCertificate(1);
        car.setInvoice(1);
        car.setContactTime("随时联系");
        // One photo file is placed under the model's id before sending; the engine then runs
        // directly on the test thread and must report success with error code 0, and the server's
        // id for the car is returned.
        SellTestData.putPhotos(car.getId(), "p0.jpg");
        PublishUsedCarNetEngine engine = new PublishUsedCarNetEngine(car);
        assertTrue(engine.execute(mContext));
        PublishUsedCarResultData result = (PublishUsedCarResultData) engine.getResultData();
        assertEquals(0, result.getErrorCode());
        return result.getCarId();
    }

    @Test
    public void myListingsShowTheUsersCarsAndSoldAndDeleteReachTheServer() throws Exception {
        // A newly logged-in seller has nothing listed, so the sell tab holds just the two cars
        // published here and the local draft.
        SellTestData.loginNewSeller(mContext);
        String first = publish("8");
        String second = publish("9.5");
        // The draft carries only a brand name and is stored on the device in UncommittedCarTable,
        // not sent to the server.
        SellCarsModel draft = new SellCarsModel();
        draft.setBrandName("雅阁 2014款 2.0L EX 豪华版");
        UncommittedCarTable.save(mContext, draft);

        ContainerActivity a = open();
        tab(a, R.id.second_button);
        ListView list = sellList(a);
        // To the buy page and back: the sell page comes back with what it listed.
        tab(a, R.id.first_button);
        tab(a, R.id.second_button);
        // assertSame shows the sell page's ListView is the same object after leaving and
        // returning, so the page was kept rather than rebuilt.
        assertSame(list, sellList(a));
        SellCarsAdapter adapter = (SellCarsAdapter) adapter(list);
        // Three rows: the local draft, then the two published cars, with second (published later)
        // at row 1.
        assertEquals(3, adapter.getCount());
        // The draft first, then the server's cars, newest first.
        View draftRow = adapter.getView(0, null, list);
        assertEquals(a.getString(R.string.uncommitted), text(draftRow, R.id.sell_cars_list_item_status_tv));
        assertEquals(second, ((SellCarsModel) adapter.getItem(1)).getId());
        View row = adapter.getView(1, null, list);
        assertEquals("雅阁 2014款 2.0L EX 豪华版", text(row, R.id.sell_cars_list_item_name_tv));
        assertEquals(a.getString(R.string.selling), text(row, R.id.sell_cars_list_item_status_tv));

        // Mark as sold.
        row.findViewById(R.id.sell_cars_list_item_sold_btn).performClick();
        TestServer.waitForTasks();
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.sold),
                text(adapter.getView(1, null, list), R.id.sell_cars_list_item_status_tv));
        assertEquals("TRADING", UsedCarTestData.car(second).get("status").getAsString());

        // Long press shows delete; deleting takes the car off the server and the list. List
        // positions count the pull-to-refresh header first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        adapter.getView(2, null, list).findViewById(R.id.sell_cars_list_item_delete_btn).performClick();
        TestServer.waitForTasks();
        assertEquals(a.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, adapter.getCount());
        // find returns null once UsedCarTestData no longer knows the id, which shows the server
        // dropped the car.
        assertNull(find(first));

        // The draft is deleted on the device alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        adapter.getView(0, null, list).findViewById(R.id.sell_cars_list_item_delete_btn).performClick();
        assertEquals(1, adapter.getCount());
        assertTrue(UncommittedCarTable.getAll(mContext).isEmpty());
    }

    @Test
    public void myListingsLoadTheirNextPageAsTheListScrolls() throws Exception {
        SellTestData.loginNewSeller(mContext);
        // Eleven cars is one more than the 10 the first page shows, so exactly one car should
        // arrive with the next page.
        for (int i = 0; i < 11; i++) {
            publish(String.valueOf(5 + i));
        }
        ContainerActivity a = open();
        tab(a, R.id.second_button);
        Adapter adapter = adapter(sellList(a));
        assertEquals(10, adapter.getCount());
        SellCarsListFragment sell = null;
        // The sell fragment is found by type rather than by index, since the buy fragment is in
        // the manager too; if none is found sell stays null and the next line throws.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SellCarsListFragment) {
                sell = (SellCarsListFragment) f;
            }
        }
        sell.onFooterRefreshing();
        TestServer.waitForTasks();
        // Ids go into a set so that a first-page car repeated on the next page would leave fewer
        // than 11 distinct ids even with 11 rows.
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((SellCarsModel) adapter.getItem(i)).getId());
        }
        assertEquals(11, adapter.getCount());
        assertEquals(11, ids.size());
    }

    @Test
    public void anEmptyListingOpensThePublishScreen() {
        SellTestData.loginNewSeller(mContext);
        ContainerActivity a = open();
        tab(a, R.id.second_button);

        // A logged-in seller with no cars sees the no-cars text, and the page itself starts
        // PublishCarActivity with KEY_IS_EDIT true without any tap.
        assertEquals(a.getString(R.string.have_not_publish_cars),
                text(page(a), R.id.wait_view_layout_textview));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishCarActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(PublishCarActivity.KEY_IS_EDIT, false));
    }

    @Test
    public void myListingsAskALoggedOutUserToLogIn() {
        // No one logs in here, so the sell tab answers with a login toast and the load-failed text
        // instead of a list.
        ContainerActivity a = open();
        tab(a, R.id.second_button);

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.load_faild_please_try_again),
                text(page(a), R.id.wait_view_layout_textview));
    }

    /**
     * UsedCarTestData.car signals an unknown id with IllegalArgumentException; turning that into
     * null lets a deleted car be checked with assertNull.
     */
    private static JsonObject find(String id) {
        try {
            return UsedCarTestData.car(id);
        } catch (IllegalArgumentException gone) {
            return null;
        }
    }
}
