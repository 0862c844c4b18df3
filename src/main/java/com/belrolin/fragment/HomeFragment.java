/*
 * Shows the user's requests as a list fetched ten at a time, with pull-to-refresh, a status filter
 * and per-row actions. onCreateView wires the views in init and asks for the first page.
 * requestListApiHit merges each response into requestObjList, and setScrollListener asks for more
 * pages as the user scrolls. skip, requestObjList and totalCount are shared by the refresh,
 * paging, filter and result handlers, and each full reload resets skip to 0 and clears the list
 * first. Row taps arrive through onItemClicked, and the screens they open report back through
 * onActivityResult, which either reloads or switches the host to its notification tab.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrolin.R;
import com.belrolin.activity.FilterActivity;
import com.belrolin.activity.HomeActivity;
import com.belrolin.activity.ShareActivity;
import com.belrolin.activity.SummaryViewActivity;
import com.belrolin.adapter.RequestListAdapter;
import com.belrolin.callback.RecyclerItemClicked;
import com.belrolin.database.CommonData;
import com.belrolin.model.requestlist.Data;
import com.belrolin.model.requestlist.RequestObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.EndlessRecyclerViewScrollListener;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends BaseFragment implements RecyclerItemClicked {
    private RecyclerView rvRequestList;
    private LinearLayout llRequests;
    private Activity activity;
    private RequestListAdapter requestListAdapter;
    /**
     * Offset of the next page sent to the server. It grows by 10 per page and returns to 0 on
     * every full reload.
     */
    private int skip;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayoutManager layoutManager;
    /**
     * Total number of requests the server reports in its latest response. Paging uses it to know
     * when to stop.
     */
    private int totalCount;
    /**
     * All rows loaded so far. Null means a reload has begun, so the next response starts a fresh
     * list instead of being appended.
     */
    private List<RequestObj> requestObjList;
    /**
     * Numeric status codes built from selectedStatusList in setStatusCode. They are added as the
     * "status" parameter only when not empty.
     */
    private JSONArray jsonArrayStatus;
    /**
     * Status names last returned by the filter screen. They are passed back to that screen so it
     * can show the current choice.
     */
    private List<String> selectedStatusList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        init(view);
        skip = 0;
        // The first load shows the loader and drops any previous list.
        requestListApiHit(true, true);
        return view;
    }

    /**
     * Asks the server for up to 10 requests starting at offset skip. With clearRequestList true
     * the response replaces the list; otherwise it is appended, which is why only paging passes
     * false. isLoaderVisible goes to the ResponseResolver, and pull-to-refresh passes false
     * because its own spinner is already showing.
     */
    private void requestListApiHit(boolean isLoaderVisible, final boolean clearRequestList) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("skip", skip)
                .add("limit", 10);
        CommonParams commonParams = builder.build();

        if (jsonArrayStatus != null && jsonArrayStatus.length() > 0) {
            builder.add("status", jsonArrayStatus);
        }

        RestClient.getApiInterface().requestList(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, isLoaderVisible, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                swipeContainer.setRefreshing(false);
                Data data = commonResponse.toResponseModel(Data.class);
                List<RequestObj> requestListLatest = data.getRequestObjs();
                // totalCount is taken from every response, so a changed filter or new rows on the
                // server move the paging limit.
                totalCount = data.getCount();
                if (clearRequestList) {
                    requestObjList = null;
                }
                if (requestObjList != null) {
                    requestObjList.addAll(requestListLatest);
                } else {
                    requestObjList = requestListLatest;
                }
                // llRequests is the empty-state view and shows only when no rows exist. The
                // adapter receives the list in both branches.
                if (requestObjList.size() == 0){
                    requestListAdapter.setData(requestObjList);
                    llRequests.setVisibility(View.VISIBLE);
                }else {
                    requestListAdapter.setData(requestObjList);
                    llRequests.setVisibility(View.GONE);
                }
                // A full page of 10 means more rows may follow, so the paging listener is
                // installed again. A shorter page leaves the current listener in place. For
                // example, 25 rows arrive as pages of 10, 10 and 5.
                if (requestListLatest.size() == 10) {
                    setScrollListener();
                }
            }

            @Override
            public void failure(APIError error) {
                swipeContainer.setRefreshing(false);
                // Status 101 restarts the app with the server's message. Any other failure only
                // stops the refresh spinner and keeps the list already shown.
                if (error.getStatusCode() == 101) {
                    Util.restartAppOnSessionExpired(activity, error.getMessage());
                }
            }
        });
    }

    private void init(View view) {
        // The filter button lives in the host activity's toolbar. This works because onAttach runs
        // before onCreateView and has already set activity.
        RelativeLayout rlFilter = activity.findViewById(R.id.rlFilter);
        llRequests = view.findViewById(R.id.llRequests);
        rvRequestList = view.findViewById(R.id.rvRequestList);
        requestListAdapter = new RequestListAdapter(activity, this);
        layoutManager = new LinearLayoutManager(activity);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        jsonArrayStatus = new JSONArray();
        selectedStatusList = new ArrayList<>();

        // Taps on the toolbar filter are handled by this fragment's onClick.
        rlFilter.setOnClickListener(this);
        rlFilter.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ivToolBarEndImage).setVisibility(View.VISIBLE);

        swipeContainer.setColorSchemeResources(R.color.colorPrimaryDark);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page without the extra loader, since the
                // swipe spinner already shows progress.
                skip = 0;
                requestObjList = null;
                requestListApiHit(false, true);
            }
        });
        rvRequestList.setAdapter(requestListAdapter);
        rvRequestList.setLayoutManager(layoutManager);
        // The empty view starts hidden and is shown only after a response that has no rows.
        llRequests.setVisibility(View.GONE);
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
                // Paging stops once the loaded rows reach the server's count. For example, with
                // totalCount 25 the loads use skip 0, 10 and 20, and then no more are made. While a
                // reload is in flight the list is null, and nothing more is asked for.
                if (requestObjList != null && requestObjList.size() < totalCount) {
                    if (Util.isNetworkAvailable(activity)) {
                        skip += 10;
                        requestListApiHit(true, false);
                    } else {
                        Util.showToast(activity, getResources().getString(R.string.msg_not_connected_to_internet));
                        swipeContainer.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClicked(final String jobId, final String customerJobId, final int action) {
        if (!Util.isNetworkAvailable(activity)) {
            new CustomAlertDialog.Builder(activity).setMessage(R.string.error_internet_not_connected).setPositiveButton(R.string.text_ok, null).show();
        } else {
            switch (action) {
                case 0:
                    Intent intentDetails = new Intent(activity, SummaryViewActivity.class);
                    intentDetails.putExtra("job_id", jobId);
                    intentDetails.putExtra("intent_from", "from_request");
                    startActivityForResult(intentDetails, 19280);
                    break;
                case 1:
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra("job_id", jobId);
                    startActivity(intent);
                    break;
                case 2:
                    new CustomAlertDialog.Builder(activity).setMessage(R.string.remove_request_alert).setPositiveButton(R.string.text_yes, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Removal is sent as job status 2, which makes the success path reload
                            // the list from the first page.
                            requestActionApiHit(2, jobId, customerJobId);
                        }
                    }).setNegativeButton(getString(R.string.text_no), null).show();
                    break;
            }
        }
    }

    /**
     * Sends an action on one request. On success, status 1 opens the summary with a "refresh home"
     * flag, and any other status reloads from the first page. A failure leaves the list as it is.
     */
    private void requestActionApiHit(final int jobStatus, final String jobId, String customerJobId) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("job_id", jobId)
                .add("customer_job_id", customerJobId)
                .add("job_status", jobStatus).build();
        RestClient.getApiInterface().actionOnRequest(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (jobStatus == 1) {
                    Intent intentDetails = new Intent(activity, SummaryViewActivity.class);
                    intentDetails.putExtra("job_id", jobId);
                    intentDetails.putExtra("intent_from", "from_request");
                    intentDetails.putExtra("refresh home", true);
                    startActivityForResult(intentDetails, 19280);
                } else {
                    skip = 0;
                    requestObjList = null;
                    requestListApiHit(true, true);
                }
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
            case R.id.rlFilter:
                Intent filterIntent = new Intent(activity, FilterActivity.class);
                Bundle bundle = new Bundle();
                // The cast holds because init creates selectedStatusList as an ArrayList. The
                // filter screen returns its new choice under the same key with result 2007.
                bundle.putStringArrayList("selected_status", (ArrayList<String>) selectedStatusList);
                filterIntent.putExtras(bundle);
                startActivityForResult(filterIntent, 2007);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. For both request codes, a returned Intent that carries an
        // action switches the host to its notification tab and leaves this list alone.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2007:
                    if (data != null && data.getAction() != null) {
                        ((HomeActivity) activity).performNotificationFragmentClick();
                    } else {
                        // Otherwise the filter's status choice is applied, which also reloads the
                        // list.
                        setStatusCode(data);
                    }
                    break;
                case 19280:
                    if (data != null && data.getAction() != null) {
                        ((HomeActivity) activity).performNotificationFragmentClick();
                    } else {
                        // Returning from the summary reloads from the first page without the
                        // loader, so changes made there show up.
                        skip = 0;
                        requestObjList = null;
                        requestListApiHit(false, true);
                    }
                    break;
            }
        }
    }

    /**
     * Turns the filter screen's status names into codes and reloads. The old codes are always
     * dropped first. The name list is replaced only when the Intent carries one; otherwise the
     * previous choice is rebuilt. PENDING maps to 0, FUNDED maps to 3, and other names add no
     * code, so ["PENDING", "FUNDED"] gives [0, 3].
     */
    private void setStatusCode(Intent data) {
        jsonArrayStatus = new JSONArray();
        if (data.getStringArrayListExtra("selected_status") != null) {
            selectedStatusList.clear();
            selectedStatusList.addAll(data.getStringArrayListExtra("selected_status"));
        }
        if (selectedStatusList != null) {
            for (int i = 0; i < selectedStatusList.size(); i++) {
                switch (selectedStatusList.get(i)) {
                    case "PENDING":
                        jsonArrayStatus.put(0);
                        break;
                    case "FUNDED":
                        jsonArrayStatus.put(3);
                        break;
                }
            }
            skip = 0;
            requestObjList = null;
            requestListApiHit(true, true);
        }
    }

    /**
     * Public entry point for a full reload from the first page with the loader shown.
     */
    public void performApiHit() {
        skip = 0;
        requestObjList = null;
        requestListApiHit(true, true);
    }
}
