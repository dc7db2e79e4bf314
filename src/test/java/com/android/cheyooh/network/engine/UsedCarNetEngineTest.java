package com.android.cheyooh.network.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.network.resultdata.UsedCarListResultData;
import com.android.cheyooh.util.UsedCarFilter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsedCarNetEngineTest {

    @After
    public void tearDown() {
        UsedCarFilter.instance().clear();
        UsedCarFilter.instance().setOrderBy(0);
    }

    private static UsedCarListResultData load(int page) {
        UsedCarNetEngine engine = new UsedCarNetEngine(page);
        assertTrue(engine.execute(RuntimeEnvironment.getApplication()));
        return (UsedCarListResultData) engine.getResultData();
    }

    @Test
    public void theFilterNarrowsTheListAndTheOrderSortsIt() {
        List<JsonObject> cars = TestServer.start().store("usedcars", null);
        UsedCarFilter filter = UsedCarFilter.instance();
        filter.setPriceRange(3); // 5-8万 in predata.db's filter options
        filter.setGearBox(0); // automatic
        filter.setOrderBy(2); // price low to high

        List<String> expected = new ArrayList<String>();
        synchronized (cars) {
            for (JsonObject car : cars) {
                double price = car.get("price").getAsDouble();
                if (price >= 5 && price < 8 && car.get("gearbox").getAsString().equals("0")
                        && car.get("status").getAsString().equals("SELLING")) {
                    expected.add(car.get("id").getAsString());
                }
            }
        }
        List<UsedCarListItemModel> shown = new ArrayList<UsedCarListItemModel>();
        UsedCarListResultData data = load(0);
        shown.addAll(data.getCarList());
        for (int page = 1; page < data.getTotalPage(); page++) {
            shown.addAll(load(page).getCarList());
        }
        assertEquals(expected.size(), shown.size());
        double last = 0;
        for (UsedCarListItemModel car : shown) {
            assertTrue(expected.contains(car.getId()));
            double price = Double.parseDouble(car.getPrice().replace("万", ""));
            assertTrue(price >= last);
            last = price;
        }
    }

    @Test
    public void pagesAreZeroBasedAndAPagePastTheEndIsAnError() {
        TestServer.start();
        UsedCarFilter.instance().setLocation(95); // 深圳
        UsedCarListResultData first = load(0);
        assertEquals(0, first.getCurrentPage());
        assertEquals(1, first.getTotalPage());
        for (UsedCarListItemModel car : first.getCarList()) {
            assertTrue(car.getId(), Integer.parseInt(car.getId()) > 1030);
        }
        UsedCarListResultData past = load(1);
        assertTrue(past.getErrorCode() != 0);
    }
}
