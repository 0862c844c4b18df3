/*
 * selectImage opens the system content picker for images, and the activity must then pass its
 * onActivityResult through here. A matching result is copied byte for byte into a new cache file,
 * which goes to the listener as a one-item ChosenImage list. The listener is set by selectImage,
 * so a result that arrives with none set is dropped.
 */
package com.belrolin.util.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.belrolin.util.Log;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Picks an image from the gallery and hands it on as a readable file in the cache folder.
 */
public class ImageChooser {
    /**
     * Results with any other request code are ignored, so the activity can forward every result
     * here.
     */
    private static final int REQUEST_PICK_IMAGE = 4222;
    private final Activity mActivity;
    private OnImageSelectListener mListener;

    public ImageChooser(Builder builder) {
        mActivity = builder.mActivity;
    }

    public void selectImage(OnImageSelectListener listener) {
        mListener = listener;
        mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
    }

    /** Only a picked image is reported: a failed copy reports nothing. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || mListener == null) {
            return;
        }
        // The time stamp gives each pick its own file. The name ends in .jpg whatever the picked
        // type, and the bytes are not converted.
        File file = new File(mActivity.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("ImageChooser", "Can't copy the picked image: " + e);
            return;
        }
        ChosenImage image = new ChosenImage();
        image.setOriginalPath(file.getAbsolutePath());
        mListener.loadImage(Collections.singletonList(image));
    }

    public static class Builder {
        private final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }
    }

    public interface OnImageSelectListener {
        void loadImage(List<ChosenImage> list);

        void croppedImage(File file);
    }
}
