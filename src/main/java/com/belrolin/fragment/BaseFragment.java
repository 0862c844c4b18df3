/*
 * Base for fragments: subclasses get the constant interfaces, a TAG holding their own simple class
 * name, and an empty onClick to override.
 */
package com.belrolin.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrolin.constant.ApiKeyConstant;
import com.belrolin.constant.AppConstant;

public abstract class BaseFragment extends Fragment implements AppConstant, ApiKeyConstant, View.OnClickListener {

    public final String TAG = getClass().getSimpleName();

    @Override
    public void onClick(View v) {

    }
}
