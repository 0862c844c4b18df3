/*
 * Runs the launch checks and routes the user to the login screen, the home screen or a store
 * update. init checks the network and Google Play services, then registers this activity as the
 * token callback. onTokenReceived stores the token and, one second later, starts versionCheck. Its
 * server answer leads to a forced or optional update prompt, or to checkAccessToken, which opens
 * login directly or validates the stored token with the server. Dialog buttons and
 * onActivityResult re-enter init or versionCheck, and mDialog keeps the latest dialog so init and
 * checkPlayServices can dismiss it before showing another.
 */
package com.belrolin.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.fcm.FCMTokenInterface;
import com.belrolin.fcm.MyFirebaseInstanceIdService;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.model.verison.VersionDataObject;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.Log;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

/**
 * Implements the token callbacks: onTokenReceived continues the launch flow and onFailure retries
 * the token fetch, both only after init has called setCallback.
 */
public class SplashActivity extends BaseActivity implements FCMTokenInterface {
    /**
     * The dialog last built by init, checkPlayServices, versionCheck's failure handler or
     * showSingleButtonDialog; init and checkPlayServices dismiss a showing one first so the two
     * checks never stack dialogs.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    /**
     * Entered from onCreate, the Retry button and onActivityResult. The callback is registered
     * only when the device is online and Play services report success, so nothing moves on until a
     * token callback fires or the user acts on a dialog.
     */
    private synchronized void init() {
        if (!Util.isNetworkAvailable(this)) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Non-cancelable, so the user must pick Retry (which re-runs this whole check) or
            // Exit.
            mDialog = new CustomAlertDialog.Builder(this).setMessage(R.string.error_internet_not_connected).setCancelable(false).setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick() {
                    init();
                }
            }).setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            }).show();
        } else if (checkPlayServices()) {
            MyFirebaseInstanceIdService.setCallback(this);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10101 is the code used by checkDrawOverlayPermission; init runs again only if the
        // permission is now granted, otherwise the screen stays as it is.
        if (requestCode == 10101) {
            // Settings.canDrawOverlays exists only from API 23, which is why the method carries
            // the TargetApi(M) annotation.
            if (Settings.canDrawOverlays(this)) {
                init();
            }
        } else if (requestCode == 16061) {
            // A fixed Play services check goes on; a declined one leaves the app.
            if (resultCode == RESULT_OK) {
                init();
            } else {
                finish();
            }
        } else if (requestCode == 2017) {
            // Returning from the store page started by playStoreRedirection repeats the version
            // check, so the same prompt shows again if the server still reports a higher version.
            versionCheck();
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Returns false on every non-success path so init does not register for a token.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // Resolvable errors get the Play services dialog, whose outcome comes back through
                // onActivityResult with code 16061.
                apiAvailability.getErrorDialog(this, resultCode, 16061).show();
            } else {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Unresolvable errors leave only an OK button that closes the activity.
                mDialog = new CustomAlertDialog.Builder(this).setMessage(R.string.error_device_not_supported).setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }).show();
            }
            return false;
        }
    }

    @Override
    public void onTokenReceived(String token) {
        Log.e(TAG, token);
        // Stored here so accessTokenApiHit can later send it as device_token.
        CommonData.updateFCMToken(token);

        // A Handler on the main looper runs versionCheck on the UI thread 1000 ms after the token
        // arrives, whichever thread delivered it.
        Handler handlerTimer = new Handler(Looper.getMainLooper());
        handlerTimer.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, " login data null");
                versionCheck();
            }
        }, 1000);

    }

    private void versionCheck() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_type", 0)
                .build();

        // Failures open a Retry/Exit dialog, and Retry calls this method again.
        RestClient.getApiInterface().appVersionCheck(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                VersionDataObject versionDataObject = commonResponse.toResponseModel(VersionDataObject.class);
                Log.d(TAG, versionDataObject.getVersionInfo().getCriticalMessage());
                int criticalVersion = versionDataObject.getVersionInfo().getCriticalVersion();
                int optionalVersion = versionDataObject.getVersionInfo().getCurrentVersion();
                String updateMsg = versionDataObject.getVersionInfo().getUpdateMessage();

                // Both server values are compared with the fixed 103, and the critical one is
                // checked first. Example: critical 104 gives the forced dialog; critical 103 with
                // current 105 gives the Yes/No prompt; both at or below 103 go on to
                // checkAccessToken.
                if (criticalVersion > 103) {
                    // Passing true makes the single OK button open the store instead of the login
                    // screen.
                    showSingleButtonDialog(updateMsg, true);

                }
                else if (optionalVersion > 103) {
                    new CustomAlertDialog.Builder(SplashActivity.this).setMessage(updateMsg).setCancelable(false).setPositiveButton(R.string.text_yes, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            playStoreRedirection();
                        }
                    }).setNegativeButton(getString(R.string.text_no), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Declining an optional update continues as if no update existed.
                            checkAccessToken();
                        }
                    }).show();

                }

                else
                    checkAccessToken();
            }

            @Override
            public void failure(APIError error) {
                // As when offline, the user may check again (Retry) or leave (Exit).
                mDialog = new CustomAlertDialog.Builder(SplashActivity.this).setMessage(error.getMessage()).setCancelable(false).setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        versionCheck();
                    }
                }).setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }).show();
            }
        });
    }

    private void checkAccessToken() {
        // Without a stored token the server is not contacted and login opens at once.
        if (CommonData.getAccessToken() != null) {
            accessTokenApiHit();
        } else {
            //Move to Login Screen
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void playStoreRedirection() {
        // The package name is fixed here rather than read from the running app.
        final String packageName = "com.example.app";
        Log.d(TAG, packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(
                "https://play.google.com/store/apps/details?id=" + packageName));
        // Started for result with 2017 so onActivityResult can repeat the version check on return.
        startActivityForResult(intent, 2017);
    }


    /**
     * Sends the stored access token and FCM token. A verification_status of 1 saves the returned
     * registration data and opens home; any other value opens login.
     */
    private void accessTokenApiHit() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("device_type", 0)
                .add("device_token", CommonData.getFCMToken())
                .build();
        RestClient.getApiInterface().accessToken(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                RegistrationDataObj registrationDataObj = commonResponse.toResponseModel(RegistrationDataObj.class);
                if (registrationDataObj.getVerification_status() == 1) {
                    CommonData.saveRegistrationData(registrationDataObj);
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }

            @Override
            public void failure(APIError error) {
                // Stored data is cleared before the dialog, whose OK opens login because
                // isUpdateAvailable is false.
                CommonData.clearData();
                showSingleButtonDialog(error.getMessage(), false);

            }
        });
    }

    /**
     * Non-cancelable single-button dialog: true sends OK to the store page, false to the login
     * screen.
     */
    private void showSingleButtonDialog(String msg, final boolean isUpdateAvailable) {
        mDialog = new CustomAlertDialog.Builder(this).setMessage(msg).setCancelable(false).setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick() {
                if(isUpdateAvailable)
                playStoreRedirection();
                else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }).show();
    }

    /**
     * Called when fetching the token fails. The retry is skipped once the activity is finishing
     * and otherwise is posted to the UI thread.
     */
    @Override
    public void onFailure() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyFirebaseInstanceIdService.retry(SplashActivity.this);
                }
            });
        }
    }

    /**
     * Below API 23 this always returns true. On newer versions, without the permission it opens
     * the overlay settings screen with code 10101 and returns false; the answer arrives in
     * onActivityResult.
     */
    public boolean checkDrawOverlayPermission() {
        /* check if we already  have permission to draw over other apps */
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                /* if not construct intent to request permission */
                Intent intentPermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                /* request permission via start activity for result */
                startActivityForResult(intentPermission, 10101);
                hasPermission = false;
            }
        }

        return hasPermission;
    }
}
