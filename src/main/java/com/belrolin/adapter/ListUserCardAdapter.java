/*
 * Lists saved payment cards, each with a masked number, a brand image, a default radio button and
 * a delete control. A card whose isDefault is 1 shows a checked radio button and no delete
 * control. Tapping delete or the radio button opens a CustomAlertDialog for confirmation. Only on
 * yes does it call SelectedDefaultCard.setDefaultCard with the row position, the card token and an
 * action code: 2 for delete, 1 for set default.
 */
package com.belrolin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.callback.SelectedDefaultCard;
import com.belrolin.model.carddetail.CardDetailedData;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.util.List;

public class ListUserCardAdapter extends RecyclerView.Adapter<ListUserCardAdapter.ViewHolder> {

    /**
     * Only the constructor sets this, so dialogs and resources use the context passed there.
     */
    private Context mContext;
    private List<CardDetailedData> cardDetail;
    private SelectedDefaultCard selectedDefaultCard;

    public ListUserCardAdapter(Context mContext, SelectedDefaultCard selectedDefaultCard) {
        this.mContext = mContext;
        this.selectedDefaultCard = selectedDefaultCard;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        CardDetailedData cardData = cardDetail.get(pos);
        // The shown number is a resource prefix followed by the card's last four digits.
        String maskedCardNumber = mContext.getResources().getString(R.string.cardStartingNum) + cardData.getLast4Digits();
        holder.tvCardNumber.setText(maskedCardNumber);
        // Both branches set the checked state and the visibility, so a recycled holder never keeps
        // the previous card's state.
        if (cardData.getIsDefault() == 1) {
            holder.rbDefault.setChecked(true);
            holder.rlDeleteCard.setVisibility(View.GONE);
        } else {
            holder.rbDefault.setChecked(false);
            holder.rlDeleteCard.setVisibility(View.VISIBLE);
        }
        String brand = cardData.getBrand();
        // Util.getCardImage maps the brand string to a drawable resource.
        holder.ivCardBrand.setImageResource(Util.getCardImage(brand));
    }

    @Override
    public int getItemCount() {
        return cardDetail != null ? cardDetail.size() : 0;
    }

    /**
     * Keeps the caller's list object; null leaves the list with zero rows.
     */
    public void setData(List<CardDetailedData> arrayList) {
        this.cardDetail = arrayList;
        notifyDataSetChanged();
    }

    /**
     * An inner class, so click handling can reach the adapter's context, card list and callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RadioButton rbDefault;
        private ImageView ivCardBrand;
        private RelativeLayout rlDeleteCard;
        private TextView tvCardNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            rbDefault = itemView.findViewById(R.id.rbDefaultCard);
            ivCardBrand = itemView.findViewById(R.id.ivCardBrand);
            rlDeleteCard = itemView.findViewById(R.id.rlDeleteCard);
            tvCardNumber = itemView.findViewById(R.id.tvCardNumber);
            // The holder listens to both controls, and onClick tells them apart by view id.
            rlDeleteCard.setOnClickListener(this);
            rbDefault.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlDeleteCard:
                    new CustomAlertDialog.Builder(mContext)
                            .setMessage(R.string.sure_to_delete_card)
                            .setPositiveButton(R.string.text_yes, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    // The position and the card are read when yes is pressed, not
                                    // when the dialog opened.
                                    selectedDefaultCard.setDefaultCard(getAdapterPosition(), cardDetail.get(getAdapterPosition()).getCardToken(), 2);
                                }
                            })
                            .setNegativeButton(R.string.text_no, null)
                            .show();
                    break;

                case R.id.rbDefaultCard:
                    new CustomAlertDialog.Builder(mContext)
                            .setMessage(R.string.sure_to_set_default_card)
                            .setPositiveButton(R.string.text_yes, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    selectedDefaultCard.setDefaultCard(getAdapterPosition(), cardDetail.get(getAdapterPosition()).getCardToken(), 1);
                                }
                            })
                            .setNegativeButton(R.string.text_no, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    // On no, resets the radio button from the stored isDefault
                                    // value, undoing any change the tap made.
                                    if (cardDetail.get(getLayoutPosition()).getIsDefault() == 1) {
                                        rbDefault.setChecked(true);
                                    } else {
                                        rbDefault.setChecked(false);
                                    }
                                }
                            })
                            .show();
                    break;
            }
        }
    }
}
