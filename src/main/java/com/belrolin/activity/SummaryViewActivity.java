/*
 * Shows one request's details and lets the user donate to it. onCreate binds the views and hides
 * the details, reads the job id, fetches the details and wires the click handlers. The fetched
 * RequestDetailDataObj fills the screen and is then read by Give Now and Learn More. Give Now
 * either reports that funding is met, accepts the request on the server first and then opens
 * payment, or opens payment directly. notifyChange records that the caller should refresh: Back
 * then returns RESULT_OK, and a RESULT_OK from the payment or detail screen is passed straight
 * back.
 */
package com.belrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.adapter.PagerAdapter;
import com.belrolin.database.CommonData;
import com.belrolin.fragment.RequestDetailImagesFragment;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.CirclePageIndicator;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This Activity Contains information related to a particular Request.
 * Request Details will be shown and a donation can be made for a particular request
 */

public class SummaryViewActivity extends BaseActivity {
    private Button btnGiveNow;
    private TextView tvToolBarHeading, tvTotalEstimatedAmount, tvNoImageAvailable, tvCampaignTitle, tvLearnMore, tvOrganizationType, tvFundedPercentage, tvRemainingAmount, tvTotalDonor, tvViewDonors;
    private ProgressBar progressBar;
    private PagerAdapter adapter;
    private CirclePageIndicator titleIndicator;
    private ViewPager viewPager;
    private String jobId;
    /**
     * Taken from the fetched details and sent by requestActionApiHit; it stays 0 until the details
     * load.
     */
    private int customerJobId;
    private RelativeLayout rlBackButton;
    /**
     * Cleaned image URLs, one per pager page, in the same order as the adapter's fragments.
     */
    private ArrayList<String> documentsArrayList;
    private ScrollView svRequestDetails;
    private RequestDetailDataObj requestDetailDataObj;
    /**
     * isDonationMet is set in setRequestDetails; notifyChange starts from the "refresh home" extra
     * and becomes true once the user tries to give.
     */
    private boolean isDonationMet, notifyChange = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_view);
        // init must run before getJobId, which writes to the heading view it binds.
        init();
        getJobId();
        getDataApiHit();
        setOnClickListener();
    }

    private void setOnClickListener() {
        // The activity itself is the listener, and onClick dispatches on the view id.
        btnGiveNow.setOnClickListener(this);
        tvLearnMore.setOnClickListener(this);
        tvViewDonors.setOnClickListener(this);
        rlBackButton.setOnClickListener(this);
    }

    /**
     * Init Method. Used for Initializing. UI Elements.
     */
    private void init() {
        tvToolBarHeading = findViewById(R.id.tvHeading);
        tvTotalEstimatedAmount = findViewById(R.id.tvTotalEstimatedAmount);
        tvNoImageAvailable = findViewById(R.id.tvNoImageAvailable);
        tvCampaignTitle = findViewById(R.id.tvCampaignTitle);
        tvLearnMore = findViewById(R.id.tvLearnMore);
        tvOrganizationType = findViewById(R.id.tvOrganizationType);
        progressBar = findViewById(R.id.progressBar);
        tvFundedPercentage = findViewById(R.id.tvFundedPercentage);
        tvRemainingAmount = findViewById(R.id.tvRemainingAmount);
        tvTotalDonor = findViewById(R.id.tvTotalDonor);
        tvViewDonors = findViewById(R.id.tvViewDonors);
        btnGiveNow = findViewById(R.id.btnGiveNow);
        rlBackButton = findViewById(R.id.rlBackButton);
        svRequestDetails = findViewById(R.id.svRequestDetails);
        viewPager = findViewById(R.id.viewPager);
        titleIndicator = findViewById(R.id.indicator);
        documentsArrayList = new ArrayList<>();
        adapter = new PagerAdapter(getSupportFragmentManager());
        svRequestDetails.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlBackButton:
                onBackPressed();
                break;
            case R.id.btnGiveNow:
                // Funded requests only get an informational dialog, left unaligned (false).
                if (isDonationMet)
                    showSingleButtonDialog(getString(R.string.funding_met), false);
                else {
                    notifyChange = true;
                    // Status 0 first sends job_status 1 to the server, and payment opens from that
                    // call's success with requestAcceptedHit true; any other status opens payment
                    // here with requestAcceptedHit false.
                    if (requestDetailDataObj.getStatus() == 0)
                        requestActionApiHit(1);
                    else {
                        Intent intent = new Intent(this, PaymentActivity.class);
                        intent.putExtra("details", requestDetailDataObj);
                        intent.putExtra("requestAcceptedHit",false);
                        // Both payment launches use 12987, which onActivityResult treats as a
                        // completed change.
                        startActivityForResult(intent, 12987);
                    }
                }
                break;
            case R.id.tvLearnMore:
                //Move to Detail View Activity
                Intent intentDetails = new Intent(this, DetailViewActivity.class);
                // The detail screen gets both the raw job id and the parceled details, and 19280
                // lets onActivityResult pass its RESULT_OK upward.
                intentDetails.putExtra("job_id", jobId);
                Bundle requestBundle = new Bundle();
                requestBundle.putParcelable("request_details", requestDetailDataObj);
                intentDetails.putExtras(requestBundle);
                startActivityForResult(intentDetails, 19280);
                break;
        }
    }

    /**
     * This Method reads the jobId passed in the Activity Intent
     */
    private void getJobId() {
        // A missing extra leaves jobId null, which the concatenation below shows as "null" in the
        // heading.
        jobId = getIntent().getStringExtra("job_id");
        // A caller can ask for a refresh result even if the user never taps Give Now.
        notifyChange = getIntent().getBooleanExtra("refresh home",false);
        tvToolBarHeading.setText(getString(R.string.hash) + jobId);

    }


    /**
     * This Method Hits api to update status of a particular request.
     * If request Status is 1 then Start Payment Activity
     */
    private void requestActionApiHit(final int jobStatus) {
        // Success with status 1 opens payment; any other status returns RESULT_OK to the caller
        // and closes this screen.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("job_id", jobId)
                .add("customer_job_id", customerJobId)
                .add("job_status", jobStatus)
                .build();

        RestClient.getApiInterface().actionOnRequest(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(SummaryViewActivity.this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (jobStatus == 1) {
                    notifyChange = true;
                    Intent intent = new Intent(SummaryViewActivity.this, PaymentActivity.class);
                    intent.putExtra("details", requestDetailDataObj);
                    intent.putExtra("requestAcceptedHit", true);
                    startActivityForResult(intent, 12987);
                } else {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without a change nothing is set, so the caller gets the default canceled result.
        if (notifyChange) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    /**
     * This Method Hits api to get request details
     */
    private void getDataApiHit() {
        // The job id is sent under the key req_id.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("req_id", jobId)
                .build();

        RestClient.getApiInterface().requestDetails(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The details become visible only after a successful fetch; customerJobId is
                // captured before the views are filled.
                svRequestDetails.setVisibility(View.VISIBLE);
                requestDetailDataObj = commonResponse.toResponseModel(RequestDetailDataObj.class);
                customerJobId = requestDetailDataObj.getCustomerJobId();
                setRequestDetails();

            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * This Method sets request details in Ui elements
     */
    private void setRequestDetails() {
        double modifiedReqAmount = requestDetailDataObj.getModifiedReqAmount();
        double donatedAmount = requestDetailDataObj.getDonationAmount();
        double remainingAmount = requestDetailDataObj.getPendingAmount();
        // Example: 250 donated toward 1000 gives 25.0, shown as "25" with the percent symbol.
        double percentageDonatedAmount = ((donatedAmount / modifiedReqAmount) * 100);


        if (requestDetailDataObj.getCampaignTitle() != null)
            tvCampaignTitle.setText(requestDetailDataObj.getCampaignTitle());

        tvOrganizationType.setText(requestDetailDataObj.getName());

        // Formatted to two decimals, so 1234.5 shows as 1234.50 after the dollar string.
        tvTotalEstimatedAmount.setText(getString(R.string.dollar) + String.format("%.2f", modifiedReqAmount));


        // The donor count is hidden when it is zero.
        if (requestDetailDataObj.getActiveDonor() != 0) {
            tvTotalDonor.setVisibility(View.VISIBLE);
            tvTotalDonor.setText(requestDetailDataObj.getActiveDonor() + " " + getString(R.string.donors));
        } else
            tvTotalDonor.setVisibility(View.GONE);

        // Rounded before comparing, so anything from 99.5 up counts as met.
        if (Math.round(percentageDonatedAmount) >= 100)
            isDonationMet = true;
        else
            isDonationMet = false;

        tvRemainingAmount.setText(getString(R.string.dollar) + String.format("%.2f", remainingAmount) + "\n" + getString(R.string.remaining));
        tvFundedPercentage.setText(Math.round(percentageDonatedAmount) + getString(R.string.percentage_symbol) + "\n" + getString(R.string.funded));


        // Scaled to the bar's maximum and truncated by the int cast: with a max of 100, 333
        // donated of 1000 gives 33.3, set as 33.
        double progress = ((progressBar.getMax() * donatedAmount) / modifiedReqAmount);
        progressBar.setProgress((int) progress);

        setImages();

        // Job status 12 hides Give Now; every other status shows it.
        if (requestDetailDataObj.getJobStatus() == 12)
            btnGiveNow.setVisibility(View.GONE);
        else
            btnGiveNow.setVisibility(View.VISIBLE);

    }

    /**
     * This Method Sets ViewPager with Documen Arraylist.
     * Image Pager consist of Delivery_Images and Document URls
     */
    private void setImages() {
        String documentUrls = requestDetailDataObj.getDocumentUrls();
        String deliveryImagesString = requestDetailDataObj.getDeliveryImages();
        // Both lists are cleared so a reload does not add duplicate pages.
        documentsArrayList.clear();
        adapter.clearFragment();
        String allImages = null;
        if (documentUrls != null && deliveryImagesString != null) {
            // Both strings are joined with a comma so the split below yields one page per entry.
            // An empty delivery string leaves the documents alone.
            if (!deliveryImagesString.isEmpty())
                allImages = documentUrls + "," + deliveryImagesString;
            else
                allImages = documentUrls;
        } else if (deliveryImagesString != null)
            allImages = deliveryImagesString;
        else if (documentUrls != null)
            allImages = documentUrls;

        // When neither string is present, the no-image message is shown and the pager is left as
        // it was.
        if (allImages != null) {
            tvNoImageAvailable.setVisibility(View.GONE);
            // An empty string still splits into one empty entry, so it produces one page.
            List<String> documentList = new ArrayList<String>(Arrays.asList(allImages.split(",")));

            for (int i = 0; i < documentList.size(); i++) {
                // Square brackets are removed from each entry, so "[u1,u2]" becomes the pages "u1"
                // and "u2".
                documentsArrayList.add(documentList.get(i).replace("[", "").replace("]", ""));
                Fragment fragment = new RequestDetailImagesFragment();
                Bundle bundle = new Bundle();
                // Index i matches the entry just added, because both lists grow together in this
                // loop.
                bundle.putString("args_documents", documentsArrayList.get(i));
                fragment.setArguments(bundle);
                adapter.addFragment(fragment);
            }

            viewPager.setAdapter(adapter);
            titleIndicator.setViewPager(viewPager);

            // The page indicator is hidden when there is only one page.
            if (documentList.size() == 1)
                titleIndicator.setVisibility(View.GONE);
            else
                titleIndicator.setVisibility(View.VISIBLE);

        } else
            tvNoImageAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * @param msg             Message to be shown
     * @param isLeftAlignment Used to alignment of Text
     */

    private void showSingleButtonDialog(String msg, boolean isLeftAlignment) {
        // The OK button has no listener, so it only closes the dialog; isLeftAlignment goes to
        // setMsgAllignmentLeft.
        new CustomAlertDialog.Builder(this).setMessage(msg).setCancelable(false).setMsgAllignmentLeft(isLeftAlignment).setPositiveButton(R.string.text_ok, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the payment (12987) or detail (19280) screen is passed up before
        // closing; any other result leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12987:
                case 19280:
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    break;
            }
        }
    }
}
