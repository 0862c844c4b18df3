/*
 * Shows one request's details, loaded by one of three server calls chosen by the "intent_from"
 * extra: request details, a notification, or a past donation. Each success handler reveals the
 * hidden scroll view, maps the response to its own model and passes it to a setter. That setter
 * first parses delivery images and then calls the shared setRequestDetails, which fills the text
 * fields and builds the image pager from document and delivery image URLs. Only the request path
 * stores its model in requestDetails and shows the give-now button. That button either accepts the
 * request through requestActionApiHit or opens MakeDonationActivity. A successful result from the
 * donation screen, or backing out with notifyChange set, reports RESULT_OK to the caller.
 */
package com.belrolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.adapter.PagerAdapter;
import com.belrolin.adapter.ShowImageAdapter;
import com.belrolin.callback.RecyclerItemClicked;
import com.belrolin.database.CommonData;
import com.belrolin.fragment.RequestDetailImagesFragment;
import com.belrolin.model.donationHistoryDetail.DonationDetail;
import com.belrolin.model.notificationdetail.NotificationDetails;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.CirclePageIndicator;
import com.belrolin.util.DateTimeUtil;
import com.belrolin.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class definition of Request Details Activity
 */

public class RequestDetailsActivity extends BaseActivity implements RecyclerItemClicked {
    /**
     * btnGiveNow is bound to the view with id btnTemporary in init, and onClick matches it by that
     * id.
     */
    private Button btnAccept, btnReject, btnGiveNow;
    private TextView tvRequestType, tvRequestDate, tvRequestedAmount, tvToolBarHeading, tvNoImageAvailable, tvImageRequest,
            tvDonatedAmount, tvDonorCount, tvPendingAmount, tvFundType, tvRequestDetail, tvDeliveryStatus;
    private ScrollView svRequestDetails;
    private CirclePageIndicator titleIndicator;
    private ViewPager viewPager;
    private RequestDetailDataObj requestDetails;
    /**
     * deliveryImagesString keeps the raw comma-separated delivery image string so
     * setRequestDetails can append it to the document URLs; it stays null until setDeliveryImages
     * receives a non-null value.
     */
    private String mJobId, deliveryImagesString, mDonationId;
    /**
     * customerJobId is filled only from the request details response and is sent with every accept
     * or reject call.
     */
    private int customerJobId;
    /**
     * documentsArrayList holds one cleaned URL per pager page, in the same order as the fragments
     * in adapter; deliveryImagesList feeds the horizontal delivery image list and the gallery.
     */
    private ArrayList<String> documentsArrayList, deliveryImagesList;
    private PagerAdapter adapter;
    private ShowImageAdapter showImageAdapter;
    /**
     * notifyChange decides whether onBackPressed reports RESULT_OK. It starts from the "refresh
     * home" extra and is set to true by a give-now click or a successful accept.
     */
    private boolean notifyChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        // init must run first because getJobId writes to tvToolBarHeading, and every success
        // handler touches the views it binds.
        init();
        String intentFrom = getIntent().getStringExtra("intent_from");
        // getJobId runs before the switch because the request and history calls send mJobId as
        // req_id.
        getJobId();
        switch (intentFrom) {
            case "from_request":
                getDataApiHit();
                break;
            case "from_notification":
                getNotificationDetailApi();
                break;
            case "from_history":
                // The donation id is read only on the history path, since only getDonationDetail
                // sends it.
                mDonationId = getIntent().getStringExtra("extra_donation_id");
                getDonationDetail();
                break;
            default:
                break;
        }
    }

    /**
     * function to get details of Notification Hit
     */
    private void getNotificationDetailApi() {
        // The notification call sends only the token and the notification id from the intent, not
        // the job id.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", CommonData.getAccessToken()).
                add("notification_id", getIntent().getStringExtra("intent_notification_id_from")).build();
        RestClient.getApiInterface().notificationDetails(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The scroll view was hidden in init and becomes visible only once a response
                // arrives.
                svRequestDetails.setVisibility(View.VISIBLE);
                NotificationDetails notificationDetails = commonResponse.toResponseModel(NotificationDetails.class);
                setNotificationData(notificationDetails);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * function to get details of Donation Detail Hit
     */
    private void getDonationDetail() {
        CommonParams commonParams = new CommonParams.Builder().add("access_token", CommonData.getAccessToken()).
                add("req_id", mJobId).add("donation_id", mDonationId).build();
        RestClient.getApiInterface().getDonationDetail(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                svRequestDetails.setVisibility(View.VISIBLE);
                DonationDetail donationDetail = commonResponse.toResponseModel(DonationDetail.class);
                setDonationData(donationDetail);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * function to set data in past donation history
     *
     * @param donationDetail object
     */
    private void setDonationData(DonationDetail donationDetail) {
        // setDeliveryImages must run before setRequestDetails because it stores
        // deliveryImagesString, which setRequestDetails merges into the pager images.
        setDeliveryImages(donationDetail.getDeliveryImages());
        // For history entries the donation's own amount fills the donated amount field.
        setRequestDetails(donationDetail.getReqType(), donationDetail.getReqDetail(), donationDetail.getFundingType(), donationDetail.getJobDeliveryDatetime(),
                donationDetail.getAmount(), donationDetail.getModifiedReqAmount(), donationDetail.getJobStatus(), donationDetail.getDocumentUrls());
        tvDonorCount.setText(donationDetail.getActiveDonor() + "");
        // The pending amount is formatted to two decimals after the dollar string; for example,
        // 12.5 becomes "12.50".
        tvPendingAmount.setText(getString(R.string.dollar) + String.format("%.2f", donationDetail.getPendingAmount()));
        // btnGiveNow is hidden for history entries. It is shown only on the request path.
        btnGiveNow.setVisibility(View.GONE);
    }

    /**
     * function to set delivery images
     *
     * @param deliveryImages string
     */
    private void setDeliveryImages(String deliveryImages) {
        // On null input the list and its adapter keep their previous contents, but tvImageRequest
        // is still hidden below.
        if (deliveryImages != null) {
            // The string is split on commas, and each piece then loses any square brackets, so
            // "[a.jpg,b.jpg]" becomes "a.jpg" and "b.jpg".
            ArrayList<String> documentList = new ArrayList<>(Arrays.asList(deliveryImages.split(",")));
            deliveryImagesList.clear();
            deliveryImagesList = new ArrayList<>();
            for (int i = 0; i < documentList.size(); i++) {
                deliveryImagesList.add(documentList.get(i).replace("[", "").replace("]", ""));
            }
            showImageAdapter.setData(deliveryImagesList);
            deliveryImagesString = deliveryImages;
        }
        // tvImageRequest is hidden on every call, whether or not images were given.
        tvImageRequest.setVisibility(View.GONE);

    }

    /**
     * function to set data in Request details
     *
     * @param reqType             string
     * @param reqDetail           string
     * @param fundingType         int
     * @param jobDeliveryDatetime string
     * @param donationAmount      double
     * @param modifiedReqAmount   double
     * @param jobStatus           Integer
     * @param documentUrls        string
     */
    private void setRequestDetails(String reqType, String reqDetail, int fundingType, String jobDeliveryDatetime, double
            donationAmount, double modifiedReqAmount, Integer jobStatus, String documentUrls) {
        tvRequestType.setText(reqType);
        // A null or empty detail falls back to the no_detail_found text.
        if (reqDetail != null && !reqDetail.isEmpty()) {
            tvRequestDetail.setText(reqDetail);
        } else {
            tvRequestDetail.setText(R.string.no_detail_found);
        }
        // Only fundingType 0 shows as partially funded; every other value shows as full funding.
        if (fundingType == 0) {
            tvFundType.setText(R.string.partially_funded);
        } else {
            tvFundType.setText(R.string.full_funding);
        }

        // Converts the UTC delivery time into local time using month/day/year and a 12-hour clock
        // with an AM/PM marker.
        String localDateTime = DateTimeUtil.getLocalDateFromUTC(jobDeliveryDatetime, "MM/dd/yyyy hh:mm aa");
        tvRequestDate.setText(localDateTime);
        tvDonatedAmount.setText(getString(R.string.dollar) + String.format("%.2f", donationAmount));
        tvRequestedAmount.setText(getString(R.string.dollar) + String.format("%.2f", modifiedReqAmount));
        Util.setStatus(this, jobStatus, tvDeliveryStatus);
        // Clearing both the URL list and the pager fragments lets a repeated call rebuild the
        // pages without appending duplicates.
        documentsArrayList.clear();
        adapter.clearFragment();
        String allImages = null;
        // Document URLs come before delivery images. For example, "[d1]" and "[x,y]" join to
        // "[d1],[x,y]", which yields three pages: d1, x and y.
        if (documentUrls != null && deliveryImagesString != null) {
            allImages = documentUrls + "," + deliveryImagesString;
        } else if (deliveryImagesString != null) {
            allImages = deliveryImagesString;
        } else if (documentUrls != null) {
            allImages = documentUrls;
        }

        if (allImages != null) {
            tvNoImageAvailable.setVisibility(View.GONE);
            ArrayList<String> documentList = new ArrayList<>(Arrays.asList(allImages.split(",")));
            for (int i = 0; i < documentList.size(); i++) {
                // Because the list was cleared above and gains exactly one entry per pass, get(i)
                // returns the URL just added.
                documentsArrayList.add(documentList.get(i).replace("[", "").replace("]", ""));
                Fragment fragment = new RequestDetailImagesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("args_documents", documentsArrayList.get(i));
                fragment.setArguments(bundle);
                adapter.addFragment(fragment);
            }
            // The adapter is attached only after every fragment has been added, and the indicator
            // is bound to the pager afterwards.
            viewPager.setAdapter(adapter);
            titleIndicator.setViewPager(viewPager);
        } else {
            // With neither documents nor delivery images, the pager stays empty and the no-image
            // text is shown instead.
            tvNoImageAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * function to set Data in notification
     *
     * @param notificationDetails object
     */
    private void setNotificationData(NotificationDetails notificationDetails) {
        // As in setDonationData, delivery images are parsed first so their raw string is included
        // in the pager.
        setDeliveryImages(notificationDetails.getDeliveryImages());
        setRequestDetails(notificationDetails.getReqType(), notificationDetails.getReqDetail(), notificationDetails.getFundingType(),
                notificationDetails.getJobDeliveryDatetime(), notificationDetails.getDonationAmount(), notificationDetails.getModifiedReqAmount()
                , notificationDetails.getJobStatus(), notificationDetails.getDocumentUrls());
        tvDonorCount.setText(notificationDetails.getActiveDonor() + "");
        tvPendingAmount.setText(getString(R.string.dollar) + String.format("%.2f", notificationDetails.getPendingAmount()));
        // As with history entries, btnGiveNow is hidden for notifications.
        btnGiveNow.setVisibility(View.GONE);
    }

    /**
     * function to set data to UI
     */
    private void setData() {
        setDeliveryImages(requestDetails.getDeliveryImages());
        if (requestDetails != null) {
            // On this path the request's donation amount fills the donated amount field.
            setRequestDetails(requestDetails.getReqType(), requestDetails.getReqDetail(), requestDetails.getFundingType(), requestDetails.getJobDeliveryDatetime()
                    , requestDetails.getDonationAmount(), requestDetails.getModifiedReqAmount(), requestDetails.getJobStatus(), requestDetails.getDocumentUrls());
            tvDonorCount.setText(requestDetails.getActiveDonor() + "");
            tvPendingAmount.setText(getString(R.string.dollar) + String.format("%.2f", requestDetails.getPendingAmount()));
            // btnGiveNow is visible only when the screen was opened from a request. Its click handler
            // uses requestDetails, which only this path sets.
            btnGiveNow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * function to set Buttons Visibility
     * Integer statusCode
     * Integer jobStatusCode
     */
    private void setButtonVisibility(int statusCode, int jobStatusCode) {
        // A jobStatusCode of 12 hides all three buttons, whatever statusCode is.
        if (jobStatusCode == 12) {
            btnAccept.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
            btnGiveNow.setVisibility(View.GONE);
        } else {
            // statusCode 0 shows accept and reject; 1, 3 and 6 show only give-now; any other value
            // hides all three.
            switch (statusCode) {
                case 0:
                    btnAccept.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                    btnGiveNow.setVisibility(View.GONE);
                    break;
                case 1:
                case 3:
                case 6:
                    btnAccept.setVisibility(View.GONE);
                    btnReject.setVisibility(View.GONE);
                    btnGiveNow.setVisibility(View.VISIBLE);
                    break;
                default:
                    btnAccept.setVisibility(View.GONE);
                    btnReject.setVisibility(View.GONE);
                    btnGiveNow.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Function to get job id from previous activity
     */
    private void getJobId() {
        mJobId = getIntent().getStringExtra("job_id");
        // The "refresh home" extra defaults to false, so the caller gets RESULT_OK on back only if
        // it asked for it or a later action sets the flag.
        notifyChange = getIntent().getBooleanExtra("refresh home", false);
        // The heading is the hash string resource followed by the job id, replacing the text set
        // in init.
        tvToolBarHeading.setText(getString(R.string.hash) + mJobId);
    }

    /**
     * function to get details of the request
     */
    private void getDataApiHit() {
        // This call sends only the token and req_id.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", CommonData.getAccessToken()).
                add("req_id", mJobId).build();
        RestClient.getApiInterface().requestDetails(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                svRequestDetails.setVisibility(View.VISIBLE);
                requestDetails = commonResponse.toResponseModel(RequestDetailDataObj.class);
                // The customer job id is cached here for requestActionApiHit, before setData fills
                // the views.
                customerJobId = requestDetails.getCustomerJobId();
                setData();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Initialize views and variables here
     */
    private void init() {
        // rvDeliveryImages stays local because later code only talks to showImageAdapter.
        RecyclerView rvDeliveryImages = findViewById(R.id.rvDeliveryImages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        showImageAdapter = new ShowImageAdapter(this);
        btnGiveNow = findViewById(R.id.btnTemporary);
        tvToolBarHeading = findViewById(R.id.tvHeading);
        tvRequestType = findViewById(R.id.tvRequestType);
        tvRequestDate = findViewById(R.id.tvRequestDate);
        tvRequestedAmount = findViewById(R.id.tvRequestedAmount);
        tvDonorCount = findViewById(R.id.tvDonorCount);
        tvPendingAmount = findViewById(R.id.tvPendingAmount);
        tvDonatedAmount = findViewById(R.id.tvDonatedAmount);
        tvFundType = findViewById(R.id.tvOrganizationType);
        tvRequestDetail = findViewById(R.id.tvRequestDetails);
        tvDeliveryStatus = findViewById(R.id.tvDeliveryStatus);
        tvNoImageAvailable = findViewById(R.id.tvNoImageAvailable);
        tvImageRequest = findViewById(R.id.tvImageRequest);
        svRequestDetails = findViewById(R.id.svRequestDetails);
        btnAccept = findViewById(R.id.btnAccept);
        btnReject = findViewById(R.id.btnReject);
        viewPager = findViewById(R.id.viewPager);
        documentsArrayList = new ArrayList<>();
        deliveryImagesList = new ArrayList<>();

        // The back container routes its clicks to this activity's onClick.
        findViewById(R.id.rlBackButton).setOnClickListener(this);
        // The details stay hidden until one of the detail calls succeeds.
        svRequestDetails.setVisibility(View.GONE);
        rvDeliveryImages.setLayoutManager(layoutManager);
        rvDeliveryImages.setAdapter(showImageAdapter);
        // mJobId is still null at this point because getJobId runs after init, and getJobId later
        // replaces this text.
        tvToolBarHeading.setText(mJobId);
        // One PagerAdapter is reused for the whole activity; setRequestDetails clears and refills
        // it.
        adapter = new PagerAdapter(getSupportFragmentManager());
        titleIndicator = findViewById(R.id.indicator);
    }

    /**
     * click callback of view present
     *
     * @param v view on which click has to perform
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // btnAccept sends job_status 1, which on success opens the donation screen. btnReject
        // sends 2, which on success finishes with RESULT_OK.
        switch (v.getId()) {
            case R.id.btnAccept:
                requestActionApiHit(1);
                break;
            case R.id.btnReject:
                requestActionApiHit(2);
                break;

            case R.id.btnTemporary:
                // The flag is set before branching, so backing out of either path still reports
                // RESULT_OK.
                notifyChange = true;
                // A status of 0 sends an accept first, and its success handler opens the donation
                // screen; any other status opens it directly with requestAcceptedHit set to false.
                if (requestDetails.getStatus() == 0) {
                    requestActionApiHit(1);
                } else {
                    Intent intent = new Intent(this, MakeDonationActivity.class);
                    intent.putExtra("details", requestDetails);
                    intent.putExtra("requestAcceptedHit", false);
                    // Request code 12987 is matched in onActivityResult to close this screen once
                    // the donation screen returns RESULT_OK.
                    startActivityForResult(intent, 12987);
                }
                break;

            case R.id.rlBackButton:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when notifyChange is true; otherwise finish leaves the default
        // result.
        if (notifyChange) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }

    /**
     * function to accept or reject request
     *
     * @param jobStatus integer
     */
    private void requestActionApiHit(final int jobStatus) {
        // customerJobId comes from the request details response, and job_status carries the value
        // chosen in onClick.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", CommonData.getAccessToken()).
                add("job_id", mJobId).add("customer_job_id", customerJobId).
                add("job_status", jobStatus).build();
        RestClient.getApiInterface().actionOnRequest(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // After an accept, the donation screen opens with requestAcceptedHit true, and
                // notifyChange makes a later back press report RESULT_OK.
                if (jobStatus == 1) {
                    notifyChange = true;
                    Intent intent = new Intent(RequestDetailsActivity.this, MakeDonationActivity.class);
                    intent.putExtra("details", requestDetails);
                    intent.putExtra("requestAcceptedHit", true);
                    startActivityForResult(intent, 12987);

                } else {
                    // Any status other than 1 ends this screen at once with RESULT_OK.
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }

            }

            @Override
            public void failure(APIError error) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; other result codes leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12987:
                    // When the donation screen succeeds, this activity passes RESULT_OK up to its
                    // own caller and closes.
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    break;

                case 12988:
                    // 12988 is the request code used when the image gallery is opened from
                    // onItemClicked.
                    Util.handleNotification(this);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * interface call back for clickable items of recycler view
     *
     * @param type       id from which click has been performed
     * @param donationId id of the clicked item
     * @param position   of the clicked item
     */
    @Override
    public void onItemClicked(String type, String donationId, int position) {
        // The gallery receives the whole delivery image list under "images" and is started with
        // request code 12988, which onActivityResult handles.
        Intent intentMultipleImages = new Intent(this, MultipleImagesActivity.class);
        intentMultipleImages.putStringArrayListExtra("images", deliveryImagesList);
        startActivityForResult(intentMultipleImages, 12988);
    }
}
