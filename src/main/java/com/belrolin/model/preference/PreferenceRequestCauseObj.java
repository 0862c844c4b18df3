/*
 * Gson target for one cause: id and name come from JSON, while PreferenceAdapter sets the checked
 * flag.
 */
package com.belrolin.model.preference;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A request cause; checked is UI state only.
 */
public class PreferenceRequestCauseObj {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("cause_name")
    @Expose
    private String causeName;
    /**
     * transient, so Gson neither reads nor writes it, and every parsed cause starts unchecked.
     */
    private transient boolean checked;

    public int getId() {
        return id;
    }

    public String getCauseName() {
        return causeName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
