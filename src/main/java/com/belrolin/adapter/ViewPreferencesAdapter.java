/*
 * Shows a list of strings, one per row: setData keeps the list and redraws all rows. getItemCount
 * reports 0 for a null list, so binding never touches a missing list. Each bind writes the string
 * at its position into the row's text view.
 */
package com.belrolin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolin.R;

import java.util.List;

/**
 * The causes of the user's profile, one name a row. A null list shows nothing.
 */
public class ViewPreferencesAdapter extends RecyclerView.Adapter<ViewPreferencesAdapter.ViewHolder> {
    private final Activity mActivity;
    private List<String> preferenceList;

    public ViewPreferencesAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_view_preference, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Setting the text on every bind replaces whatever a recycled row showed before.
        holder.tvPreference.setText(preferenceList.get(position));
    }

    @Override
    public int getItemCount() {
        return preferenceList != null ? preferenceList.size() : 0;
    }

    /**
     * Stores the caller's list object itself; edits to it appear only after the next notify.
     */
    public void setData(List<String> preferenceList) {
        this.preferenceList = preferenceList;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvPreference;

        ViewHolder(View itemView) {
            super(itemView);
            tvPreference = itemView.findViewById(R.id.tvPreference);
        }
    }
}
