package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.AccountingTests;
import com.android.cheyooh.Models.AccidentRecordData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccidentRecordDatabase;
import com.android.cheyooh.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AccidentRecordActivityTest {

    // May and June 2015; names and titles show them in the device's time zone.
    private static final long MAY = 1430461805000L;
    private static final long JUNE = 1433206800000L;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private AccidentRecordData older;
    private AccidentRecordData newer;

    @Before
    public void twoRecords() throws Exception {
        AccidentTests.clearAppFolder();
        older = record(MAY, format("yyyyMMddHHmmss", MAY), 0);
        older.setScene("东长安街");
        newer = record(JUNE, format("yyyyMMddHHmmss", JUNE), 2);
        AccidentTests.write(new File(older.getRecordDataPath(), "IMG_1.jpg"), "photo");
        AccidentRecordDatabase db = AccidentRecordDatabase.instance(RuntimeEnvironment.getApplication());
        db.save(older);
        db.save(newer);
    }

    private static AccidentRecordData record(long time, String dir, int state) {
        AccidentRecordData d = new AccidentRecordData();
        d.setTime(time);
        d.setRecordDataPath(Config.RECORD_DIR + File.separator + dir);
        new File(d.getRecordDataPath()).mkdirs();
        d.setDisposalState(state);
        return d;
    }

    private static ListView open(AccidentRecordActivity[] out) {
        AccidentRecordActivity a = Robolectric.buildActivity(AccidentRecordActivity.class).setup().get();
        out[0] = a;
        ListView list = (ListView) a.findViewById(R.id.accident_record_layout_listview);
        AccountingTests.waitUntil(() -> list.getAdapter() != null);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void option(ListView list, int row, int option) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.options_dialog_list);
        options.performItemClick(null, option, option);
    }

    @Test
    public void listsRecordsOpensOneAndDeletesOne() {
        AccidentRecordActivity[] a = new AccidentRecordActivity[1];
        ListView list = open(a);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("事故-" + format("yyyy-MM-dd HH:mm:ss", JUNE), row(list, 0, R.id.accident_record_item_layout_description));
        assertEquals("私了", row(list, 0, R.id.accident_record_item_layout_situation));
        assertEquals("东长安街", row(list, 1, R.id.accident_record_item_layout_scene));
        assertEquals("处理中", row(list, 1, R.id.accident_record_item_layout_situation));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent edit = shadowOf(a[0]).getNextStartedActivity();
        assertEquals(EditRecordActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(older.getRecordDataPath(),
                ((AccidentRecordData) edit.getSerializableExtra("accident_record")).getRecordDataPath());

        option(list, 1, 1);
        AccountingTests.waitUntil(() -> list.getAdapter().getCount() == 1);
        List<AccidentRecordData> left = AccidentRecordDatabase.instance(a[0]).getAllRecordData();
        assertEquals(1, left.size());
        assertEquals(newer.getRecordDataPath(), left.get(0).getRecordDataPath());
        assertTrue(!new File(older.getRecordDataPath()).exists());
    }

    @Test
    public void exportsARecordAsAZipUnderTheExportFolder() throws Exception {
        AccidentRecordActivity[] a = new AccidentRecordActivity[1];
        ListView list = open(a);
        option(list, 1, 2);
        String stamp = format("yyyyMMddHHmmss", MAY);
        String zipPath = Config.EXPORT_DIR + File.separator + "事故-" + stamp + ".zip";
        AccountingTests.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已导出到：" + zipPath, ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<String>();
        ZipFile zip = new ZipFile(zipPath);
        try {
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
            }
        } finally {
            zip.close();
        }
        assertEquals(Arrays.asList(stamp + "/IMG_1.jpg"), names);
    }

    @Test
    public void exportingARecordWhoseFolderIsGoneFails() {
        new File(older.getRecordDataPath(), "IMG_1.jpg").delete();
        new File(older.getRecordDataPath()).delete();
        AccidentRecordActivity[] a = new AccidentRecordActivity[1];
        ListView list = open(a);
        option(list, 1, 2);
        AccountingTests.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(Config.EXPORT_DIR, "事故-" + format("yyyyMMddHHmmss", MAY) + ".zip").exists());
    }
}
