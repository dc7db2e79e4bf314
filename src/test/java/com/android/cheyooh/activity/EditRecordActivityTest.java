/*
 * Drives the accident record editor through three paths. The first builds a new record with a
 * photo, audio, location and insurer. The second reopens stored records and changes how they were
 * settled. The third leaves without saving when no location is available. Before each test the
 * @Before hook clears the app folder through AccidentTests. Leaving by the title bar's back button
 * raises a dialog: its first button saves and finishes with RESULT_OK, and its second leaves with
 * RESULT_CANCELED. Each test reads the outcome back through AccidentRecordDatabase.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.AccidentRecordData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccidentRecordDatabase;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.DateTimeTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditRecordActivityTest {

    @Before
    public void clear() {
        AccidentTests.clearAppFolder();
    }

    /**
     * This casts to TextView, which also covers EditText fields such as the scene field, since
     * EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewRecordTakesPhotoAudioTimePlaceAndInsurerAndIsSaved() throws Exception {
        // Built with no extras, the screen creates a new record whose data folder lies under
        // Config.RECORD_DIR. The record's time is shown in yyyy-MM-dd HH:mm:ss form.
        EditRecordActivity a = Robolectric.buildActivity(EditRecordActivity.class).setup().get();
        AccidentRecordData data = a.getAccidentRecordData();
        assertTrue(data.getRecordDataPath().startsWith(Config.RECORD_DIR));
        assertEquals(DateTimeTools.formatDateTime("yyyy-MM-dd HH:mm:ss", data.getTime()),
                text(a, R.id.scene_evidence_page_layout_time));

        // The camera writes the photo where the screen asked it to.
        a.findViewById(R.id.scene_evidence_page_layout_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT holds the file Uri the camera is told to write. The test writes that file
        // itself, then returns RESULT_OK with a null data intent, and the grid must list exactly
        // that path.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(data.getRecordDataPath(), photo.getParent());
        AccidentTests.write(photo, "jpeg");
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        GridView grid = (GridView) a.findViewById(R.id.scene_evidence_page_layout_image_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(photo.getPath(), grid.getAdapter().getItem(0));

        // Audio: the recorder screen records into the record's folder and keeps it on save.
        a.findViewById(R.id.scene_evidence_page_layout_audio).performClick();
        Intent audio = shadowOf(a).getNextStartedActivityForResult().intent;
        String audioPath = audio.getStringExtra("filePath");
        assertEquals(data.getRecordDataPath(), new File(audioPath).getParent());
        // The recorder is built from the very intent the editor started, so it gets the same
        // filePath extra inside the record's folder.
        RecordAudioActivity rec = Robolectric.buildActivity(RecordAudioActivity.class, audio).setup().get();
        rec.findViewById(R.id.record_layout_start_button).performClick();
        ((android.view.ViewGroup) rec.findViewById(R.id.title_bar_actions)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
        assertTrue(rec.isFinishing());

        // The place comes from the location.
        a.findViewById(R.id.scene_evidence_page_layout_auto_position).performClick();
        // Idling the main looper lets the location result posted by the click reach the scene
        // field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市东城区东长安街", text(a, R.id.scene_evidence_page_layout_scene));

        // The result page picks the insurer from the asset "insurance".
        a.findViewById(R.id.claims_result_page_reported_layout_insurance_company).performClick();
        ListView insurers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.options_dialog_list);
        // The insurer dialog lists 12 entries from the asset. Position 2 is clicked, with id 2 as
        // well, and its name must then appear on the result page.
        assertEquals(12, insurers.getAdapter().getCount());
        insurers.performItemClick(null, 2, 2);
        assertEquals("中国太平洋财产保险", text(a, R.id.claims_result_page_reported_layout_insurance_company));

        // Leaving asks whether to save; yes stores the record.
        a.findViewById(R.id.title_bar_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button1).performClick();
        // Saving keeps the record's folder, scene and insurer, and exactly one record is stored,
        // matched to this screen by its data path.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<AccidentRecordData> saved = AccidentRecordDatabase.instance(a).getAllRecordData();
        assertEquals(1, saved.size());
        assertEquals(data.getRecordDataPath(), saved.get(0).getRecordDataPath());
        assertEquals("北京市东城区东长安街", saved.get(0).getScene());
        assertEquals("中国太平洋财产保险", saved.get(0).getInsuranceCompany());
    }

    @Test
    public void editingAStoredRecordShowsItsOutcomeAndSavingReplacesIt() {
        AccidentRecordData stored = new AccidentRecordData();
        stored.setTime(1430461805000L);
        stored.setRecordDataPath(Config.RECORD_DIR + File.separator + "stored");
        stored.setDisposalState(1);
        // Disposal state 1 and this liability value are expected to come back as a ticked "已处理"
        // box and the full-liability radio button.
        stored.setLiability(4099);
        AccidentRecordDatabase db = AccidentRecordDatabase.instance(RuntimeEnvironment.getApplication());
        db.save(stored);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EditRecordActivity.class);
        it.putExtra("accident_record", stored);
        EditRecordActivity a = Robolectric.buildActivity(EditRecordActivity.class, it).setup().get();

        CheckBox dealt = (CheckBox) a.findViewById(R.id.claims_result_page_reported_layout_cbx);
        assertTrue(dealt.isChecked());
        assertEquals("已处理", dealt.getText().toString());
        assertEquals(R.id.claims_result_page_reported_layout_full_liability,
                ((RadioGroup) a.findViewById(R.id.claims_result_page_reported_layout_liability_rg)).getCheckedRadioButtonId());

        // Settling privately hides the report panel and keeps the memo of the private page.
        ((RadioButton) a.findViewById(R.id.claims_result_page_layout_private)).setChecked(true);
        assertEquals(View.GONE, a.findViewById(R.id.accident_result_report_layout).getVisibility());
        ((EditText) a.findViewById(R.id.accident_result_private_layout_memo)).setText("对方已赔偿");
        a.findViewById(R.id.title_bar_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button1).performClick();

        List<AccidentRecordData> saved = db.getAllRecordData();
        assertEquals(1, saved.size());
        // Still one record after saving, so the edit replaced the stored entry rather than adding
        // a copy. The private choice turned the disposal state from 1 into 2 and stored the memo
        // typed on the private page.
        assertEquals(2, saved.get(0).getDisposalState());
        assertEquals("对方已赔偿", saved.get(0).getMemo());
    }

    @Test
    public void aPrivatelySettledRecordTurnedToReportedKeepsTheUncheckedState() {
        AccidentRecordData stored = new AccidentRecordData();
        stored.setTime(1430461805000L);
        stored.setRecordDataPath(Config.RECORD_DIR + File.separator + "private");
        stored.setDisposalState(2);
        AccidentRecordDatabase db = AccidentRecordDatabase.instance(RuntimeEnvironment.getApplication());
        db.save(stored);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EditRecordActivity.class);
        it.putExtra("accident_record", stored);
        EditRecordActivity a = Robolectric.buildActivity(EditRecordActivity.class, it).setup().get();

        ((RadioButton) a.findViewById(R.id.claims_result_page_layout_report)).setChecked(true);
        assertFalse(((CheckBox) a.findViewById(R.id.claims_result_page_reported_layout_cbx)).isChecked());
        a.findViewById(R.id.title_bar_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button1).performClick();

        assertEquals(0, db.getAllRecordData().get(0).getDisposalState());
    }

    @Test
    public void withoutALocationThePlaceStaysAndLeavingWithoutSavingStoresNothing() {
        // The property is set only for this no-location case and cleared in finally, so later
        // tests in the same JVM do not see it.
        System.setProperty("amap.location", "none");
        try {
            EditRecordActivity a = Robolectric.buildActivity(EditRecordActivity.class).setup().get();
            ((EditText) a.findViewById(R.id.scene_evidence_page_layout_scene)).setText("路口");
            a.findViewById(R.id.scene_evidence_page_layout_auto_position).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("路口", text(a, R.id.scene_evidence_page_layout_scene));
            // After the failed lookup the typed place is kept and no dialog is left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            a.findViewById(R.id.title_bar_back).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button2).performClick(); // "否"
            // The second button leaves without saving: RESULT_CANCELED, the screen finishes and
            // the database holds no record.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            assertTrue(a.isFinishing());
            assertEquals(0, AccidentRecordDatabase.instance(a).getAllRecordData().size());
        } finally {
            System.clearProperty("amap.location");
        }
    }
}
