/*
 * Static helpers shared across the app's screens: a connectivity check, guarded toasts, a
 * session-expiry dialog that wipes stored data and relaunches the splash screen, dp/px conversion,
 * version lookup, keyboard hiding, saving a bitmap to private storage, and mapping card brand
 * names and numeric status codes to drawables, labels and colours. Each method stands alone and
 * takes the Context or View it needs, so the class holds no state beyond the image quality
 * constant.
 */
package com.belrolin.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolin.R;
import com.belrolin.activity.HomeActivity;
import com.belrolin.activity.SplashActivity;
import com.belrolin.database.CommonData;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public final class Util {

    /**
     * Passed to Bitmap.compress in saveToInternalStorage; PNG is lossless, so Android ignores this
     * value for that format.
     */
    public static final int QUALITY = 60;

    private Util() {
    }


    /**
     * Returns true only when there is an active network and it reports connected; with no active
     * network, as in airplane mode, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each guard fails quietly: a null context, null message or empty message shows nothing rather
     * than throwing.
     */
    public static void showToast(Context mContext, String message) {
        if (mContext != null)
            if (message != null)
                if (!message.isEmpty())
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing happens until the user taps OK; the dialog has no other handler here, so the restart
     * depends on that tap.
     */
    public static void restartAppOnSessionExpired(final Context mContext, String msg) {
        new CustomAlertDialog.Builder(mContext)
                .setMessage(msg)
                .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(mContext, SplashActivity.class);
                        // Stored data is cleared before the splash screen starts, so the new task
                        // never sees the expired session's data.
                        CommonData.clearData();
                        // NEW_TASK lets startActivity work when mContext is not an Activity, and
                        // CLEAR_TASK empties the back stack so Back cannot return to screens from
                        // the old session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                    }
                }).show();
    }

    /**
     * Scale factor is the screen's horizontal physical dpi divided by the 160 dpi baseline; a
     * screen with xdpi 320 gives 2.0.
     */
    private static float getPixelScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * With a factor of 2.0, 16 dp becomes 32 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getPixelScaleFactor(context));
    }

    /**
     * Inverse of dpToPx; at a factor of 2.0, 45 px gives 22.5, which Math.round turns into 23 dp,
     * so a round trip can drift by one unit.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / getPixelScaleFactor(context));
    }

    /**
     * Returns the integer versionCode as a string, or "0" when the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("version errr", "" + e.getLocalizedMessage());
        }
        return String.valueOf(versionCode);
    }

    /**
     * Does nothing when no view has focus or the focused view is not attached to a window, since
     * hiding the keyboard needs that window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            IBinder iBinder = view.getWindowToken();
            if (iBinder != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /**
     * Writes to the fixed name dummy.png inside a private directory named after the app, so each
     * call overwrites the previous image; getDir creates the directory if it is absent.
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, Context mContext) {
        ContextWrapper cw = new ContextWrapper(mContext);
        // private app directory named after the app
        String appDirectory = mContext.getResources().getString(R.string.app_name);
        File directory = cw.getDir(appDirectory, Context.MODE_PRIVATE);
        File imageFile = new File(directory, "dummy.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, QUALITY, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The absolute path is logged and returned whether or not the write above succeeded.
        android.util.Log.d("Path", "" + imageFile.getAbsolutePath());
        return imageFile.getAbsolutePath();
    }

    /**
     * Matches the brand name exactly and case-sensitively; any other name returns 0, meaning no
     * drawable, and a null cardType throws NullPointerException from the string switch.
     */
    public static int getCardImage(String cardType) {
        int cardImage = 0;
        switch (cardType) {
            case "Visa":
                cardImage = R.drawable.ic_card_visa;
                break;
            case "MasterCard":
                cardImage = R.drawable.ic_card_mastercard;
                break;
            case "American Express":
                cardImage = R.drawable.ic_card_amex;
                break;
            case "JCB":
                cardImage = R.drawable.ic_card_jcb;
                break;
            case "Discover":
                cardImage = R.drawable.ic_card_discover;
                break;
            case "Diners Club":
                cardImage = R.drawable.ic_card_diners;
                break;
        }
        return cardImage;
    }

    /**
     * Sets both label and colour on tvStatus: codes 1, 7, 5, 13, 4 and 15 are green, 12, 2, 8, 9,
     * 14, 3, 11 and 10 are red, and 0 and 6 are orange. Any other code leaves the TextView as it
     * was.
     */
    public static void setStatus(Context mContext, int status, TextView tvStatus) {
        switch (status) {
            case 1:
                tvStatus.setText(R.string.started);
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.color_green));
                break;

            case 7:
                tvStatus.setText(R.string.accepted);
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.color_green));
                break;

            case 5:
                tvStatus.setText(R.string.partial);
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.color_green));
                break;

            case 13:
                tvStatus.setText(R.string.in_process);
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.color_green));
                break;

            case 4:
                tvStatus.setText(R.string.arrived);
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.color_green));
                break;

            case 15:
                tvStatus.setText(R.string.approved);
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.color_green));
                break;

            case 12:
                tvStatus.setText(R.string.closed);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            case 2:
                tvStatus.setText(R.string.completed);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            case 8:
                tvStatus.setText(R.string.declined);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            case 9:
                tvStatus.setText(R.string.canceled);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            case 14:
                tvStatus.setText(R.string.expired);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            case 3:
                tvStatus.setText(R.string.failed);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            case 11:
                tvStatus.setText(R.string.status_cancelled_da);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            case 10:
                tvStatus.setText(R.string.deleted);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_status_red));
                break;

            // Codes 0 and 6 fall through to the same pending label and colour.
            case 0:
            case 6:
                tvStatus.setText(R.string.pending);
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.color_orange));
                break;
        }
    }

    /**
     * The handle_notification extra tells HomeActivity it was opened for a notification; NEW_TASK
     * with CLEAR_TASK discards the current task so HomeActivity becomes the only activity on the
     * stack.
     */
    public static void handleNotification(Activity activity) {
        Intent intentHome = new Intent(activity, HomeActivity.class);
        intentHome.putExtra("handle_notification","handle_notification");
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intentHome);
    }
}
