/*
 * Shows a list of FAQ questions in which at most one row is expanded to show its answer, and one
 * chosen row can also show an image under that answer. Questions and answers are arrays of string
 * resource ids matched by position. showAnswer changes which row is expanded and redraws the list.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

public class FAQAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * These are string resource ids. mAnswers is read at the same positions, so it needs an entry
     * for every position that can be expanded.
     */
    private int[] mQuestions;
    private int[] mAnswers;
    private int mSpecialIndex;
    private int mSpecialImgId;
    /**
     * The position whose answer is shown, or -1 when every row is collapsed.
     */
    private int mShowAnswerIndex = -1;

    public FAQAdapter(Context context, int[] questions, int[] answers, int specialIndex, int specialImgId) {
        mContext = context;
        mQuestions = questions;
        mAnswers = answers;
        mSpecialIndex = specialIndex;
        mSpecialImgId = specialImgId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mQuestions == null ? 0 : mQuestions.length;
    }

    @Override
    public Object getItem(int position) {
        return mQuestions != null ? mQuestions[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.faq_item_layout, null);
            vh.questionTv = (TextView) convertView.findViewById(R.id.faq_item_question_tv);
            vh.answerLayout = (LinearLayout) convertView.findViewById(R.id.faq_item_answer_layout);
            vh.answerTv = (TextView) convertView.findViewById(R.id.faq_item_answer_tv);
            vh.img = (ImageView) convertView.findViewById(R.id.faq_item_answer_img);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Both branches set the question text, its color and the answer visibility, because a
        // recycled row may come from an expanded position.
        if (position == mShowAnswerIndex) {
            vh.questionTv.setText(mQuestions[position]);
            vh.questionTv.setTextColor(mContext.getResources().getColor(R.color.text_color_orange2));
            vh.answerTv.setText(mAnswers[position]);
            vh.answerLayout.setVisibility(View.VISIBLE);

            // The image is shown only for mSpecialIndex, and only while that row is expanded.
            if (mSpecialIndex == position) {
                vh.img.setImageResource(mSpecialImgId);
                vh.img.setVisibility(View.VISIBLE);
            } else {
                vh.img.setVisibility(View.GONE);
            }
        } else {
            vh.questionTv.setText(mQuestions[position]);
            vh.questionTv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
            vh.answerLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Works as a toggle: tapping the open row closes it, and tapping another row moves the
     * expansion there. Example: from -1, showAnswer(2) opens row 2, a second showAnswer(2) sets -1
     * again, and showAnswer(4) while row 2 is open opens row 4 and closes row 2.
     */
    public void showAnswer(int clickIndex) {
        if (mShowAnswerIndex == clickIndex) {
            mShowAnswerIndex = -1;
        } else {
            mShowAnswerIndex = clickIndex;
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView questionTv;
        LinearLayout answerLayout;
        TextView answerTv;
        ImageView img;
    }

}
