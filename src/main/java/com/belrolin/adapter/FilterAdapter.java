/*
 * Shows one checkbox per status string and tracks which statuses are ticked. setData supplies the
 * statuses and the ones already selected. Each tick or untick adds or removes that status in the
 * selection list, then passes the whole list and the row position to the hosting Context, which
 * must implement StatusSelected. Binding clears each checkbox first and ticks it again only when
 * its status is in the selection.
 */
package com.belrolin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.belrolin.R;
import com.belrolin.callback.StatusSelected;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private List<String> statusList;
    private List<String> selectedStatusList;
    private Context mContext;
    private StatusSelected statusSelected;

    public FilterAdapter(Context mContext) {
        this.mContext = mContext;
        // Casts the context, so constructing with a context that does not implement StatusSelected
        // throws ClassCastException.
        statusSelected = (StatusSelected) mContext;
        if (selectedStatusList == null) {
            // Creates the selection list here, so a click that comes before setData still has a
            // list to update.
            selectedStatusList = new ArrayList<>();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        holder.cbStatusFiler.setText(statusList.get(position));
        holder.cbStatusFiler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles before its click listener runs, so isChecked already gives
                // the new state; remove drops the first equal string.
                if (holder.cbStatusFiler.isChecked()) {
                    selectedStatusList.add(statusList.get(adapterPosition));
                } else {
                    selectedStatusList.remove(statusList.get(adapterPosition));
                }
                // The callback receives the adapter's own selection list, the same object that
                // later clicks keep changing.
                statusSelected.setSelectedStatus(selectedStatusList, adapterPosition);
            }
        });

        /*
         * set checked to items selected, unchecked otherwise (the holder may show another row).
         * */
        holder.cbStatusFiler.setChecked(false);
        // Ticks the box when any selected string equals the status at this row; e.g. selection [A]
        // with statuses [B, A] ticks only row 1.
        for (int i = 0; i < selectedStatusList.size(); i++) {
            for (int j = 0; j < statusList.size(); j++) {
                if (selectedStatusList.get(i).equals(statusList.get(j))) {
                    if (position == j) {
                        holder.cbStatusFiler.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return statusList != null ? statusList.size() : 0;
    }

    /**
     * Clears and refills the selection instead of replacing it, so the list object handed to the
     * callback stays the same; a null selection means nothing is ticked.
     */
    public void setData(List<String> statusList, List<String> selectedStatusStringList) {
        this.statusList = statusList;
        if (selectedStatusList == null) {
            selectedStatusList = new ArrayList<>();
        } else {
            selectedStatusList.clear();
        }
        if (selectedStatusStringList != null) {
            selectedStatusList.addAll(selectedStatusStringList);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox cbStatusFiler;

        public ViewHolder(View itemView) {
            super(itemView);

            cbStatusFiler = itemView.findViewById(R.id.cbStatusFiler);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
