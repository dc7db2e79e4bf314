/*
 * Binds ThreadModel items into thread_item_layout rows with reply count, likes, time, content and
 * a quoted title, reusing rows through a ViewHolder. The name and avatar come from the UserInfo
 * for the context, not from the model, so every row shows the same user. Whether the item has an
 * author alias decides between a plain post layout and a reply layout with a coloured alias.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.ThreadModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class ThreadsAdapter extends SimpleBaseAdapter<ThreadModel> {

    /**
     * This field hides the inherited mContext inside this class; the constructor sets it to the
     * same context passed to super.
     */
    private Context mContext;

    public ThreadsAdapter(Context context, List<ThreadModel> list) {
        super(context, list);
        mContext = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.getInflater().inflate(R.layout.thread_item_layout, null);
            holder.headerIv = (ImageView) convertView.findViewById(R.id.iv_user_header);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.threadTv = (TextView) convertView.findViewById(R.id.tv_thread);
            holder.likeTv = (TextView) convertView.findViewById(R.id.tv_like);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.commentsTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.likeIv = (ImageView) convertView.findViewById(R.id.iv_like);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ThreadModel tModel = mList.get(position);

        // The reply count is directly followed by the R.string.reply text, so a count of 12 comes
        // first with no separator.
        holder.threadTv.setText(tModel.getThreadsNum() + mContext.getString(R.string.reply));
        holder.likeTv.setText(tModel.getLikesNum());
        holder.timeTv.setText(tModel.getTime());
        String authorAlias = tModel.getAuthorAlias();
        String comments = tModel.getConent();
        // With no alias, the row shows plain content, the post title, and the reply and like
        // counts; both branches set all three visibilities for recycled rows.
        if (TextUtils.isEmpty(authorAlias)) {
            holder.commentsTv.setText(comments);
            holder.titleTv.setText(mContext.getString(R.string.origin_info, tModel.getTitle()));
            holder.threadTv.setVisibility(View.VISIBLE);
            holder.likeTv.setVisibility(View.VISIBLE);
            holder.likeIv.setVisibility(View.VISIBLE);
        } else {
            int alisaLen = authorAlias.length();
            // The coloured span starts after 回复 and covers the alias, so an alias of length 3
            // colours indices 2 to 5, before the colon.
            String allText = "回复" + authorAlias + "：" + comments;

            SpannableStringBuilder spn = new SpannableStringBuilder(allText);
            spn.setSpan(new ForegroundColorSpan(0xff449dfb), 2, 2 + alisaLen,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.commentsTv.setText(spn);

            // In the reply layout, the title line quotes the source content through
            // origin_thread_text.
            holder.titleTv.setText(mContext.getString(R.string.origin_thread_text,
                    tModel.getSourceContent()));
            holder.threadTv.setVisibility(View.GONE);
            holder.likeTv.setVisibility(View.GONE);
            holder.likeIv.setVisibility(View.GONE);
        }

        holder.nameTv.setText(UserInfo.getUserInfo(mContext).getAlias());
        // Gender is an int here: 1 gives the male icon, and any other value gives the female icon.
        holder.headerIv.setBackgroundResource(UserInfo.getUserInfo(mContext).getGender() == 1 ? R.drawable.icon_man
                : R.drawable.icon_girl);
        return convertView;
    }

    private static class ViewHolder {

        ImageView headerIv;
        TextView timeTv;
        TextView threadTv;
        TextView likeTv;
        TextView commentsTv;
        TextView titleTv;
        TextView nameTv;
        ImageView likeIv;
    }
}
