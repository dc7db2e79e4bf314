/*
 * Drives the audio recording screen, which gets its output file from the "filePath" extra. Saving
 * before anything is recorded must only show a toast and keep the screen open. Once recording
 * starts and a file exists at that path, leaving through the back button and the dialog's third
 * button must delete the file, set RESULT_CANCELED and finish.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest {

    @Test
    public void savingNothingSaysSoAndDroppingARecordingDeletesItsFile() throws Exception {
        // Runs first so that the later check that the audio file is gone depends only on what this
        // test does.
        AccidentTests.clearAppFolder();
        File audio = new File(Config.RECORD_DIR, "AUD_1.3gpp");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), RecordAudioActivity.class);
        // The same path is checked after the dialog, so the screen and the test must agree on this
        // exact file.
        it.putExtra("filePath", audio.getPath());
        RecordAudioActivity a = Robolectric.buildActivity(RecordAudioActivity.class, it).setup().get();

        ((ViewGroup) a.findViewById(R.id.title_bar_actions)).getChildAt(0).performClick();
        // The first action in the title bar is save, and with nothing recorded it answers with a
        // toast.
        assertEquals("您还没有录音", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.record_layout_start_button).performClick();
        // The host's recorder writes nothing: the file stands for what it would have written.
        AccidentTests.write(audio, "amr");
        a.findViewById(R.id.title_bar_back).performClick();
        // The third dialog button drops the recording rather than keeping it, which is why the
        // file must be gone afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button3).performClick(); // "取消"
        assertFalse(audio.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
