/*
 * Shows the stored profile: name, email, phone, birth date, photo and request-cause preferences.
 * All of it is read from CommonData; nothing is fetched. onCreateView binds the views in init,
 * hides password change for accounts flagged in checkLoginType, then fills the views in setData.
 * The host toolbar's filter button is reused here to open profile editing, and a successful 14011
 * result calls setData again to redraw from the stored data.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrolin.R;
import com.belrolin.activity.ChangePasswordActivity;
import com.belrolin.activity.EditProfileActivity;
import com.belrolin.adapter.ViewPreferencesAdapter;
import com.belrolin.database.CommonData;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.util.StringUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyProfileFragment extends BaseFragment {
    /**
     * Host activity, set in onAttach before init uses it in onCreateView.
     */
    private Activity mActivity;
    private TextView tvName, tvEmail, tvPhoneNumber, tvDob, tvAddress, tvNoPreference;
    private ImageView ivProfileImage;
    private RecyclerView recyclerView;
    private Button btnChangePass;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        init(view);
        checkLoginType();
        setData();
        return view;
    }

    private void checkLoginType() {
        // Any nonzero getIsFbRegistration value hides the change-password button.
        if (CommonData.getRegistrationData().getIsFbRegistration() != 0) {
            btnChangePass.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    private void setData() {
        // The circle-cropped load further down targets the same view. Glide gives the view to the
        // newer request.
        if (CommonData.getRegistrationData().getProfile_image_url() != null) {
            Glide.with(this).load(CommonData.getRegistrationData().getProfile_image_url()).into(ivProfileImage);
        }
        RegistrationDataObj registrationDataObj = CommonData.getRegistrationData();

        // First and last name are joined with one space before the case conversion. With
        // String.format, a null part appears as the text "null".
        String fullName = String.format("%s %s", registrationDataObj.getFirst_name(), registrationDataObj.getLast_name());
        fullName = StringUtil.toCamelCase(fullName);
        tvName.setText(fullName);

        tvEmail.setText(registrationDataObj.getCustomer_email());

        String phone = registrationDataObj.getCustomer_phone();
        // A phone number of at least 10 characters is grouped; "5551234567" shows as "(555)
        // 123-4567". A shorter or missing one shows as it is.
        if (phone != null && phone.length() >= 10) {
            tvPhoneNumber.setText(String.format("(%s) %s-%s", phone.substring(0, 3), phone.substring(3, 6), phone.substring(6, 10)));
        } else {
            tvPhoneNumber.setText(phone);
        }

        tvAddress.setText(registrationDataObj.getAddress());

        // A missing date of birth hides its field entirely.
        if (registrationDataObj.getDob() != null) {
            tvDob.setVisibility(View.VISIBLE);
            // The date is split on '-' or '/' and its parts are reversed, so "1990-05-21" shows as
            // "21-05-1990". A date without three such parts shows as it is stored.
            String[] userDOB = new String[0];
            // '-' is checked before '/', so a date that holds both is split on '-'.
            if (registrationDataObj.getDob().contains("-")) {
                userDOB = registrationDataObj.getDob().split("-");
            } else if (registrationDataObj.getDob().contains("/")) {
                userDOB = registrationDataObj.getDob().split("/");
            }
            if (userDOB.length > 2) {
                tvDob.setText(String.format("%s-%s-%s", userDOB[2], userDOB[1], userDOB[0]));
            } else {
                tvDob.setText(registrationDataObj.getDob());
            }
        } else {
            tvDob.setVisibility(View.GONE);
        }

        // Circle-cropped photo, with a placeholder drawable shown while it loads.
        Glide.with(this).load(registrationDataObj.getProfile_image_url()).bitmapTransform(new CropCircleTransformation(mActivity)).placeholder(R.drawable.placeholder).into(ivProfileImage);

        ViewPreferencesAdapter viewPreferencesAdapter = new ViewPreferencesAdapter(mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(viewPreferencesAdapter);
        // The adapter receives the list even when it is null or empty. tvNoPreference then shows
        // the empty state.
        viewPreferencesAdapter.setData(registrationDataObj.getRequestCausePref());
        if (registrationDataObj.getRequestCausePref() == null || registrationDataObj.getRequestCausePref().size() == 0) {
            tvNoPreference.setVisibility(View.VISIBLE);
        } else {
            tvNoPreference.setVisibility(View.GONE);
        }
    }

    private void init(View rootView) {
        // rlFilter and rlClear belong to the host activity's toolbar. On this screen rlFilter acts
        // as the edit-profile button, and the clear button is hidden.
        RelativeLayout rlFilter = mActivity.findViewById(R.id.rlFilter);
        tvNoPreference = rootView.findViewById(R.id.tvNoPreference);
        ivProfileImage = rootView.findViewById(R.id.ivProfileImage);
        tvAddress = rootView.findViewById(R.id.tvAddress);
        recyclerView = rootView.findViewById(R.id.rvPreference);
        btnChangePass = rootView.findViewById(R.id.btnChangePass);
        tvName = rootView.findViewById(R.id.tvName);
        tvEmail = rootView.findViewById(R.id.tvEmail);
        tvPhoneNumber = rootView.findViewById(R.id.tvPhoneNumber);
        tvDob = rootView.findViewById(R.id.tvDob);

        btnChangePass.setOnClickListener(this);
        rlFilter.setOnClickListener(this);
        rlFilter.setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.rlClear).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intentEditProfile, intentChangePassword;
        switch (v.getId()) {
            case R.id.rlFilter:
                intentEditProfile = new Intent(mActivity, EditProfileActivity.class);
                // This is started from the activity, not the fragment. The 14011 result therefore
                // reaches the activity first, and reaches onActivityResult below only if the host
                // passes it on.
                mActivity.startActivityForResult(intentEditProfile, 14011);
                break;
            case R.id.btnChangePass:
                intentChangePassword = new Intent(mActivity, ChangePasswordActivity.class);
                // This is started from the fragment with code 13032. onActivityResult has no case
                // for that code, so returning from it changes nothing here.
                startActivityForResult(intentChangePassword, 13032);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful profile edit redraws the screen, using whatever registration data
        // CommonData holds at that time.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 14011:
                    setData();
                    break;
            }
        }
    }
}
