/*
 * Shows FAQ entries fetched from the server, with pull-to-refresh. onAttach stores the host
 * activity, which init and every request need. onCreateView binds the list and refresh views and
 * asks for the FAQs once, and each pull asks again. A successful reply replaces the adapter's data
 * with the server's list.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrolin.R;
import com.belrolin.adapter.FaqAdapter;
import com.belrolin.model.faq.FaqData;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;

public class FaqsFragment extends BaseFragment {

    private Activity activity;
    private FaqAdapter faqAdapter;
    private SwipeRefreshLayout swipeContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_faqs, container, false);

        init(parentView);
        faqApiHit(false);

        return parentView;
    }

    /**
     * isFromPullToRefresh is false for the first load and true for a pull; the resolver gets its
     * inverse as the second argument.
     */
    private void faqApiHit(final boolean isFromPullToRefresh) {

        RestClient.getApiInterface().faqApiHit().enqueue(new ResponseResolver<CommonResponse>(activity, !isFromPullToRefresh, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                FaqData faqData = commonResponse.toResponseModel(FaqData.class);

                faqAdapter.setData(faqData.getFaq());

                // The spinner is stopped on success and on failure, so a pull's spinner does not
                // keep running after a reply.
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void failure(APIError error) {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    private void init(View parentView) {
        RecyclerView rvFaq = parentView.findViewById(R.id.rvFaq);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        swipeContainer = parentView.findViewById(R.id.swipeContainer);

        faqAdapter = new FaqAdapter(activity);

        // Hides the host activity's clear and filter controls, which sit in its layout rather than
        // this fragment's.
        activity.findViewById(R.id.rlClear).setVisibility(View.GONE);
        activity.findViewById(R.id.rlFilter).setVisibility(View.GONE);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                faqApiHit(true);
            }
        });

        rvFaq.setLayoutManager(layoutManager);
        rvFaq.setAdapter(faqAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }
}
