/*
 * Lists the user's saved payment cards, lets the user make one the default or delete one, and
 * opens a screen for adding a card. init creates cardList and hands it to the adapter before the
 * fetch starts, so the fetch callback can refill that same list. The adapter reports card actions
 * through setDefaultCard, which routes to performActionOnCardList: mode 1 sets the default and
 * mode 2 deletes. When the add-card screen returns OK, the fragment either reloads the cards or
 * asks HomeActivity to show notifications, depending on the returned intent.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrolin.R;
import com.belrolin.activity.AddCardActivity;
import com.belrolin.activity.HomeActivity;
import com.belrolin.adapter.ListUserCardAdapter;
import com.belrolin.callback.SelectedDefaultCard;
import com.belrolin.database.CommonData;
import com.belrolin.model.carddetail.CardDetailedData;
import com.belrolin.model.carddetail.CardList;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;

import java.util.ArrayList;

public class PaymentFragment extends BaseFragment implements SelectedDefaultCard  {

    private ListUserCardAdapter listUserCardAdapter;
    /**
     * One list instance for the fragment's lifetime; it is cleared and refilled rather than
     * replaced, so the adapter and callbacks keep working on the same object.
     */
    private ArrayList<CardDetailedData> cardList;
    private Activity mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        init(rootView);
        // This must follow init, because the success callback writes into cardList and
        // listUserCardAdapter, which init creates.
        getListOfTheCardsApiHit();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    /**
     * method to get the list(s) of the user saved card
     */
    private void getListOfTheCardsApiHit() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .build();
        RestClient.getApiInterface().getUserCards(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        CardList cards = commonResponse.toResponseModel(CardList.class);
                        // Clearing before adding keeps the list free of duplicates when cards are
                        // fetched again after returning from the add-card screen.
                        cardList.clear();
                        cardList.addAll(cards.getCards());
                        listUserCardAdapter.setData(cardList);
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    private void init(View rootView) {
        RecyclerView rvSavedCards = rootView.findViewById(R.id.rvSavedCards);
        cardList = new ArrayList<>();
        rvSavedCards.setLayoutManager(new LinearLayoutManager(mContext));
        listUserCardAdapter = new ListUserCardAdapter(mContext, this);
        rvSavedCards.setAdapter(listUserCardAdapter);
        listUserCardAdapter.setData(cardList);
        rootView.findViewById(R.id.tvAddCard).setOnClickListener(this);
        // These host-activity buttons do not apply to this screen, so they are hidden.
        mContext.findViewById(R.id.rlClear).setVisibility(View.GONE);
        mContext.findViewById(R.id.rlFilter).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvAddCard:
                // The fragment's own startActivityForResult is used, so the result arrives in this
                // fragment's onActivityResult with code 23243.
                startActivityForResult(new Intent(mContext, AddCardActivity.class), 23243);
                break;
            default:
                break;
        }
    }

    @Override
    public void setDefaultCard(int position, String cardToken, int mode) {
        performActionOnCardList(position, cardToken, mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 23243:
                    // A returned intent carrying any action makes the fragment call HomeActivity,
                    // which requires the host to be a HomeActivity. A plain OK result refetches
                    // the card list instead.
                    if(data != null && data.getAction() != null) {
                        ((HomeActivity)mContext).performNotificationFragmentClick();
                    } else {
                        getListOfTheCardsApiHit();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * method to perform the action on the card: 1 sets it as default, 2 deletes it
     * @param position
     * @param cardToken
     * @param mode
     */
    private void performActionOnCardList(final int position, String cardToken, int mode) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("card_token", cardToken)
                .build();
        // Both modes send the same token parameters; any mode other than 1 or 2 sends no request.
        if (mode == 1) {
            RestClient.getApiInterface().setDefaultCard(commonParams.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            // The list is changed only after the server confirms. Every card is
                            // reset first, so exactly one stays default; for example, with three
                            // cards and position 2, the flags end up 0, 0, 1.
                            for(int x = 0; x < cardList.size(); x++) {
                                cardList.get(x).setIsDefault(0);
                            }
                            cardList.get(position).setIsDefault(1);
                            listUserCardAdapter.setData(cardList);
                        }

                        @Override
                        public void failure(APIError error) {

                        }
                    });
        }

        if (mode == 2) {
            RestClient.getApiInterface().deleteUserCard(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The index is the one captured when the delete was requested, so the list
                        // must not have been reordered in between.
                        cardList.remove(position);
                        listUserCardAdapter.setData(cardList);
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
        }
    }
}
