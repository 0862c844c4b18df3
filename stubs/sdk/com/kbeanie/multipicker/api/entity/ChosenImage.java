package com.kbeanie.multipicker.api.entity;

/**
 * Stand-in for the multipicker library's ChosenImage (not served here): a picked image's file.
 */
public class ChosenImage {
    private String mOriginalPath;

    public String getOriginalPath() {
        return mOriginalPath;
    }

    public void setOriginalPath(String originalPath) {
        mOriginalPath = originalPath;
    }
}
