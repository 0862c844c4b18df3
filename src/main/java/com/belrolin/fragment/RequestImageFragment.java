/*
 * Shows one image whose URL is passed in the fragment's arguments. Glide loads it with a
 * cross-fade and caches it on disk.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrolin.R;

public class RequestImageFragment extends BaseFragment {
    private Activity activity;
    private String imageUrl;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_request_images, container, false);
        // The fragment must be given an arguments bundle holding the URL under "EXTRA_IMAGE"
        // before it is shown.
        imageUrl = getArguments().getString("EXTRA_IMAGE");
        init();
        return rootView;
    }

    /**
     * method to init the parent layout views
     */
    private void init() {
        Log.d(TAG, "frag" + imageUrl);
        // Every double-quote character is removed from the URL before loading, and
        // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk cache.
        Glide.with(activity)
                .load(imageUrl.replace("\"", ""))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) rootView.findViewById(R.id.ivRequestImage));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }
}
