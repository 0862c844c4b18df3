/*
 * Shows contact details fetched from the server and turns taps on the phone, email, location and
 * website rows into intents for other apps. The first entry of the response fills the four texts
 * and is kept in contactUsObject. Every click handler reads that object, so taps do nothing until
 * it arrives. Opening the screen also hides the host's filter and clear controls.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.model.contactus.ContactUsData;
import com.belrolin.model.contactus.ContactUsObject;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;

public class ContactUsFragment extends BaseFragment {

    /**
     * Host activity, stored in onAttach, which runs before onCreateView; both init and the request
     * need it.
     */
    private Activity activity;
    private RelativeLayout rlPhone, rlEmail, rlLocation, rlWebsite;
    private TextView tvPhone, tvEmail, tvLocation, tvWebsite;
    /**
     * First contact entry from the server; stays null until a successful response with at least
     * one entry, and onClick does nothing while it is null.
     */
    private ContactUsObject contactUsObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // Views are bound before listeners are set and before the request is made, so the success
        // callback finds the text views assigned.
        init(view);
        setOnClickListener();
        contactUsApiHit();

        return view;
    }

    private void contactUsApiHit() {
        RestClient.getApiInterface().contactUsApiHit().enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                ContactUsData contactUsData = commonResponse.toResponseModel(ContactUsData.class);

                // Only the first entry is used; an empty list leaves the texts untouched and keeps
                // taps inert.
                if (contactUsData.getContactUsDetails().size() > 0) {
                    contactUsObject = contactUsData.getContactUsDetails().get(0);

                    String phone = contactUsObject.getContactUsPhone();

                    // Ten characters or more are grouped, e.g. "5551234567" shows as "(555)
                    // 123-4567", and characters after the tenth are not shown. A shorter phone
                    // shows as it is.
                    if (phone != null && phone.length() >= 10) {
                        tvPhone.setText(String.format("(%s) %s-%s", phone.substring(0, 3), phone.substring(3, 6), phone.substring(6, 10)));
                    } else {
                        tvPhone.setText(phone);
                    }

                    tvEmail.setText(contactUsObject.getContactUsEmail());
                    tvLocation.setText(contactUsObject.getContactUsAddress());
                    tvWebsite.setText(contactUsObject.getContactUsWebsite());
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void setOnClickListener() {
        rlPhone.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlLocation.setOnClickListener(this);
        rlWebsite.setOnClickListener(this);
    }

    private void init(View view) {
        rlPhone = view.findViewById(R.id.rlPhone);
        rlEmail = view.findViewById(R.id.rlEmail);
        rlLocation = view.findViewById(R.id.rlLocation);
        rlWebsite = view.findViewById(R.id.rlWebsite);

        tvPhone = view.findViewById(R.id.tvPhone);
        tvEmail = view.findViewById(R.id.tvEmail);
        tvLocation = view.findViewById(R.id.tvLocation);
        tvWebsite = view.findViewById(R.id.tvWebsite);

        // These ids are in the host activity's layout, not this fragment's view, so they are found
        // through activity; init therefore needs onAttach to have run.
        activity.findViewById(R.id.rlFilter).setVisibility(View.GONE);
        activity.findViewById(R.id.rlClear).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Contact details are not loaded yet (or the request failed)
        if (contactUsObject == null) {
            return;
        }
        switch (v.getId()){
            case R.id.rlEmail:
                email();
                break;

            case R.id.rlLocation:
                location();
                break;

            case R.id.rlPhone:
                phone();
                break;

            case R.id.rlWebsite:
                website();
                break;

            default:
                break;
        }
    }

    private void website() {
        String url = "http://" + contactUsObject.getContactUsWebsite();

        Uri uri = Uri.parse(url);
        Intent intentWebsite = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intentWebsite);
    }

    private void location() {
        String location = contactUsObject.getContactUsAddress();

        // A geo URI at 0,0 with a q= query asks the map app to search for the address text, which
        // is appended as it is; setPackage limits the intent to Google Maps.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + location);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    private void email() {
        String email = contactUsObject.getContactUsEmail();

        if(email != null){
            // ACTION_SENDTO with a mailto URI matches only mail apps, and the chooser lets the
            // user pick one each time.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", email, null));
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
    }

    private void phone() {
        String phone = contactUsObject.getContactUsPhone();

        if(phone != null){
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // a plus is always put in front, so "5551234567" becomes "tel:+5551234567".
            dialIntent.setData(Uri.parse("tel:+" + phone));
            startActivity(dialIntent);
        }
    }
}
