/*
 * Gson target for version data: two int version numbers that read 0 if absent, and two message
 * strings that are null if absent. This class does no comparison itself.
 */
package com.belrolin.model.verison;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Version numbers and the update messages.
 */
public class VersionInfo {

    @SerializedName("critical_version")
    @Expose
    private int criticalVersion;
    @SerializedName("current_version")
    @Expose
    private int currentVersion;
    @SerializedName("critical_message")
    @Expose
    private String criticalMessage;
    @SerializedName("update_message")
    @Expose
    private String updateMessage;

    public int getCriticalVersion() {
        return criticalVersion;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public String getCriticalMessage() {
        return criticalMessage;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }
}
