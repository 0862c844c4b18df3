/*
 * Binds a list of RequestObj records to rows of item_request_list in a RecyclerView and turns
 * button taps into RecyclerItemClicked calls. setData copies a new batch into the adapter's own
 * list and triggers a full rebind. onBindViewHolder then fills each row's texts and colors the
 * remove button by status. Each holder registers itself once as the click listener for its three
 * buttons. onClick looks up the row's current RequestObj and passes its job ids and an action tag
 * to the callback given to the constructor.
 */
package com.belrolin.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.callback.RecyclerItemClicked;
import com.belrolin.model.requestlist.RequestObj;

import java.util.ArrayList;
import java.util.List;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.MyViewHolder> {
    /**
     * The adapter owns this list and creates it empty in the constructor; only setData changes its
     * contents.
     */
    private List<RequestObj> requestObjDataList;
    private Activity mActivity;

    private RecyclerItemClicked recyclerItemClicked;

    public RequestListAdapter(Activity activity, RecyclerItemClicked recyclerItemClick) {

        this.mActivity = activity;
        requestObjDataList = new ArrayList<>();

        this.recyclerItemClicked = recyclerItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_request_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final int adapterPosition = holder.getAdapterPosition();

        final RequestObj requestObj = requestObjDataList.get(adapterPosition);

        final String requestType = requestObj.getReqType();
        final String pickupCity = requestObj.getJobCity();
        final String pickupState = requestObj.getJobState();
        final String campaignTitle = requestObj.getCampaignTitle();
        // Both amounts get exactly two decimals in the default locale, e.g. 12.5 becomes "12.50".
        final String amount = String.format("%.2f", requestObj.getModifiedReqAmount());
        final String donatedAmount = String.format("%.2f", requestObj.getAmount());

        String pickupAddress;

        // Prefers "city, state"; with one part missing it shows the other alone, and with both
        // missing it falls back to the full job address.
        if (pickupCity != null && pickupState != null)
            pickupAddress = pickupCity + ", " + pickupState;
        else if (pickupCity != null)
            pickupAddress = pickupCity;
        else if (pickupState != null)
            pickupAddress = pickupState;
        else pickupAddress = requestObj.getJobAddress();

        // Setting the empty string overwrites a title left over in a recycled row.
        if (campaignTitle != null) {
            holder.tvCampaignTitle.setText(campaignTitle);
        } else {
            holder.tvCampaignTitle.setText("");
        }

        holder.tvRequestType.setText(requestType);

        holder.tvPickupAddress.setText(pickupAddress);

        // The resource label and the amount are joined with no separator, so any spacing must come
        // from the label string.
        holder.tvRequestAmount.setText(String.format("%s%s", mActivity.getString(R.string.funding_goal), amount));
        holder.tvYourDonatedAmount.setText(String.format("%s%s", mActivity.getString(R.string.your_donation), donatedAmount));

        // Statuses 0 and 1 hide the donation line and color remove sky blue; status 3 shows the
        // donation and grays remove, which matches onClick ignoring remove for that status. Any
        // other status changes neither, so a recycled row keeps its previous visibility and color.
        switch (requestObj.getStatus()) {

            case 0:
                holder.tvYourDonatedAmount.setVisibility(View.GONE);
                holder.btnRemove.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_sky_blue));
                break;

            case 1:
                holder.tvYourDonatedAmount.setVisibility(View.GONE);
                holder.btnRemove.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_sky_blue));
                break;

            case 3:
                holder.tvYourDonatedAmount.setVisibility(View.VISIBLE);
                holder.btnRemove.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.gray));
                break;
        }
    }


    @Override
    public int getItemCount() {
        return requestObjDataList == null ? 0 : requestObjDataList.size();
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later edits to that list don't
     * reach the adapter until setData is called again.
     */
    public void setData(List<RequestObj> arrayList) {
        requestObjDataList.clear();
        requestObjDataList.addAll(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Non-static so onClick can read the adapter's list and callback; one holder acts as the
     * listener for all three buttons.
     */
    final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCampaignTitle, tvRequestType, tvPickupAddress, tvYourDonatedAmount, tvRequestAmount;
        private Button btnViewDetails, btnRemove, btnKeep;

        private MyViewHolder(View view) {
            super(view);
            tvCampaignTitle = view.findViewById(R.id.tvCampaignTitle);
            tvRequestType = view.findViewById(R.id.tvRequestType);
            tvPickupAddress = view.findViewById(R.id.tvPickupAddress);
            tvYourDonatedAmount = view.findViewById(R.id.tvYourDonatedAmount);
            tvRequestAmount = view.findViewById(R.id.tvRequestAmount);
            btnViewDetails = view.findViewById(R.id.btnViewDetails);
            btnRemove = view.findViewById(R.id.btnRemove);
            btnKeep = view.findViewById(R.id.btnKeep);

            btnViewDetails.setOnClickListener(this);
            btnRemove.setOnClickListener(this);
            btnKeep.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Reads the position at click time, so a reused holder reports the item it currently
            // shows.
            final RequestObj requestObj = requestObjDataList.get(getLayoutPosition());

            // Tags passed to the callback are 0 for view details, 1 for keep and 2 for remove; the
            // job id and customer job id are sent as strings.
            switch (view.getId()) {
                case R.id.btnViewDetails:
                    recyclerItemClicked.onItemClicked(String.valueOf(requestObj.getJobId()),
                            requestObj.getCustomerJobId() + "", 0);
                    break;

                case R.id.btnRemove:

                    // Requests with status 3 can't be removed.
                    if (requestObj.getStatus() != 3) {
                        recyclerItemClicked.onItemClicked(String.valueOf(requestObj.getJobId()),
                                requestObj.getCustomerJobId() + "", 2);
                    }
                    break;

                case R.id.btnKeep:
                    recyclerItemClicked.onItemClicked(String.valueOf(requestObj.getJobId()),
                            requestObj.getCustomerJobId() + "", 1);
                    break;
            }
        }
    }
}
