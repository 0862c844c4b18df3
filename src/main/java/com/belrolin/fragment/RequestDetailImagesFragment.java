/*
 * Reuses RequestImageFragment by copying the "args_documents" argument into "EXTRA_IMAGE" right
 * after the parent's onCreate.
 */
package com.belrolin.fragment;

import android.os.Bundle;

/**
 * RequestImageFragment for a document URL passed as "args_documents".
 */
public class RequestDetailImagesFragment extends RequestImageFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless arguments were set before the fragment was added, and then
        // this line throws.
        getArguments().putString("EXTRA_IMAGE", getArguments().getString("args_documents"));
    }
}
