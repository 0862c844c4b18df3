/*
 * Shows notification texts in a list and forwards a tap on a row to the RecyclerItemClicked
 * callback. setData stores the caller's list and redraws all rows; until then the adapter reports
 * zero rows. The callback receives the notification's job id and notification id as strings, plus
 * the row position.
 */
package com.belrolin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.callback.RecyclerItemClicked;
import com.belrolin.model.notification.NotificationObject;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private Context mContext;
    private List<NotificationObject> notificationList;
    private RecyclerItemClicked recyclerItemClicked;

    public NotificationAdapter(Context mContext, RecyclerItemClicked recyclerItemClicked) {
        this.mContext = mContext;
        this.recyclerItemClicked = recyclerItemClicked;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced by the parent's context each time a holder is created.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Captured at bind time, so a click reports the row position as it was when bound.
        final int adapterPosition = holder.getAdapterPosition();
        final NotificationObject notificationObject = notificationList.get(adapterPosition);
        holder.tvNotificationText.setText(notificationObject.getNotificationText());
        // A new listener on every bind keeps a recycled row tied to the notification it now shows.
        holder.rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ids are turned into strings with String.valueOf, e.g. job id 7 becomes "7",
                // in the same argument order as the job id and second id used by
                // DonationHistoryAdapter.
                recyclerItemClicked.onItemClicked(String.valueOf(notificationObject.getJobId()), String.valueOf(notificationObject.getNotificationId()), adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows while no list has been set.
        return notificationList != null ? notificationList.size() : 0;
    }

    /**
     * Keeps the caller's list object itself; null empties the view.
     */
    public void setData(List<NotificationObject> notificationListData) {
        this.notificationList = notificationListData;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvNotificationText;
        private RelativeLayout rlNotification;

        public ViewHolder(View itemView) {
            super(itemView);

            tvNotificationText = itemView.findViewById(R.id.tvNotificationText);
            rlNotification = itemView.findViewById(R.id.rlNotification);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
