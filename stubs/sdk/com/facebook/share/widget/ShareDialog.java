package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: the sharing service can't be had here, so the quote
 * and link (if any) are handed on as a plain-text ACTION_SEND intent.
 */
public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        // Throws ActivityNotFoundException when no app takes ACTION_SEND, where the SDK's dialog
        // falls back to a web dialog.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl() == null ? content.getQuote()
                        : content.getQuote() + "\n" + content.getContentUrl()));
    }
}
