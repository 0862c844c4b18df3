/*
 * Builds a title-less message dialog from the dialog_custom_alert layout. The Builder creates the
 * dialog in its constructor, each setter changes it in place, and show() displays it and returns
 * it so the caller can close it later. A set*Button call makes its button visible; a button never
 * set keeps the layout's own visibility. Each Builder owns one dialog, so calling show() twice
 * shows the same instance.
 */
package com.belrolin.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belrolin.R;

/**
 * Message dialog with a positive and an optional negative button. Either button closes the dialog
 * and then runs its listener, if any.
 */
public class CustomAlertDialog extends Dialog {

    private CustomAlertDialog(Context context) {
        super(context);
    }

    /**
     * Listener types of the dialog's buttons.
     */
    public interface CustomDialogInterface {

        interface OnClickListener {
            void onClick();
        }
    }

    /**
     * Chained setup; show() opens the dialog.
     */
    public static class Builder {
        private final CustomAlertDialog dialog;
        private final TextView tvMessage;

        public Builder(Context context) {
            dialog = new CustomAlertDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom_alert);
            // findViewById on the dialog finds views only after setContentView, so this order is
            // needed.
            tvMessage = dialog.findViewById(R.id.tvMessage);
        }

        public Builder setMessage(int message) {
            tvMessage.setText(message);
            return this;
        }

        public Builder setMessage(String message) {
            tvMessage.setText(message);
            return this;
        }

        public Builder setPositiveButton(int text, CustomDialogInterface.OnClickListener listener) {
            // The positive button takes only a string resource; the negative one also takes plain
            // text.
            return setButton(R.id.btnPositive, dialog.getContext().getString(text), listener);
        }

        public Builder setNegativeButton(int text, CustomDialogInterface.OnClickListener listener) {
            return setNegativeButton(dialog.getContext().getString(text), listener);
        }

        public Builder setNegativeButton(String text, CustomDialogInterface.OnClickListener listener) {
            return setButton(R.id.btnNegative, text, listener);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setMsgAllignmentLeft(boolean left) {
            // true places the text at the start edge; false centres it horizontally.
            tvMessage.setGravity(left ? Gravity.START : Gravity.CENTER_HORIZONTAL);
            return this;
        }

        public Dialog show() {
            dialog.show();
            return dialog;
        }

        private Builder setButton(int id, String text, final CustomDialogInterface.OnClickListener listener) {
            Button button = dialog.findViewById(id);
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the listener runs lets the listener open another dialog or
                    // finish the activity without this one still showing.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
            return this;
        }
    }
}
