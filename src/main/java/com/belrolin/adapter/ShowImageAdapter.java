/*
 * Shows a list of image URLs in a RecyclerView, loading each one into its row with Glide and
 * reporting taps to the hosting activity. The constructor casts the activity to
 * RecyclerItemClicked, so an activity that doesn't implement it fails there with a
 * ClassCastException. setData keeps a reference to the caller's list rather than a copy and then
 * rebinds every row.
 */
package com.belrolin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrolin.R;
import com.belrolin.callback.RecyclerItemClicked;

import java.util.List;

public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.MyViewHolder> {

    static final class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivRequestImage;

        private MyViewHolder(View view) {
            super(view);
            ivRequestImage = view.findViewById(R.id.ivRequestImage);
        }
    }

    private List<String> mImageUrlList;
    private Activity mActivity;

    private RecyclerItemClicked recyclerItemClicked;

    public ShowImageAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        recyclerItemClicked = (RecyclerItemClicked) mActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_show_images, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();

        if (mImageUrlList != null && mImageUrlList.size() > 0) {

            // Every double-quote character is stripped from the URL first, so a URL wrapped in
            // quotes loads without them; DiskCacheStrategy.ALL keeps both the source and the
            // resized image on disk.
            Glide.with(mActivity)
                    .load(mImageUrlList.get(position)
                            .replace("\"", ""))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivRequestImage);

            // Each bind replaces the listener; a tap sends the URL, an empty secondary id and the
            // position captured at bind time as the tag.
            holder.ivRequestImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerItemClicked.onItemClicked(mImageUrlList.get(adapterPosition), "", adapterPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mImageUrlList != null ? mImageUrlList.size() : 0;
    }

    public void setData(List<String> imageUrlList) {
        mImageUrlList = imageUrlList;
        notifyDataSetChanged();
    }


}
