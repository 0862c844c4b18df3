/*
 * Lists the user's donation history in pages of ten, with pull-to-refresh and tap-to-open details.
 * Each response sets totalCount and either replaces or extends donationList, which is handed to
 * the adapter. A full page installs an endless-scroll listener that advances skip by ten and
 * appends the next page. A pull resets skip and the list and reloads from the start. Tapping a row
 * opens RequestDetailsActivity only when the network is available.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.activity.RequestDetailsActivity;
import com.belrolin.adapter.DonationHistoryAdapter;
import com.belrolin.callback.RecyclerItemClicked;
import com.belrolin.database.CommonData;
import com.belrolin.model.donationHistory.Donation;
import com.belrolin.model.donationHistory.DonationDataObject;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.EndlessRecyclerViewScrollListener;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.util.List;

public class DonationHistoryFragment extends BaseFragment implements RecyclerItemClicked {

    private Activity activity;
    private SwipeRefreshLayout swipeContainer;
    private TextView tvNoHistory;
    private RecyclerView rvRequestList;
    private DonationHistoryAdapter donationHistoryAdapter;
    /**
     * Rows loaded so far; null before the first response, and from the start of a refresh until
     * its reply.
     */
    private List<Donation> donationList;
    private LinearLayoutManager layoutManager;
    /**
     * Offset of the next page: 0 for the first, raised by 10 per appended page and reset to 0 by a
     * refresh; totalCount is the server's count from the latest reply.
     */
    private int skip = 0;
    private int totalCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donation_history, container, false);

        init(view);
        getDonationHistory(true, true);

        return view;
    }

    private void init(View view) {
        rvRequestList = view.findViewById(R.id.rvRequestList);
        tvNoHistory = view.findViewById(R.id.tvNoHistory);

        donationHistoryAdapter = new DonationHistoryAdapter(activity, this);
        layoutManager = new LinearLayoutManager(activity);
        swipeContainer = view.findViewById(R.id.swipeContainer);

        activity.findViewById(R.id.rlClear).setVisibility(View.GONE);
        activity.findViewById(R.id.rlFilter).setVisibility(View.GONE);

        swipeContainer.setColorSchemeResources(R.color.colorPrimaryDark);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from offset 0 with isLoaderVisible false and replaces the list;
                // the spinner stops when the reply or the failure arrives.
                skip = 0;
                donationList = null;
                getDonationHistory(false, true);
            }
        });

        rvRequestList.setAdapter(donationHistoryAdapter);
        rvRequestList.setLayoutManager(layoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    private void setScrollListener() {
        // Keep a single paging listener so one scroll does not trigger several page loads
        rvRequestList.clearOnScrollListeners();
        rvRequestList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging stops once everything is loaded. For example, with a total of 25, pages
                // at skip 0, 10 and 20 give 25 items and no further request. While a refresh is in
                // flight the list is null, and nothing more is asked for.
                if (donationList != null && donationList.size() < totalCount) {
                    if (Util.isNetworkAvailable(activity)) {
                        // The offset moves to the next page before the request, e.g. from 10 to
                        // 20, and the reply is appended rather than replacing the list.
                        skip = skip + 10;
                        getDonationHistory(true, false);
                    } else {
                        Util.showToast(activity, getResources().getString(R.string.msg_not_connected_to_internet));
                        // Offline, nothing is requested; a toast tells the user and any spinner is
                        // stopped.
                        swipeContainer.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClicked(String jobId, String donationId, int position) {
        // Without a connection the details screen is not opened; an alert with a single OK button
        // is shown instead.
        if (!Util.isNetworkAvailable(activity)) {
            new CustomAlertDialog.Builder(activity)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_ok, null)
                    .show();
        } else {
            Intent intentDetails = new Intent(activity, RequestDetailsActivity.class);
            intentDetails.putExtra("job_id", jobId);
            intentDetails.putExtra("extra_donation_id", donationId);
            intentDetails.putExtra("intent_from", "from_history");
            startActivity(intentDetails);
        }
    }


    /**
     * clearDonationList is true for the first load and refreshes, and false when appending a page.
     */
    private void getDonationHistory(final boolean isLoaderVisible, final boolean clearDonationList) {
        // The limit of 10 must stay equal to the step added to skip and to the full-page check on
        // the reply, or pages would overlap, skip rows or stop early.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", CommonData.getAccessToken())
                .add("skip", skip)
                .add("limit", 10)
                .build();

        RestClient.getApiInterface().getDonationHistory(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, isLoaderVisible, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The pull spinner is stopped first, whatever the reply holds.
                        swipeContainer.setRefreshing(false);

                        DonationDataObject data = commonResponse.toResponseModel(DonationDataObject.class);
                        List<Donation> latestDonations = data.getDonations();
                        // totalCount is refreshed from every reply, so onLoadMore compares against
                        // the latest server count.
                        totalCount = data.getCount();

                        // A first load or refresh drops the old rows; otherwise the page is
                        // appended in place, e.g. 10 held plus 10 fetched gives 20. With no list
                        // yet, the page's own list becomes donationList and receives later pages.
                        if (clearDonationList) {
                            donationList = null;
                        }
                        if (donationList != null) {
                            donationList.addAll(latestDonations);
                        } else {
                            donationList = latestDonations;
                        }
                        if (donationList != null && donationList.size() > 0) {
                            donationHistoryAdapter.setData(donationList);
                            tvNoHistory.setVisibility(View.GONE);
                        } else {
                            // Shown when there are no donations at all; rows shown before go.
                            if (donationList != null) {
                                donationHistoryAdapter.setData(donationList);
                            }
                            tvNoHistory.setVisibility(View.VISIBLE);
                        }
                        // Only a full page of ten installs the paging listener; a short page marks
                        // the end, e.g. a total of 25 ends with a page of 5.
                        if (latestDonations.size() == 10) {
                            setScrollListener();
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failed request leaves the shown rows as they are and only stops the
                        // spinner.
                        swipeContainer.setRefreshing(false);
                    }
                });
    }
}
