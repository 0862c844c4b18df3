/*
 * Loads the request causes from the server, lets the user tick some, and either returns that
 * choice or completes a sign-up with it. The adapter reports each change through getPreferences,
 * which keeps the chosen values and ids in two shared lists that both button paths read. Opened
 * with "fromEditProfile", the screen hides the terms row, pre-ticks the causes already saved, and
 * returns both lists as its result. Otherwise the button needs the terms box ticked and then
 * registers with the sign-up details carried in the intent. A Facebook sign-up finishes at once;
 * any other goes through OTP verification, whose outcome is passed back.
 */
package com.belrolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.adapter.PreferenceAdapter;
import com.belrolin.callback.PreferenceSelected;
import com.belrolin.database.CommonData;
import com.belrolin.model.preference.PreferenceData;
import com.belrolin.model.preference.PreferenceRequestCauseObj;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.MultipartParams;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.DateTimeUtil;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PreferenceActivity extends BaseActivity implements PreferenceSelected {
    /**
     * Request code for OtpVerificationActivity; onActivityResult turns its OK result into this
     * screen's own result.
     */
    private static final int REQUEST_OTP = 200;

    private RecyclerView rvPreference;
    private TextView tvTermsOfService, tvPrivacyPolicyTerms;
    private Button btnSignUp;
    /**
     * The terms flag starts false and follows the checkbox; only sign-up mode checks it.
     */
    private boolean isTermsAndPolicyChecked, isFromEditProfile = false;
    private RegistrationDataObj registrationDataObj;
    private JSONArray jsonArray;
    private JSONArray jsonArrayId;
    /**
     * Last selection reported by the adapter. It is null until getPreferences is first called and
     * is read by both branches of the button.
     */
    private List<String> preferenceList;
    private List<String> selectedPreferenceId;
    private PreferenceAdapter preferenceAdapter;
    private RelativeLayout rlSignUpTerms;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        init();
        setOnClickListener();
        // init() has only enqueued the cause request by now. Its success handler reads this flag
        // later, when the response is delivered.
        isFromEditProfile = getIntent().getBooleanExtra("fromEditProfile", false);

        if (isFromEditProfile) {
            btnSignUp.setText(R.string.done);
        }
    }

    private void setOnClickListener() {
        tvTermsOfService.setOnClickListener(this);
        tvPrivacyPolicyTerms.setOnClickListener(this);
    }

    private void init() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvPreference = findViewById(R.id.rlPreference);
        tvTermsOfService = findViewById(R.id.tvTermsOfService);
        tvPrivacyPolicyTerms = findViewById(R.id.tvPrivacyPolicyTerms);
        btnSignUp = findViewById(R.id.btnSignUp);
        rlSignUpTerms = findViewById(R.id.rlSignUpTerms);
        // OR-ing keeps the existing paint flags and adds underline to both link labels.
        tvTermsOfService.setPaintFlags(tvTermsOfService.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacyPolicyTerms.setPaintFlags(tvPrivacyPolicyTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.ivAppLogo).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvHeading)).setText(getResources().getString(R.string.causes).toUpperCase());
        preferenceAdapter = new PreferenceAdapter(this);
        rvPreference.setAdapter(preferenceAdapter);
        rvPreference.setLayoutManager(layoutManager);

        final CheckBox checkboxTerms = findViewById(R.id.cbTermsAndPolicy);
        checkboxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean check) {
                isTermsAndPolicyChecked = check;
            }
        });

        // In edit mode the saved cause ids in this object decide which rows start ticked.
        registrationDataObj = CommonData.getRegistrationData();
        getPreferencesApiHit();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnSignUp:
                if (isFromEditProfile) {
                    jsonArray = new JSONArray();
                    if (preferenceList != null && preferenceList.size() > 0) {
                        for (int i = 0; i < preferenceList.size(); i++) {
                            jsonArray.put(preferenceList.get(i));
                        }
                    }

                    jsonArrayId = new JSONArray();
                    if ((selectedPreferenceId != null && selectedPreferenceId.size() > 0)) {
                        for (int i = 0; i < selectedPreferenceId.size(); i++) {
                            jsonArrayId.put(selectedPreferenceId.get(i));
                        }
                    }

                    final Intent intentSignUp = new Intent();
                    final Bundle bundle = new Bundle();
                    // The casts need the adapter to pass ArrayList instances. If nothing has been
                    // reported yet, both extras are put as null.
                    bundle.putStringArrayList("list", (ArrayList<String>) preferenceList);
                    bundle.putStringArrayList("list_id", (ArrayList<String>) selectedPreferenceId);
                    intentSignUp.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intentSignUp);
                    finish();
                } else {
                    // In sign-up mode, if the terms box is not ticked, only an alert appears and
                    // nothing is sent.
                    if (isTermsAndPolicyChecked) {
                        signUpApiHit();
                    } else {
                        showAlertDialog(getResources().getString(R.string.terms_of_service_alert));
                    }
                }

                break;

            case R.id.rlBackButton:
                finish();
                break;
            case R.id.tvPrivacyPolicyTerms:
                final Intent intentPolicy = new Intent(PreferenceActivity.this, TermsAndPolicyActivity.class);
                // The two link intents differ only in the action string taken from resources.
                intentPolicy.setAction(getString(R.string.privacy_policy_txt));
                startActivity(intentPolicy);
                break;
            case R.id.tvTermsOfService:
                final Intent intentTerms = new Intent(PreferenceActivity.this, TermsAndPolicyActivity.class);
                intentTerms.setAction(getString(R.string.terms_of_service_txt));
                startActivity(intentTerms);
                break;

            default:
                break;
        }
    }

    private void signUpApiHit() {
        // Each list becomes a JSON array string: selected ids "3" and "7" give ["3","7"], and no
        // selection gives [].
        jsonArray = new JSONArray();
        if (preferenceList != null && preferenceList.size() > 0) {
            for (int i = 0; i < preferenceList.size(); i++) {
                jsonArray.put(preferenceList.get(i));
            }
        }

        jsonArrayId = new JSONArray();
        if ((selectedPreferenceId != null && selectedPreferenceId.size() > 0)) {
            for (int i = 0; i < selectedPreferenceId.size(); i++) {
                jsonArrayId.put(selectedPreferenceId.get(i));
            }
        }

        // Personal fields come from the launching intent's extras; timezone is the device offset
        // and device_os is fixed to ANDROID.
        final MultipartParams.Builder builder = new MultipartParams.Builder()
                .add("first_name", getIntent().getStringExtra("EXTRA_FIRST_NAME"))
                .add("last_name", getIntent().getStringExtra("EXTRA_LAST_NAME"))
                .add("email", getIntent().getStringExtra("EXTRA_KEY_EMAIL"))
                .add("phone", getIntent().getStringExtra("EXTRA_PHONE"))
                .add("device_token", CommonData.getFCMToken())
                .add("device_os", "ANDROID")
                .add("app_version", Util.getAppVersion(this))
                .add("address", getIntent().getStringExtra("EXTRA_ADDRESS"))
                .add("dob", getIntent().getStringExtra("EXTRA_DOB"))
                .add("timezone", DateTimeUtil.getOffset())
                .add("preferences", jsonArray.toString())
                .add("req_cause_ids", jsonArrayId.toString());

        // A Facebook id, when present, is sent instead of a password, and the same check picks the
        // success path below.
        if (getIntent().getStringExtra("EXTRA_FACEBOOK_ID") != null) {
            builder.add("facebook_id", getIntent().getStringExtra("EXTRA_FACEBOOK_ID"));
        } else {
            builder.add("password", getIntent().getStringExtra("EXTRA_PASSWORD"));
        }

        // The photo is optional and goes as a file part named image, built from the path in the
        // extra.
        if (getIntent().getStringExtra("EXTRA_IMAGE") != null) {
            builder.addFile("image", new File(getIntent().getStringExtra("EXTRA_IMAGE")));
        }

        final MultipartParams multipartParams = builder.build();

        RestClient.getApiInterface().register(multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                registrationDataObj = commonResponse.toResponseModel(RegistrationDataObj.class);
                // For a Facebook sign-up the token and registration data are saved here. The
                // caller gets back its own launch intent with the phone marked verified.
                if (getIntent().getStringExtra("EXTRA_FACEBOOK_ID") != null) {
                    CommonData.saveAccessToken(registrationDataObj.getAccess_token());
                    CommonData.saveRegistrationData(registrationDataObj);
                    final Intent intentPhone = getIntent();
                    intentPhone.putExtra("EXTRA_IS_PHONE_VERIFIED", true);
                    setResult(Activity.RESULT_OK, intentPhone);
                    finish();
                } else {
                    // Other sign-ups are not saved here. The OTP screen gets the phone and the new
                    // access token, and its result arrives in onActivityResult.
                    final Intent intentOtp = new Intent(PreferenceActivity.this, OtpVerificationActivity.class);
                    intentOtp.putExtra("EXTRA_PHONE", registrationDataObj.getCustomer_phone());
                    intentOtp.putExtra("EXTRA_ACCESS_TOKEN", registrationDataObj.getAccess_token());
                    startActivityForResult(intentOtp, REQUEST_OTP);
                }
            }

            @Override
            public void failure(final APIError error) {

            }
        });
    }

    @Override
    public void getPreferences(final List<String> selectedPreference, final int position, final List<String> selectedId) {
        preferenceList = selectedPreference;
        selectedPreferenceId = selectedId;
    }

    private void getPreferencesApiHit() {
        RestClient.getApiInterface().preferenceApi().enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                final PreferenceData result = commonResponse.toResponseModel(PreferenceData.class);
                // The list is made visible only after a successful response.
                rvPreference.setVisibility(View.VISIBLE);

                if (isFromEditProfile) {
                    // Saved ids and cause ids are compared after parsing as floats and rounding. A
                    // saved "3.0" and cause id 3 both give round(3.0f) = 3, so that row is ticked.
                    // A saved id that is not a number throws NumberFormatException.
                    final List<String> savedPreferenceList = registrationDataObj.getReqCausePrefIds();
                    List<PreferenceRequestCauseObj> newPreferenceList = result.getReqCausePref();
                    if (savedPreferenceList != null) {
                        // mark the causes the user had already selected
                        for (int i = 0; i < savedPreferenceList.size(); i++) {
                            // Every saved id is checked against every cause, so a duplicate saved
                            // id just ticks the same row again.
                            for (int j = 0; j < newPreferenceList.size(); j++) {
                                if (Math.round(Float.parseFloat(savedPreferenceList.get(i)))
                                        == Math.round(Float.parseFloat(String.valueOf(newPreferenceList.get(j).getId())))) {
                                    newPreferenceList.get(j).setChecked(true);
                                }
                            }
                        }
                        preferenceAdapter.setData(newPreferenceList);
                    } else {
                        // With no saved ids the server list is shown as received.
                        preferenceAdapter.setData(result.getReqCausePref());
                    }
                    // Edit mode hides the terms row; sign-up mode shows it below.
                    rlSignUpTerms.setVisibility(View.GONE);
                } else {
                    rlSignUpTerms.setVisibility(View.VISIBLE);
                    preferenceAdapter.setData(result.getReqCausePref());
                }
            }

            @Override
            public void failure(final APIError error) {

            }
        });
    }

    private void showAlertDialog(String msg) {
        new CustomAlertDialog.Builder(PreferenceActivity.this).setMessage(msg).setPositiveButton(R.string.text_ok, null).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OTP:
                    // The OTP screen's flag, false if absent, is added to this screen's own launch
                    // intent. The caller then gets back the sign-up extras it sent plus the
                    // verification result, as in the Facebook branch.
                    final boolean isPhoneVerified = data.getBooleanExtra("EXTRA_IS_PHONE_VERIFIED", false);
                    final Intent intentPhone = getIntent();
                    intentPhone.putExtra("EXTRA_IS_PHONE_VERIFIED", isPhoneVerified);
                    setResult(Activity.RESULT_OK, intentPhone);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
