/*
 * Binds each ReplyModel in the inherited list to a reply_item_layout row, reusing rows through a
 * ViewHolder kept in the view's tag. Each row is first filled with the model's plain fields. The
 * content and title lines are then always overwritten by one of two branches, chosen by whether
 * the model has an author alias.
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

import com.android.cheyooh.Models.ReplyModel;
import com.android.cheyooh.beijing.R;

import java.util.List;

/*
 *贴子回复列表
 */
public class ReplyAdapter extends SimpleBaseAdapter<ReplyModel> {

    public ReplyAdapter(Context context, List<ReplyModel> list) {
        super(context, list);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.getInflater().inflate(
                    R.layout.reply_item_layout, null);
            holder.headerIv = (ImageView) convertView
                    .findViewById(R.id.iv_user_header);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.likeTv = (TextView) convertView.findViewById(R.id.tv_like);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.commentsTv = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.likeIv = (ImageView) convertView.findViewById(R.id.iv_like);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReplyModel tModel = mList.get(position);
        holder.nameTv.setText(tModel.getAlias());

        holder.likeTv.setText(tModel.getLikesNum());
        holder.timeTv.setText(tModel.getTime());
        holder.titleTv.setText(tModel.getTitle());
        holder.commentsTv.setText(tModel.getConent());

        // 如果有authorAlias，说明是回复回复
        String authorAlias = tModel.getAuthorAlias();
        if (TextUtils.isEmpty(authorAlias)) {
            // The span from index 2 to 3 colours only 我, right after 回复, so thread text 好 gives
            // 回复我：好 with just 我 in blue.
            String allText = "回复我：" + tModel.getThread();

            SpannableStringBuilder spn = new SpannableStringBuilder(allText);
            spn.setSpan(new ForegroundColorSpan(0xff449dfb), 2, 3,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.commentsTv.setText(spn);
            holder.titleTv.setText(mContext.getString(R.string.origin_info,
                    tModel.getTitle()));
            // The like count and icon are shown here and hidden in the other branch, so each
            // branch must set both for recycled rows.
            holder.likeTv.setVisibility(View.VISIBLE);
            holder.likeIv.setVisibility(View.VISIBLE);
        } else {
            // The span starts after the two-character 回复 prefix and covers the alias length, so an
            // alias of length 2 colours indices 2 to 4 and leaves the colon uncoloured.
            int alisaLen = authorAlias.length();
            String allText = "回复" + authorAlias + "：" + tModel.getThread();

            SpannableStringBuilder spn = new SpannableStringBuilder(allText);
            spn.setSpan(new ForegroundColorSpan(0xff449dfb), 2, 2 + alisaLen,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.commentsTv.setText(spn);

            holder.titleTv.setText(mContext.getString(
                    R.string.origin_thread_text, tModel.getConent()));
            holder.likeTv.setVisibility(View.GONE);
            holder.likeIv.setVisibility(View.GONE);
        }

        // Only the string 1 gives the male icon; any other value gives the female icon, and
        // getGender must not return null because equals is called on it.
        holder.headerIv
                .setBackgroundResource(tModel.getGender().equals("1") ? R.drawable.icon_man
                        : R.drawable.icon_girl);
        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        ImageView headerIv;
        TextView timeTv;
        TextView likeTv;
        TextView titleTv;
        TextView nameTv;
        TextView commentsTv;
        ImageView likeIv;
    }
}
