/*
 * Keeps at most one progress dialog in a static field. show closes any open one before making a
 * new one, and dismiss clears the field whether or not the dialog was showing, so a second dismiss
 * does nothing.
 */
package com.belrolin.util.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.belrolin.R;

/**
 * One blocking progress dialog with a message; showing a new one closes the previous one.
 */
public final class ProgressDialog {

    private static Dialog dialog;

    private ProgressDialog() {
    }

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.tvProgressMessage)).setText(message);
        // The dialog is not cancelable, so back and outside taps leave it open until
        // dismissProgressDialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
