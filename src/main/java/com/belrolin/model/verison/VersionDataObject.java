/*
 * Wraps "version_info"; a missing key leaves getVersionInfo null.
 */
package com.belrolin.model.verison;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * App version check answer.
 */
public class VersionDataObject {

    @SerializedName("version_info")
    @Expose
    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
