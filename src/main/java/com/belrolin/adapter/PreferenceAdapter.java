/*
 * Lists request causes as checkboxes whose checked state lives on each PreferenceRequestCauseObj,
 * so recycled rows redraw from the model. On every click the adapter rebuilds the checked names
 * and ids in list order. It passes them, with the row's position, to the PreferenceSelected host.
 */
package com.belrolin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.belrolin.R;
import com.belrolin.callback.PreferenceSelected;
import com.belrolin.model.preference.PreferenceRequestCauseObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of causes. Each toggle is stored on the cause and all checked names and ids are
 * reported to the hosting context, which must implement PreferenceSelected.
 */
public class PreferenceAdapter extends RecyclerView.Adapter<PreferenceAdapter.ViewHolder> {
    private final PreferenceSelected preferenceSelected;
    private List<PreferenceRequestCauseObj> causeList;

    public PreferenceAdapter(Context mContext) {
        // The context must implement PreferenceSelected, or this cast throws ClassCastException at
        // construction.
        preferenceSelected = (PreferenceSelected) mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preference, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PreferenceRequestCauseObj cause = causeList.get(position);
        holder.cbPreference.setText(cause.getCauseName());
        // Set from the model on every bind because a holder is reused for other positions and
        // would otherwise keep another row's tick.
        holder.cbPreference.setChecked(cause.isChecked());
        holder.cbPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the click listener runs, the checkbox has already toggled, so isChecked
                // gives the new state.
                cause.setChecked(holder.cbPreference.isChecked());
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                // Example: causes A (id 3) checked, B (id 5) unchecked and C (id 7) checked give
                // names [A, C] and ids ["3", "7"].
                for (PreferenceRequestCauseObj item : causeList) {
                    if (item.isChecked()) {
                        names.add(item.getCauseName());
                        ids.add(String.valueOf(item.getId()));
                    }
                }
                // Reads the holder's current position rather than the bound one; RecyclerView
                // gives NO_POSITION (-1) while the row is being updated.
                preferenceSelected.getPreferences(names, holder.getAdapterPosition(), ids);
            }
        });
    }

    @Override
    public int getItemCount() {
        return causeList != null ? causeList.size() : 0;
    }

    public void setData(List<PreferenceRequestCauseObj> causeList) {
        this.causeList = causeList;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox cbPreference;

        ViewHolder(View itemView) {
            super(itemView);
            cbPreference = itemView.findViewById(R.id.cbPreference);
        }
    }
}
