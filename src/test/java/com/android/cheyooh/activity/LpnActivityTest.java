/*
 * Checks the plate number entry screen. It opens with a province prefix in the name extra, the
 * rest of the plate is typed into its edit field, the title bar's right button confirms and its
 * left area cancels. A valid entry comes back upper-cased after the prefix with RESULT_OK, and
 * cancelling returns RESULT_CANCELED. An invalid or empty entry keeps the screen open and shows a
 * toast.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LpnActivityTest {

    private static LpnActivity open(String prefix) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LpnActivity.class);
        it.putExtra("name", prefix);
        return Robolectric.buildActivity(LpnActivity.class, it).setup().get();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(LpnActivity a, String text) {
        ((EditText) a.findViewById(R.id.lpn_layout_edit)).setText(text);
    }

    @Test
    public void typingThePlateAndFinishingReturnsIt() {
        LpnActivity a = open("粤");
        type(a, "b12345");
        a.findViewById(R.id.title_right_button).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // b12345 comes back as B12345 joined to the prefix 粤.
        assertEquals("粤B12345", shadowOf(a).getResultIntent().getStringExtra("lpn"));
    }

    @Test
    public void cancelReturnsCanceled() {
        LpnActivity a = open("粤");
        type(a, "b12345");
        a.findViewById(R.id.title_left_layout).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void aPlateThatIsNotALetterAndFiveOrSixMoreStaysWithAHint() {
        LpnActivity a = open("粤");
        // This entry starts with a digit instead of a letter, so it is rejected.
        type(a, "1b2345");
        a.findViewById(R.id.title_right_button).performClick();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.illegal_lpn), ShadowToast.getTextOfLatestToast());

        // An empty field gets its own hint, different from the one for a malformed plate.
        type(a, "");
        a.findViewById(R.id.title_right_button).performClick();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.please_input_lpn), ShadowToast.getTextOfLatestToast());
    }
}
