package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndALongPressShowsTheChannel() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) a.findViewById(R.id.about_version_name);
        assertEquals("1.0.0", version.getText().toString());

        a.findViewById(R.id.about_layout_channel).performLongClick();
        assertEquals("official", ShadowToast.getTextOfLatestToast());
    }
}
