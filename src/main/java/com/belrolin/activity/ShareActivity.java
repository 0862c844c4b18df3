/*
 * Loads one job request's details by the id passed in the intent and shares its title, description
 * and an image to Facebook, WhatsApp or email. The current mode lives in selectedSocialMedia, and
 * the radio group and the three rows both set it along with the row highlight. Three check boxes
 * set flags that pick which pieces go into the message. The share button does nothing until the
 * details call succeeds and fills requestDetailDataObj, title, description and imageUrl. Facebook
 * goes straight to ShareDialog; WhatsApp and email first load the image as a bitmap behind a
 * progress dialog and then start a send intent.
 */
package com.belrolin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.customview.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends BaseActivity {

    /**
     * Set to FACEBOOK in init, so it is never null when the share button is handled.
     */
    private SocialMedia selectedSocialMedia;
    /**
     * Built once in init and added at the end of every message in each of the three modes.
     */
    private String appLink;
    private final static int BITMAP_QUALITY = 90;
    private RelativeLayout rlEmail, rlWhatsApp, rlFacebook;
    /**
     * Mirror the three check boxes and change only when a box's listener fires; all start false.
     */
    private boolean isImageSelected, isDescriptionSelected, isTitleSelected;
    /**
     * The first three come from the details response; completeShareData is rebuilt each time a
     * share starts.
     */
    private String title, description, imageUrl, completeShareData;
    /**
     * Null until the details call succeeds; onClick uses it to decide whether the share button
     * acts.
     */
    private RequestDetailDataObj requestDetailDataObj;
    /**
     * Every successful details load copies this into imageUrl, so the shared image comes from this
     * address and not from the response.
     */
    private String imageUrlDefault = BASE_URL + "dev/customer_profile/q1Wm1510143457371-image";
    /**
     * Read from the "job_id" extra and sent as req_id in the details request.
     */
    private String jobId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        jobId = getIntent().getStringExtra("job_id");
        // init must run before setOnClickListener, because that method attaches listeners to the
        // row views init looks up.
        init();
        setOnClickListener();
        // Runs last, so the screen is ready before the response arrives.
        getDataApiHit();

    }

    private void setOnClickListener() {
        findViewById(R.id.btnShare).setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlWhatsApp.setOnClickListener(this);
        rlFacebook.setOnClickListener(this);
    }

    //Initialise the UI components
    private void init() {
        rlEmail = findViewById(R.id.rlEmail);
        rlWhatsApp = findViewById(R.id.rlWhatsApp);
        rlFacebook = findViewById(R.id.rlFacebook);

        TextView tvHeading = findViewById(R.id.tvHeading);
        tvHeading.setAllCaps(false);
        tvHeading.setText(R.string.share_heading);

        RadioGroup radioGroup = findViewById(R.id.rbSharePlatform);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Any id other than the two checked here, including -1 when the group is cleared,
                // falls through to MAIL. The highlighted row follows the mode.
                if (checkedId == R.id.rbFacebook) {
                    selectedSocialMedia = SocialMedia.FACEBOOK;
                    setSelectedState(true, false, false);
                } else if (checkedId == R.id.rbWhatsApp) {
                    selectedSocialMedia = SocialMedia.WHATS_APP;
                    setSelectedState(false, true, false);
                } else {
                    selectedSocialMedia = SocialMedia.MAIL;
                    setSelectedState(false, false, true);
                }
            }
        });

        // Sets the starting mode and highlight directly, without relying on a change event from
        // the radio group.
        selectedSocialMedia = SocialMedia.FACEBOOK;
        setSelectedState(true, false, false);
        // The app link string resource, a newline, then a space and the store link.
        appLink = getString(R.string.app_link) + "\n" + " https://play.google.com/store/apps/details?id=com.example.shareapp";
        setOnCheckChangeListener(R.id.cbImage);
        setOnCheckChangeListener(R.id.cbCampaignTitle);
        setOnCheckChangeListener(R.id.cbDescription);

    }

    /**
     * The captured id picks which flag the listener writes; an id not listed in the switch gets a
     * listener that changes nothing.
     */
    private void setOnCheckChangeListener(final int checkBoxId) {

        CheckBox checkBoxView = findViewById(checkBoxId);
        checkBoxView.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                switch (checkBoxId) {
                    case R.id.cbImage:
                        isImageSelected = isChecked;
                        break;
                    case R.id.cbDescription:
                        isDescriptionSelected = isChecked;
                        break;
                    case R.id.cbCampaignTitle:
                        isTitleSelected = isChecked;
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            // A row tap sets the same mode and highlight as the matching radio button.
            case R.id.rlEmail:
                selectedSocialMedia = SocialMedia.MAIL;
                setSelectedState(false, false, true);
                break;
            case R.id.rlFacebook:
                selectedSocialMedia = SocialMedia.FACEBOOK;
                setSelectedState(true, false, false);
                break;
            case R.id.rlWhatsApp:
                selectedSocialMedia = SocialMedia.WHATS_APP;
                setSelectedState(false, true, false);
                break;
            case R.id.btnShare:
                // Nothing is shared until the request's details have loaded.
                if (requestDetailDataObj != null) {
                    selectTheSocialMode();
                }
                break;
            case R.id.rlBackButton:
                finish();
                break;
        }
    }

    /**
     * Every caller passes exactly one true, so exactly one row is shown as selected.
     */
    void setSelectedState(boolean facebook, boolean whatsApp, boolean email) {
        rlWhatsApp.setSelected(whatsApp);
        rlEmail.setSelected(email);
        rlFacebook.setSelected(facebook);
    }

    /**
     * Picks the share path for the current mode; called only after the details have loaded.
     */
    private void selectTheSocialMode() {
        switch (selectedSocialMedia) {

            case FACEBOOK:
                shareWithFb();
                break;
            case WHATS_APP:
                shareWithWhatsApp();
                break;
            case MAIL:
                shareWithEmail();
                break;

        }
    }

    private void shareWithFb() {
        // The ticked pieces are joined with newlines. For example, title "Run" and description
        // "5k" give "Run\n5k\n" followed by appLink, and appLink spans two lines itself.
        completeShareData = (isTitleSelected ? title + "\n" : "") + (isDescriptionSelected ? description + "\n" : "") + appLink;
        // The content URL is the image address when the image box is ticked and null otherwise;
        // the text goes in the quote.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(isImageSelected ? Uri.parse(imageUrl) : null)
                .setQuote(completeShareData)
                .build();
        ShareDialog.show(this, shareLinkContent);
    }


    public void shareWithWhatsApp() {
        // The key must match a case in downloadImageAndShare's callback, or the image loads and
        // nothing is shared.
        downloadImageAndShare("whatsapp");
    }

    private void shareWithEmail() {
        downloadImageAndShare("email");
    }

    /**
     * The bitmap is loaded even when the image box is not ticked, because both intents are built
     * inside the success callback. The progress dialog is dismissed in both the success and
     * failure callbacks.
     */
    private void downloadImageAndShare(final String shareVia) {
        ProgressDialog.showProgressDialog(this, getString(R.string.please_wait));
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        ProgressDialog.dismissProgressDialog();
                        switch (shareVia) {
                            case "email":
                                // The title goes in the subject, so the body is only the
                                // description and the link. Description "5k" gives "5k\n" followed
                                // by appLink.
                                completeShareData = (isDescriptionSelected ? description + "\n" : "") + appLink;
                                // A send intent carries the subject, body and attachment as they
                                // are; the mailto selector offers it to email apps only.
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("image/*");
                                if (isImageSelected) {
                                    // The bitmap is written to a file first; if writing fails the
                                    // stream extra is null.
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(resource));
                                }
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, isTitleSelected ? title : "");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, completeShareData);
                                emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
                                startActivity(emailIntent);
                                break;
                            case "whatsapp":
                                // Here the title is wrapped in asterisks. Title "Run" and
                                // description "5k" give "*Run*\n5k\n" followed by appLink.
                                completeShareData = (isTitleSelected ? "*" + title + "*\n" : "") + (isDescriptionSelected ? description + "\n" : "") + appLink;
                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                waIntent.setType("image/*");
                                // Limits the send intent to the WhatsApp package; it is still
                                // wrapped in a chooser.
                                waIntent.setPackage("com.whatsapp");
                                waIntent.putExtra(Intent.EXTRA_TEXT, completeShareData);
                                if (isImageSelected) {
                                    waIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(resource));
                                }
                                startActivity(Intent.createChooser(waIntent, "Share with"));
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Without an image nothing is shared, and the screen is usable again.
                        ProgressDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * Writes the bitmap as a PNG to the app's external pictures folder and returns a file URI to
     * it. The millisecond timestamp gives each share its own file name. On an IOException the
     * error is printed and null is returned.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, BITMAP_QUALITY, out);
            // Closed before the URI is built, so the file is fully written when it is shared.
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Requests the job's details with the stored access token and the job id from the intent.
     */
    private void getDataApiHit() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("req_id", jobId)
                .build();
        RestClient.getApiInterface().requestDetails(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        requestDetailDataObj = commonResponse.toResponseModel(RequestDetailDataObj.class);
                        title = requestDetailDataObj.getCampaignTitle();
                        description = requestDetailDataObj.getReqDetail();
                        // The response's image is not read; imageUrl always takes the default
                        // address.
                        imageUrl = imageUrlDefault;
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    /**
     * The three share targets, chosen by the radio group or the rows.
     */
    private enum SocialMedia {
        FACEBOOK,
        WHATS_APP,
        MAIL
    }
}
