package io.paperdb;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for PaperDB's Paper (not served here): a small key-value store in the app's private
 * files (files/paper), one file per key.
 */
public class Paper {
    private static Book sBook;

    public static void init(Context context) {
        sBook = new Book(new File(context.getFilesDir(), "paper"));
    }

    public static Book book() {
        // Null before init here; PaperDB throws instead.
        return sBook;
    }
}
