/*
 * Fetches the privacy policy from the server and shows it as text. It also hides the layout's own
 * app bar and the host activity's clear and filter buttons. The activity reference comes from
 * onAttach, which runs before onCreateView calls init.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.model.privacypolicy.PrivacyPolicyData;
import com.belrolin.model.privacypolicy.PrivacyPolicyObject;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;

public class PrivacyPolicyFragment extends BaseFragment {
    private TextView tvPrivacyPolicyTerms;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        init(parentView);
        privacyPolicyApiHit();
        return parentView;
    }

    private void init(View parentView) {
        tvPrivacyPolicyTerms = parentView.findViewById(R.id.tvPrivacyPolicyTerms);
        parentView.findViewById(R.id.llAppBar).setVisibility(View.GONE);
        activity.findViewById(R.id.rlClear).setVisibility(View.GONE);
        activity.findViewById(R.id.rlFilter).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    private void privacyPolicyApiHit() {
        RestClient.getApiInterface().privacyPolicyApiHit()
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        PrivacyPolicyData privacyPolicyData = commonResponse.toResponseModel(PrivacyPolicyData.class);
                        // Only the first entry is shown; with an empty list the text view keeps
                        // whatever the layout gave it.
                        if (privacyPolicyData.getPrivacyPolicy().size() > 0) {
                            PrivacyPolicyObject privacyPolicyObject = privacyPolicyData.getPrivacyPolicy().get(0);
                            tvPrivacyPolicyTerms.setText(privacyPolicyObject.getPrivacyPolicyContent());
                        }
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }
}
