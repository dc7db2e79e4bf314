/*
 * Builds the rows of a comment thread. Each row shows one top-level comment with its author, date,
 * text, avatar and like state, followed by a FloorView that holds its sub-comments. getView reuses
 * rows through FatherViewHolder and, in a fixed order, fills the text fields, rebuilds the
 * sub-comment floor, then attaches click handlers. Taps on the comment body and on the like area
 * go to the CommentViewClickListener supplied by the caller, which is also handed to every
 * FloorView.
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

import com.android.cheyooh.Models.FatherCommontsModel;
import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.comment.view.FloorView;
import com.android.cheyooh.comment.view.SubCommentsViewFactory;
import com.android.cheyooh.interfaces.CommentViewClickListener;

import java.util.LinkedList;
import java.util.List;

public class CommontListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, not copied, so the caller's later edits to this list appear once the
     * adapter redraws.
     */
    private LinkedList<FatherCommontsModel> mFatherComments;
    /**
     * Passed to each FloorView through setNeedExtendSubFloor on every bind.
     */
    private boolean isSubFloorNeedExtend;
    private CommentViewClickListener mCommentViewClickListener;

    public CommontListAdapter(Context context, LinkedList<FatherCommontsModel> fatherComments, CommentViewClickListener commentViewClickListener, boolean isSubFloorNeedExtend) {
        mContext = context;
        mFatherComments = fatherComments;
        mCommentViewClickListener = commentViewClickListener;
        this.isSubFloorNeedExtend = isSubFloorNeedExtend;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged for the view
     * to redraw with it.
     */
    public void setFatherComments(LinkedList<FatherCommontsModel> fatherCommonts) {
        mFatherComments = fatherCommonts;
    }

    @Override
    public int getCount() {
        return mFatherComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mFatherComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FatherCommontsModel fatherCommontsModel = mFatherComments.get(position);
        FatherViewHolder fatherViewHolder;
        // Views are looked up only when a new row is inflated; recycled rows bring their
        // FatherViewHolder in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_connonts, null);
            fatherViewHolder = new FatherViewHolder();
            fatherViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_commonts_icon);
            fatherViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            fatherViewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            fatherViewHolder.content = (TextView) convertView.findViewById(R.id.comments_content);
            fatherViewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.layout_like);
            fatherViewHolder.likeNum = (TextView) convertView.findViewById(R.id.like_size);
            fatherViewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
            fatherViewHolder.floorView = (FloorView) convertView.findViewById(R.id.layout_floor_view);
            fatherViewHolder.fatherCommontView = (LinearLayout) convertView.findViewById(R.id.layout_father_commont);
            fatherViewHolder.middleDividerView = convertView.findViewById(R.id.view_divider);
            fatherViewHolder.bottomDividerView = convertView.findViewById(R.id.view_divider_bottom);

            convertView.setTag(fatherViewHolder);
        } else {
            fatherViewHolder = (FatherViewHolder) convertView.getTag();
        }
        // Every part is rebound on each call because a recycled row still shows the data of its
        // previous comment.
        initData(fatherCommontsModel, fatherViewHolder);
        addFloorView(fatherCommontsModel, fatherViewHolder);
        initViewClickListener(fatherCommontsModel, fatherViewHolder);

        return convertView;
    }

    private void initData(FatherCommontsModel fatherCommontsModel, FatherViewHolder fatherViewHolder) {
        // 姓名
        fatherViewHolder.name.setText(fatherCommontsModel.getName() == null ? "" : fatherCommontsModel.getName());
        // 日期
        fatherViewHolder.date.setText(fatherCommontsModel.getTime() == null ? "" : fatherCommontsModel.getTime());
        // 内容
        fatherViewHolder.content.setText(fatherCommontsModel.getContent());
        // 头像
        if (fatherCommontsModel.getGender() != null) {
            // A gender of "1" selects the man icon; any other non-null value selects the girl
            // icon.
            fatherViewHolder.icon.setBackgroundResource(
                    fatherCommontsModel.getGender().equals("1") ? R.drawable.icon_man : R.drawable.icon_girl);
        }

        initLikeState(fatherCommontsModel, fatherViewHolder);
    }

    private void initLikeState(FatherCommontsModel fatherCommontsModel, FatherViewHolder fatherViewHolder) {
        // The like state sets the background, icon and count color together, so all three change
        // with it.
        boolean isLiked = fatherCommontsModel.isLike();
        // 是否已经赞过
        fatherViewHolder.likeLayout.setBackgroundResource(isLiked ? R.drawable.like : R.drawable.like_normal);
        fatherViewHolder.likeIcon.setBackgroundResource(isLiked ? R.drawable.like_ed : R.drawable.un_like);
        fatherViewHolder.likeNum.setTextColor(isLiked ? mContext.getResources().getColor(R.color.editcar_color2) : mContext
                .getResources().getColor(R.color.color_828282));
        // 点赞的数量
        fatherViewHolder.likeNum.setText(fatherCommontsModel.getLikeNum());
    }

    /**
     * The floor view is cleared of its children and hidden views first, because a recycled row
     * would otherwise keep the previous comment's sub-comments. A new SubCommentsViewFactory, the
     * listener and the extend flag are then set on each bind, before init builds the floor.
     */
    private void addFloorView(FatherCommontsModel fatherCommontsModel, FatherViewHolder fatherViewHolder) {
        if (fatherViewHolder != null && fatherViewHolder.floorView != null) {
            // 重用时先初始化
            fatherViewHolder.floorView.removeAllViews();
            fatherViewHolder.floorView.clearHideViews();
            // 子评论列表
            List<SubCommontsModel> subCommonts = fatherCommontsModel.getSubCommonts();
            SubCommentsViewFactory subCommentsViewFactory = new SubCommentsViewFactory();
            fatherViewHolder.floorView.setSubCommontsViewFactory(subCommentsViewFactory);
            fatherViewHolder.floorView.setCommontClickListener(mCommentViewClickListener);
            fatherViewHolder.floorView.setNeedExtendSubFloor(isSubFloorNeedExtend);

            // When there are sub-comments, the floor is shown and the bottom divider replaces the
            // middle one. When the list is null or empty, the floor is gone and the middle divider
            // shows.
            if (subCommonts != null && subCommonts.size() != 0) {
                fatherViewHolder.floorView.setVisibility(View.VISIBLE);
                // 添加楼层评论
                fatherViewHolder.floorView.setSubCommonts(subCommonts);
                fatherViewHolder.floorView.init();

                setMiddleDividerViewState(fatherViewHolder, false);
            } else {
                fatherViewHolder.floorView.setVisibility(View.GONE);
                setMiddleDividerViewState(fatherViewHolder, true);
            }
        }
    }

    /**
     * Shows exactly one of the two dividers: true shows middleDividerView and hides
     * bottomDividerView, and false does the reverse.
     */
    private void setMiddleDividerViewState(FatherViewHolder fatherViewHolder, boolean isVisible) {
        fatherViewHolder.middleDividerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        fatherViewHolder.bottomDividerView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Listeners are set again on every bind, so each one captures the comment at the current
     * position rather than one from a recycled row.
     */
    private void initViewClickListener(final FatherCommontsModel fatherCommontsModel, FatherViewHolder fatherViewHolder) {
        // 主评论评论点击事件
        fatherViewHolder.fatherCommontView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCommentViewClickListener.onCommentViewClick(fatherCommontsModel.getCommentId());

            }
        });

        // 点赞
        fatherViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCommentViewClickListener != null) {
                    // The second argument is 0 when the comment is already liked and 1 otherwise;
                    // the adapter does not change isLike itself.
                    mCommentViewClickListener.likeClickNew(fatherCommontsModel.getCommentId(),
                            fatherCommontsModel.isLike() ? 0 : 1);
                }
            }
        });
    }

    /**
     * Caches the views of one row so that rebinding does not search the layout again.
     */
    private static class FatherViewHolder {
        // 父节点
        private LinearLayout fatherCommontView;
        // 头像
        private ImageView icon;
        // 主评论用户名
        private TextView name;
        // 主评论日期
        private TextView date;
        // 主评论的内容
        private TextView content;
        // 点赞栏
        private TextView likeNum;
        private ImageView likeIcon;
        private LinearLayout likeLayout;
        // 楼层评论
        private FloorView floorView;
        // 赞与楼层之间的分割线
        private View middleDividerView;
        private View bottomDividerView;
    }

}
