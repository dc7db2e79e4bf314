/*
 * Checks the FAQ screen's expandable question list for its two entry points, FROM_ADD_CAR and
 * FROM_WZ. list and click idle the main looper, then force a 480x4000 measure and layout, so
 * getChildAt returns a view for each row. answer reads the answer panel of the row at a position.
 * The tests expect a click to open a row's answer and close any other open one, and a second click
 * on the same row to close it.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    private static FAQActivity open(int from) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class);
        it.putExtra(FAQActivity.FROM, from);
        return Robolectric.buildActivity(FAQActivity.class, it).setup().get();
    }

    private static ListView list(FAQActivity a) {
        ListView list = (ListView) a.findViewById(R.id.faq_layout_listview);
        layout(list);
        return list;
    }

    /** Lays the whole list out, tall enough for every row. */
    private static void layout(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // EXACTLY specs set the size regardless of any parent. Because nothing scrolls, child
        // index equals adapter position for all 14 rows of the longest list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static void click(ListView list, int position) {
        // The clicked child, its position and an id equal to the position go to the list's item
        // click listener. The list is then laid out again so the next reads see the rows after the
        // click.
        list.performItemClick(list.getChildAt(position), position, position);
        layout(list);
    }

    private static View answer(ListView list, int position) {
        // This relies on child index matching adapter position, which holds because layout shows
        // the list from its first row.
        return list.getChildAt(position).findViewById(R.id.faq_item_answer_layout);
    }

    @Test
    public void questionsShowARowOpensItsAnswerAndBackLeaves() {
        FAQActivity a = open(FAQActivity.FROM_ADD_CAR);
        ListView list = list(a);
        // The add-car entry shows 6 questions, against 14 for the FROM_WZ entry checked below.
        assertEquals(6, list.getAdapter().getCount());
        TextView firstQuestion = (TextView) list.getChildAt(0).findViewById(R.id.faq_item_question_tv);
        assertEquals(a.getString(R.string.edit_FAQ_1), firstQuestion.getText().toString());
        assertEquals(View.GONE, answer(list, 1).getVisibility());

        // Row 1 is the one with the picture of where the numbers are.
        click(list, 1);
        assertEquals(View.VISIBLE, answer(list, 1).getVisibility());
        TextView answerTv = (TextView) list.getChildAt(1).findViewById(R.id.faq_item_answer_tv);
        assertEquals(a.getString(R.string.edit_FAQ_2_answer), answerTv.getText().toString());
        // Row 1's answer has a picture, while row 3's picture stays hidden in the next test, so
        // the image is shown per row and not for every answer.
        assertEquals(View.VISIBLE,
                list.getChildAt(1).findViewById(R.id.faq_item_answer_img).getVisibility());

        a.findViewById(R.id.title_bar_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void oneAnswerIsOpenAtATimeAndTappingItAgainClosesIt() {
        ListView list = list(open(FAQActivity.FROM_ADD_CAR));
        click(list, 0);
        click(list, 3);
        // Opening row 3 closed row 0, which was opened just before it.
        assertEquals(View.GONE, answer(list, 0).getVisibility());
        assertEquals(View.VISIBLE, answer(list, 3).getVisibility());
        assertEquals(View.GONE,
                list.getChildAt(3).findViewById(R.id.faq_item_answer_img).getVisibility());
        click(list, 3);
        assertEquals(View.GONE, answer(list, 3).getVisibility());
    }

    @Test
    public void fromTheAgencyItShowsTheAgencyQuestionsUnderItsTitle() {
        FAQActivity a = open(FAQActivity.FROM_WZ);
        assertEquals(14, list(a).getAdapter().getCount());
        TextView title = (TextView) a.findViewById(R.id.title_bar_text);
        // The FROM_WZ entry also changes the title bar text to the weizhangdaiban string.
        assertEquals(a.getString(R.string.weizhangdaiban), title.getText().toString());
    }
}
