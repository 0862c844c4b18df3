/*
 * Shows one request passed in through the launching intent: its title, name, description, a
 * swipeable set of images and a paged list of comments, plus a give button and a link to add a
 * comment. onCreate reads the request before asking for the first comment page, because every
 * comment call sends jobId. Comment pages of 10 arrive through getCommentApiHit, which installs
 * the scroll listener that asks for the next page. Posting a comment resets paging and reloads
 * from the start. Giving either first accepts the request on the server or goes straight to
 * PaymentActivity, and an OK result from there is passed back to the caller as this screen
 * finishes.
 */
package com.belrolin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.adapter.CommentsAdapter;
import com.belrolin.adapter.PagerAdapter;
import com.belrolin.database.CommonData;
import com.belrolin.fragment.RequestDetailImagesFragment;
import com.belrolin.model.comment.CommentData;
import com.belrolin.model.comment.CommentObject;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.CirclePageIndicator;
import com.belrolin.util.EndlessRecyclerViewScrollListener;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * It shows the details of an selected request.
 */
public class DetailViewActivity extends BaseActivity {
    private TextView tvCampaignTitle, tvOrganizationType, tvNoImageAvailable,
            tvRequestDetails, tvAddComments;
    private Button btnGiveNow;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private CirclePageIndicator titleIndicator;
    private RecyclerView rvComments;
    private CommentsAdapter commentsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Cleaned image URLs in pager order; index i holds the URL given to the fragment at page i.
     */
    private ArrayList<String> documentsArrayList;
    /**
     * True when the pending amount is negative or the donated share rounds to 100 percent or more;
     * set in getRequestData and read when the give button is tapped.
     */
    private boolean isDonationMet;
    /**
     * Job id of the request as a string; it is sent as parent_job_id or job_id in every server
     * call here and is shown in the heading.
     */
    private String jobId;
    /**
     * Comments loaded so far, in arrival order; null before the first response and while a reload
     * after posting is pending.
     */
    private List<CommentObject> commentObjectsList;
    private RequestDetailDataObj requestDetailDataObj;
    /**
     * totalCount is the server's full comment count from the latest response; skip is the offset
     * of the page last asked for, stepping by the page size of 10.
     */
    private int totalCount, skip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view);
        // Views and adapters must exist before getRequestData fills them.
        init();
        getRequestData();
        // Passing true makes the first response replace the list rather than extend it.
        getCommentApiHit(true);
        setOnClickListener();
    }

    /***
     * To hit Api and get comments
     * @param clearCommentList  boolean clear list or not
     */
    private void getCommentApiHit(final boolean clearCommentList) {
        // skip and limit ask for one page: skip 0 gives comments 1 to 10, and skip 10 gives 11 to
        // 20.
        final CommonParams commonParams = new CommonParams.Builder().add("accessToken",
                CommonData.getAccessToken())
                .add("parent_job_id", jobId)
                .add("skip", skip)
                .add("limit", 10)
                .build();
        // failure does nothing here, so a failed page leaves the shown list unchanged.
        RestClient.getApiInterface().viewComments(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true,
                true) {
            @Override
            public void success(CommonResponse commonResponse) {
                CommentData data = commonResponse.toResponseModel(CommentData.class);
                List<CommentObject> latestComments = data.getComments();
                totalCount = data.getCount();
                // A fresh load drops the earlier pages so the first page is not appended to the
                // old ones.
                if (clearCommentList)
                    commentObjectsList = null;
                if (commentObjectsList != null)
                    commentObjectsList.addAll(latestComments);
                else
                    commentObjectsList = latestComments;
                commentsAdapter.setData(commentObjectsList);
                // A full page of 10 means more may follow, so paging is armed. A shorter page
                // leaves any listener from an earlier page in place, where onLoadMore's comparison
                // with totalCount decides whether more is asked for.
                if (latestComments.size() == 10)
                    setScrollListener();
            }
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /***
     * To check scroll listener in recycler view and load next data if loads completely the skip
     * limit will increase and data can be loaded from the next set of values
     */
    private void setScrollListener() {
        // Keep a single paging listener so one scroll does not trigger several page loads
        rvComments.clearOnScrollListeners();
        rvComments.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging stops once the loaded count reaches the server count. For example, with
                // totalCount 25 and 20 loaded, skip goes from 10 to 20 and the last 5 are fetched.
                // While a reload is in flight the list is null, and nothing more is asked for.
                if (commentObjectsList != null && commentObjectsList.size() < totalCount) {
                    if (Util.isNetworkAvailable(DetailViewActivity.this)) {
                        // skip moves before the call, so the request asks for the page after the
                        // last one loaded.
                        skip = skip + 10;
                        getCommentApiHit(false);
                    } else {
                        Util.showToast(DetailViewActivity.this, getResources().getString(
                                R.string.msg_not_connected_to_internet));
                    }
                }
            }
        });
    }

    private void setOnClickListener() {
        btnGiveNow.setOnClickListener(this);
        findViewById(R.id.rlBackButton).setOnClickListener(this);
        tvAddComments.setOnClickListener(this);
    }

    /**
     * Builds the view references, the comment list with a vertical linear layout, and an empty
     * image pager adapter.
     */
    private void init() {
        tvCampaignTitle = findViewById(R.id.tvCampaignTitle);
        tvOrganizationType = findViewById(R.id.tvOrganizationType);
        tvNoImageAvailable = findViewById(R.id.tvNoImageAvailable);
        tvRequestDetails = findViewById(R.id.tvRequestDetails);
        tvAddComments = findViewById(R.id.tvAddComments);
        btnGiveNow = findViewById(R.id.btnGiveNow);
        viewPager = findViewById(R.id.viewPager);
        titleIndicator = findViewById(R.id.indicator);
        rvComments = findViewById(R.id.rvComments);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        commentsAdapter = new CommentsAdapter(DetailViewActivity.this);
        rvComments.setAdapter(commentsAdapter);
        rvComments.setLayoutManager(layoutManager);
        documentsArrayList = new ArrayList<>();
        // skip starts at 0 so the first comment request asks for the first page.
        skip = 0;
        adapter = new PagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first; the switch then handles this screen's own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnGiveNow:
                // A request already funded only gets a message. For status 0 the request is first
                // sent to the server with job_status 1, whose success opens PaymentActivity. Any
                // other status opens PaymentActivity directly with requestAcceptedHit false.
                if (isDonationMet)
                    showSingleButtonDialog(getString(R.string.funding_met), false);
                else if (requestDetailDataObj.getStatus() == 0) {
                    requestActionApiHit(1);
                } else {
                    Intent intent = new Intent(this, PaymentActivity.class);
                    intent.putExtra("details", requestDetailDataObj);
                    intent.putExtra("requestAcceptedHit", false);
                    // Request code 12987 is the one onActivityResult watches to finish this screen
                    // after payment.
                    startActivityForResult(intent, 12987);
                }
                break;
            case R.id.rlBackButton:
                finish();
                break;

            case R.id.tvAddComments:
                // Same test as the visibility of this link in getRequestData: job status 12 blocks
                // comments, and so does a donation amount of 0, each with its own message.
                if (requestDetailDataObj.getJobStatus() != 12 && requestDetailDataObj.getDonationAmount() != 0)
                    addCommentsDialog();
                else {
                    if (requestDetailDataObj.getJobStatus() == 12)
                        showSingleButtonDialog(getString(R.string.request_closed_cannot_comment), false);
                    else
                        showSingleButtonDialog(getString(R.string.donation_met_cannot_comment), false);
                }
                break;
            default:
                break;
        }
    }

    /***
     * To hit Request API for Accepting or Rejecting the request of a Donor
     *
     * @param jobStatus Accept or Reject
     */
    private void requestActionApiHit(final int jobStatus) {
        // Sends jobId together with the request's customer job id and the given status.
        final CommonParams commonParams = new CommonParams.Builder().add("access_token",
                CommonData.getAccessToken()).add("job_id", jobId)
                .add("customer_job_id", requestDetailDataObj.getCustomerJobId())
                .add("job_status", jobStatus)
                .build();
        RestClient.getApiInterface().actionOnRequest(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true,
                true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Status 1 continues to payment with requestAcceptedHit true; any other status
                // ends this screen with RESULT_OK.
                if (jobStatus == 1) {
                    Intent intent = new Intent(DetailViewActivity.this, PaymentActivity.class);
                    intent.putExtra("details", requestDetailDataObj);
                    intent.putExtra("requestAcceptedHit", true);
                    startActivityForResult(intent, 12987);
                } else {
                    Intent returnIntent = new Intent();
                    DetailViewActivity.this.setResult(RESULT_OK, returnIntent);
                    DetailViewActivity.this.finish();
                }

            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /***
     * show single button dialog
     * @param msg  text msg to show in dialog
     * @param isCommented True or False the comment is posted
     */
    private void showSingleButtonDialog(String msg, final boolean isCommented) {
        // The dialog can't be cancelled, so the comment reload after a post runs only through its
        // OK button.
        new CustomAlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (isCommented) {
                            // Paging restarts at the first page, and clearing the list now also
                            // makes onLoadMore ask for nothing until the reload answers.
                            skip = 0;
                            commentObjectsList = null;
                            getCommentApiHit(true);

                        }
                    }
                }).show();
    }

    /***
     * To get intent data from the calling activity
     */
    private void getRequestData() {
        // The request must arrive under the extra request_details; every later step reads from
        // this object.
        requestDetailDataObj = getIntent().getParcelableExtra("request_details");
        jobId = String.valueOf(requestDetailDataObj.getJobId());
        ((TextView) findViewById(R.id.tvHeading)).setText(getString(R.string.hash) + jobId);
        if (requestDetailDataObj.getCampaignTitle() != null)
            tvCampaignTitle.setText(requestDetailDataObj.getCampaignTitle());
        if (requestDetailDataObj.getName() != null)
            tvOrganizationType.setText(requestDetailDataObj.getName());
        tvRequestDetails.setText(requestDetailDataObj.getCampaignDescription());
        double modifiedReqAmount = requestDetailDataObj.getModifiedReqAmount();
        double donatedAmount = requestDetailDataObj.getDonationAmount();
        double remainingAmount = requestDetailDataObj.getPendingAmount();
        // For example, 250 donated of 1000 gives 25. Rounding means 99.5 and above counts as met.
        // A zero required amount gives Infinity, which counts as met, or NaN, which does not.
        double percentageDonatedAmount = (donatedAmount / modifiedReqAmount) * 100;
        // A negative pending amount marks the request funded whatever the percentage says.
        if (remainingAmount < 0)
            isDonationMet = true;
        else
            isDonationMet = Math.round(percentageDonatedAmount) >= 100;

        // Job status 12 hides the give button.
        if (requestDetailDataObj.getJobStatus() == 12)
            btnGiveNow.setVisibility(View.GONE);
        else
            btnGiveNow.setVisibility(View.VISIBLE);

        // The add comment link appears only while the job status isn't 12 and some amount has been
        // donated.
        if (requestDetailDataObj.getJobStatus() != 12 && requestDetailDataObj.getDonationAmount() != 0)
            tvAddComments.setVisibility(View.VISIBLE);
        else
            tvAddComments.setVisibility(View.GONE);

        setImages();
    }


    /***
     * Seting images in Viewpager and fragments
     */
    private void setImages() {
        // Both strings are comma separated lists, possibly wrapped in brackets.
        String documentUrls = requestDetailDataObj.getDocumentUrls();
        String deliveryImagesString = requestDetailDataObj.getDeliveryImages();
        String allImages = null;
        ArrayList<String> documentList;
        // Earlier URLs and fragments are dropped so a repeat call doesn't add pages twice.
        documentsArrayList.clear();
        adapter.clearFragment();
        if (documentUrls != null && deliveryImagesString != null) {
            // When both strings exist they are joined with a comma so one split yields every URL,
            // document URLs first.
            allImages = documentUrls + "," + deliveryImagesString;
        } else if (deliveryImagesString != null) {
            allImages = deliveryImagesString;
        } else if (documentUrls != null)
            allImages = documentUrls;
        if (allImages != null) {
            tvNoImageAvailable.setVisibility(View.GONE);
            // Splitting and then stripping brackets turns the pieces back into plain URLs: [a,b]
            // and [c] join to [a,b],[c], split to [a, b], [c], and strip to a, b, c.
            documentList = new ArrayList<String>(Arrays.asList(allImages.split(",")));
            for (int i = 0; i < documentList.size(); i++) {
                documentsArrayList.add(documentList.get(i).replace("[", "").replace("]", ""));
                // One fragment per URL, each given its URL under args_documents.
                Fragment fragment = new RequestDetailImagesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("args_documents", documentsArrayList.get(i));
                fragment.setArguments(bundle);
                adapter.addFragment(fragment);
            }
            viewPager.setAdapter(adapter);
            // The indicator is bound after the adapter is set, and it is hidden when there is a
            // single image since there is nothing to page through.
            titleIndicator.setViewPager(viewPager);
            if (documentList.size() == 1)
                titleIndicator.setVisibility(View.GONE);
            else
                titleIndicator.setVisibility(View.VISIBLE);
        } else
            tvNoImageAvailable.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from payment, request code 12987, is handled: RESULT_OK is passed to
        // this screen's caller and the screen closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12987:
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
            }
        }
    }

    /***
     * Add comments dialog
     */
    private void addCommentsDialog() {
        // Full screen translucent dialog dimmed to half behind it; ADJUST_RESIZE lets the layout
        // shrink when the keyboard opens.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_add_comments);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back or a touch outside closes the dialog without posting.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final Button btnPostComment = dialog.findViewById(R.id.btnPostComment);
        final Button btnNo = dialog.findViewById(R.id.btnNo);
        final EditText etDonorComments = dialog.findViewById(R.id.etDonorComments);

        btnPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = etDonorComments.getText().toString();
                // Text with no characters leaves the dialog open with an error on the field;
                // otherwise the dialog closes before the post is sent.
                if (comment.isEmpty())
                    etDonorComments.setError(getString(R.string.comment_required));
                else {
                    dialog.dismiss();
                    addCommentApiHit(comment);
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /***
     * To post comment via add comments API
     *
     * @param comment String comment
     */
    private void addCommentApiHit(String comment) {
        // Sends the customer id from the saved registration data, with jobId as the parent.
        final CommonParams commonParams = new CommonParams.Builder().add("accessToken",
                CommonData.getAccessToken()).add("customer_id",
                CommonData.getRegistrationData().getCustomer_id())
                .add("parent_job_id", jobId)
                .add("commentText", comment)
                .build();
        RestClient.getApiInterface().addDonorComments(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true,
                true) {
            @Override
            public void success(CommonResponse commonResponse) {

                // The server's message is shown with isCommented true, so pressing OK reloads
                // comments from the first page.
                showSingleButtonDialog(commonResponse.getMessage(), true);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}
