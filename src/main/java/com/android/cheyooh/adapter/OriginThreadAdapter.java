/*
 * Lists the replies in a comment thread; each row shows the author name, the name being replied to
 * if there is one, the reply text and a like indicator. getView recycles rows through
 * CommentViewHolder and passes the holder and model to initData. initData builds the colored name
 * line as HTML, then calls initLikeState to style the like icon, background, count color and count
 * text. All of these are set on every bind, so a recycled row never keeps the previous reply's
 * like state.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class OriginThreadAdapter extends SimpleBaseAdapter<SubCommontsModel> {
	
	
	public OriginThreadAdapter(Context context, List<SubCommontsModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubCommontsModel subCommontsModel = mList.get(position);
		CommentViewHolder commentViewHolder;
		if (convertView == null) {
			convertView = this.getInflater().inflate(R.layout.item_origin_thread, null);
			commentViewHolder = new CommentViewHolder();
			commentViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			commentViewHolder.content = (TextView) convertView.findViewById(R.id.comments_content);
			commentViewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_like);
			commentViewHolder.likeNum = (TextView) convertView.findViewById(R.id.like_size);
			commentViewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
			convertView.setTag(commentViewHolder);
		} else {
			commentViewHolder = (CommentViewHolder) convertView.getTag();
		}
		initData(commentViewHolder, subCommontsModel);
		return convertView;
	}

	/**
	 * init view data
	 */
	private void initData(CommentViewHolder commentViewHolder, final SubCommontsModel subCommontsModel) {

		String nameText;
		// When there is a reply target, the row shows "name reply target:", otherwise "name:". The
		// names are escaped before they go into HTML, so a name shows as it is written.
		if (subCommontsModel.getBeReplyName() != null && !subCommontsModel.getBeReplyName().equals("")) {
			// htmlEncode turns characters such as < and & into entities; for example, a name "a<b"
			// becomes "a&lt;b", which Html.fromHtml shows again as a<b.
			nameText = "<font color=\"#449dfb\">" + TextUtils.htmlEncode(String.valueOf(subCommontsModel.getName())) + "</font><font color=\"#828282\">回复</font>"
					+ "<font color=\"#449dfb\">" + TextUtils.htmlEncode(subCommontsModel.getBeReplyName()) + ":" + "</font>";
		} else {
			nameText = "<font color=\"#449dfb\">" + TextUtils.htmlEncode(String.valueOf(subCommontsModel.getName())) + ":";
		}
		// Html.fromHtml turns the font tags into colored spans, so the author and the reply target
		// get one color and the reply word another.
		commentViewHolder.name.setText(Html.fromHtml(nameText));
		commentViewHolder.content.setText(subCommontsModel.getContent());
		initLikeState(commentViewHolder, subCommontsModel);
	}

	/**
	 * init like state
	 * 
	 * @param commentViewHolder
	 * @param subCommontsModel
	 */
	private void initLikeState(CommentViewHolder commentViewHolder, final SubCommontsModel subCommontsModel) {
		
        
		// Every visual of the like control comes from this one flag, so all four settings must
		// change together to stay consistent.
		boolean isLike = subCommontsModel.isLike();
		commentViewHolder.likeIcon.setBackgroundResource(isLike ? R.drawable.like_ed : R.drawable.un_like);
		commentViewHolder.likeLayout.setBackgroundResource(isLike ? R.drawable.like : R.drawable.like_normal);
		commentViewHolder.likeNum.setTextColor(isLike ? mContext.getResources().getColor(R.color.editcar_color2)
				: mContext.getResources().getColor(R.color.color_828282));
		commentViewHolder.likeNum.setText(subCommontsModel.getLikeNum());
	}

	private static class CommentViewHolder {
		private TextView name;
		private TextView content;
		private LinearLayout likeLayout;
        private TextView likeNum;
		private ImageView likeIcon;
    }
}
