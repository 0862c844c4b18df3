/*
 * Shows a list of comments in a RecyclerView, with a single placeholder row when there are none.
 * setData stores the list and triggers a full rebind. getItemCount and getItemViewType both treat
 * a null or empty list as one empty row, so onCreateViewHolder inflates the empty layout and
 * onBindViewHolder fills it with the empty-list message. For a filled row, the author's name,
 * picture and role come from either the customer fields or the fleet fields of the comment, and
 * the picture is loaded through Glide and cropped to a circle.
 */
package com.belrolin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrolin.R;
import com.belrolin.model.comment.CommentObject;
import com.belrolin.util.DateTimeUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both view types are negative sentinels that do not depend on position, so the type only
     * tells an empty list from a filled one.
     */
    private final int VIEW_HOLDER_FILLED = -2;
    private final int VIEW_HOLDER_EMPTY = -1;

    /**
     * Replaced by the parent's context each time a holder is created, and used for string lookups
     * and Glide during binding.
     */
    private Context mContext;
    /**
     * Null until setData is called; the adapter keeps the caller's list object itself.
     */
    private List<CommentObject> commentObjectList;
    public CommentsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // Empty-type rows get the empty layout; every other type gets the comment row layout.
        if (viewType == VIEW_HOLDER_EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_empty, parent, false);
            viewHolder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_comments, parent, false);
            viewHolder = new DataViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {
        // The list lookup uses the holder's adapter position rather than the position argument.
        int position = holder.getAdapterPosition();

        // An empty or null list yields VIEW_HOLDER_EMPTY for its single row, so the FILLED branch
        // only runs when the list has items to index.
        switch (holder.getItemViewType()) {
            case VIEW_HOLDER_FILLED:
                CommentObject commentObject = commentObjectList.get(position);
                String createdDate = commentObject.getCreationDatetime();
                // Converts the stored UTC creation time to a local date string in the
                // month/day/year pattern.
                String creationDate = DateTimeUtil.getLocalDateFromUTC(createdDate, "MM/dd/yyyy");
                String name = null;
                String imageUrl = null;
                String userType = null;
                // 1 marks a comment written by the donor
                if (commentObjectList.get(position).getCommentedBy() == 1) {
                    name = commentObject.getCustomerFirstName();
                    imageUrl = commentObject.getCustomerThumbImage();
                    userType = mContext.getString(R.string.donor);
                } else {
                    // Any commentedBy value other than 1, including 0, is shown as a delivery
                    // comment using the fleet fields.
                    name = commentObject.getFleetFirstName();
                    imageUrl = commentObject.getFleetThumbImage();
                    userType = mContext.getString(R.string.delivery);
                }
                DataViewHolder viewHolder = (DataViewHolder) holder;
                viewHolder.tvComments.setText(commentObjectList.get(position).getCommentText());
                // Name and date share one view, separated by a single space.
                viewHolder.tvNameDate.setText(name + " " + creationDate);
                viewHolder.tvUserType.setText(userType);
                // Glide caches the image on disk and applies a circular crop before placing it in
                // the row's image view.
                if (imageUrl != null) {
                    Glide.with(mContext).load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .bitmapTransform(new CropCircleTransformation(mContext))
                            .into(viewHolder.ivUserImage);
                } else {
                    // The holder may have shown another user's picture.
                    Glide.clear(viewHolder.ivUserImage);
                    viewHolder.ivUserImage.setImageResource(R.drawable.placeholder);
                }
                break;
            case VIEW_HOLDER_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.tvEmpty.setText(R.string.comment_list_empty);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Returns 1 for a null or empty list so the empty row appears; otherwise one row per
        // comment, e.g. 3 comments give 3 rows.
        return commentObjectList == null || commentObjectList.size() == 0 ? 1 : commentObjectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position: the type depends only on whether the list has items, matching the
        // counting in getItemCount.
        return (null != commentObjectList && commentObjectList.size() != 0) ? VIEW_HOLDER_FILLED : VIEW_HOLDER_EMPTY;
    }

    /**
     * Each call rebinds every row; passing null or an empty list switches the view to the single
     * empty row.
     */
    public void setData(List<CommentObject> commentList) {
        this.commentObjectList = commentList;
        notifyDataSetChanged();
    }

    /**
     * Holds the four views of a comment row, looked up once when the holder is created.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivUserImage;
        private TextView tvUserType;
        private TextView tvComments;
        private TextView tvNameDate;

        public DataViewHolder(View itemView) {
            super(itemView);

            tvUserType = itemView.findViewById(R.id.tvUserType);
            tvComments = itemView.findViewById(R.id.tvComments);
            tvNameDate = itemView.findViewById(R.id.tvNameDate);
            ivUserImage = itemView.findViewById(R.id.ivUserImage);

        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Holder for the single row shown when there are no comments.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvEmpty = itemView.findViewById(R.id.tvEmpty);
        }
    }
}
