/*
 * Lists past donations, one row per donation, showing the request type, job number, delivery time,
 * amount and status. setData copies the given items into the adapter's own list, which starts
 * empty, and redraws everything. Tapping a row's view-details button reports the job id, the
 * customer payment id and the row position to the RecyclerItemClicked callback passed to the
 * constructor.
 */
package com.belrolin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.callback.RecyclerItemClicked;
import com.belrolin.model.donationHistory.Donation;
import com.belrolin.util.DateTimeUtil;
import com.belrolin.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DonationHistoryAdapter extends RecyclerView.Adapter<DonationHistoryAdapter.MyViewHolder> {
    private Activity mActivity;
    private List<Donation> donationList;
    private RecyclerItemClicked recyclerItemClicked;

    public DonationHistoryAdapter(Activity mActivity, RecyclerItemClicked recyclerItemClicked) {
        this.mActivity = mActivity;
        // Starts as an empty list so getItemCount and setData work before any data arrives.
        this.donationList = new ArrayList<>();
        this.recyclerItemClicked = recyclerItemClicked;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_donation_history, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position captured here is the one later passed to the click callback.
        final int adapterPosition = holder.getAdapterPosition();
        final Donation donation = donationList.get(adapterPosition);
        holder.tvRequestType.setText(donation.getReqType());
        // Appends the job id to the label text, e.g. job 42 adds "(#42)" after a space.
        holder.tvRequestTypeLabel.setText(String.format("%s (#%d)", mActivity.getString(R.string.request_type), donation.getJobId()));
        // Converts the UTC delivery time to local time in a month/day/year, 12-hour clock pattern
        // with an AM/PM marker.
        String requestTime = DateTimeUtil.getLocalDateFromUTC(donation.getJobDeliveryDatetime(), "MM/dd/yyyy hh:mm aa");
        holder.tvDate.setText(requestTime);
        // Prints the amount with exactly two decimals after the dollar-sign string, e.g. 12.5 is
        // shown as 12.50.
        holder.tvRequestAmount.setText(String.format("%s%s", mActivity.getString(R.string.dollar), String.format("%.2f", Double.valueOf(donation.getModifiedReqAmount()))));
        // The status label is applied only when a status is present, and cleared otherwise.
        if (donation.getJobStatus() != null) {
            Util.setStatus(mActivity, donation.getJobStatus(), holder.tvStatus);
        } else {
            holder.tvStatus.setText("");
        }
        // A new listener is set on every bind, so a recycled button reports the donation it
        // currently shows.
        holder.btnViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerItemClicked.onItemClicked(String.valueOf(donation.getJobId()), String.valueOf(donation.getCustomerPaymentId()), adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts zero rows when the list is null.
        return donationList == null ? 0 : donationList.size();
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list are not
     * seen; the argument must not be null, because addAll would throw NullPointerException.
     */
    public void setData(List<Donation> arrayList) {
        this.donationList.clear();
        this.donationList.addAll(arrayList);
        notifyDataSetChanged();
    }

    static final class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRequestType;
        private TextView tvRequestTypeLabel;
        private TextView tvDate;
        private TextView tvStatus;
        private TextView tvRequestAmount;
        private Button btnViewDetails;

        private MyViewHolder(View view) {
            super(view);
            tvRequestType = view.findViewById(R.id.tvRequestType);
            tvRequestTypeLabel = view.findViewById(R.id.tvRequestTypeLabel);
            tvDate = view.findViewById(R.id.tvDate);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvRequestAmount = view.findViewById(R.id.tvRequestAmount);
            btnViewDetails = view.findViewById(R.id.btnViewDetails);
        }
    }
}
