package com.belrolin.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.model.privacypolicy.PrivacyPolicyData;
import com.belrolin.model.termsOfService.TosData;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;

/**
 * This Activity contains functionality for Privacy Policy and Terms of Service of the application.
 */
public class TermsAndPolicyActivity extends BaseActivity {
    private TextView tvPrivacyPolicyTerms;
    private String title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_privacy_policy);
        // init must run first, since it reads the title that chooses which API to call.
        init();
        setOnClickListener();

        // Any action other than the privacy policy string loads the terms of service.
        if (title.equals(getString(R.string.privacy_policy_txt))) {
            privacyPolicyApiHit();
        } else {
            tosApiHit();
        }
    }

    private void setOnClickListener() {
       findViewById(R.id.rlBackButton).setOnClickListener(this);
    }

    /**
     * This method is called if the received Intent title is  "Privacy Policy"
     * It is used to hit API to get Data related to  "Privacy Policy"
     */
    private void privacyPolicyApiHit() {

        RestClient.getApiInterface().privacyPolicyApiHit().enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                PrivacyPolicyData privacyPolicyData = commonResponse.toResponseModel(PrivacyPolicyData.class);
                // Only the first entry is shown. An empty list leaves the text unchanged.
                if (privacyPolicyData.getPrivacyPolicy().size() > 0)
                    tvPrivacyPolicyTerms.setText(privacyPolicyData.getPrivacyPolicy().get(0)
                            .getPrivacyPolicyContent());
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * This method is called if the received Intent title is  "Terms of Service"
     * It is used to hit API to get Data related to  "Terms of Service"
     */
    private void tosApiHit() {
        RestClient.getApiInterface().tosApiHit().enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                TosData tosData = commonResponse.toResponseModel(TosData.class);
                // Only the first entry is shown. An empty list leaves the text unchanged.
                if (tosData.getTermsOfUse().size() > 0)
                    tvPrivacyPolicyTerms.setText(tosData.getTermsOfUse().get(0).getTos());
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlBackButton:
                finish();
                break;
        }
    }

    /**
     * Initialization of UI Elements
     */
    private void init() {
        tvPrivacyPolicyTerms = findViewById(R.id.tvPrivacyPolicyTerms);
           // The screen title is carried in the Intent action rather than an extra, and it also
           // picks the content to load.
           title = getIntent().getAction();
        TextView tvTitle = findViewById(R.id.tvHeading);

        tvTitle.setText(title);
    }
}
