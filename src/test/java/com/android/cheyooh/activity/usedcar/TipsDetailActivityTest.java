/*
 * Opens the tip detail screen with "tips/2" in the "path" extra and checks its title and the start
 * of its content. The test starts no TestServer and waits for no tasks, so the text must already
 * be in place when setup() returns.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipsDetailActivityTest {

    @Test
    public void showsTheTipItsPathNames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipsDetailActivity.class);
        intent.putExtra("path", "tips/2");
        TipsDetailActivity a = Robolectric.buildActivity(TipsDetailActivity.class, intent).setup().get();

        assertEquals("检查有无事故", ((TextView) a.findViewById(R.id.tips_detail_title_tv)).getText().toString());
        String content = ((TextView) a.findViewById(R.id.tips_detail_content_tv)).getText().toString();
        // The content is passed as the assertion message, so a failure prints the whole text.
        assertTrue(content, content.startsWith("打开发动机舱和后备箱"));
    }
}
