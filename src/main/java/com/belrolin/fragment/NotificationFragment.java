/*
 * Shows the user's notifications in a list that loads ten at a time from the server. It also
 * supports pull-to-refresh, swipe-to-dismiss and a clear-all button that lives in the host
 * activity's layout. init wires the views and starts the first load. notificationListApiHit either
 * appends the returned page to notificationList or replaces the list, then shows the empty-state
 * text or the clear button. skip is the paging offset shared by all requests: refresh and every
 * successful clear reset it to 0, and the scroll listener advances it by 10. Swiping a row or
 * confirming clear-all calls clearNotificationApiHit, whose success reloads the first page. The
 * activity field comes from onAttach and must be set before init runs.
 */
package com.belrolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.activity.RequestDetailsActivity;
import com.belrolin.adapter.NotificationAdapter;
import com.belrolin.callback.RecyclerItemClicked;
import com.belrolin.database.CommonData;
import com.belrolin.model.notification.NotificationData;
import com.belrolin.model.notification.NotificationObject;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.EndlessRecyclerViewScrollListener;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

import java.util.List;

public class NotificationFragment extends BaseFragment implements RecyclerItemClicked {
    private RecyclerView rvNotificationList;
    private Activity activity;
    private TextView tvNoNotification;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list for the adapter, the swipe handler and item clicks, so a row's adapter position
     * indexes straight into it; it stays null until the first successful response.
     */
    private List<NotificationObject> notificationList;
    private NotificationAdapter notificationAdapter;
    /**
     * Offset sent as "skip"; it always moves in steps of the page size 10, so after two extra
     * pages it is 20.
     */
    private int skip;
    /**
     * Total reported by the server; the scroll listener compares it with the loaded size to decide
     * whether another page exists.
     */
    private int totalCount;
    /**
     * Looked up from the activity, not the fragment's root view, because the button sits in the
     * host's layout.
     */
    private RelativeLayout rlClear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        init(rootView);
        setOnClickListener();
        return rootView;
    }

    private void setOnClickListener() {
        rlClear.setOnClickListener(this);
    }

    /**
     * method to initialize all views of this fragment
     * @param rootView
     */
    private void init(View rootView) {
        tvNoNotification = rootView.findViewById(R.id.tvNoDonation);
        rvNotificationList = rootView.findViewById(R.id.rvRequestList);
        notificationAdapter = new NotificationAdapter(activity, this);
        layoutManager = new LinearLayoutManager(activity);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        // Both buttons belong to the host activity; this screen hides the filter and later shows
        // or hides clear depending on whether any notifications exist.
        rlClear = activity.findViewById(R.id.rlClear);
        activity.findViewById(R.id.rlFilter).setVisibility(View.GONE);
        swipeContainer.setColorSchemeResources(R.color.color_orange);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from offset 0 and passes clearRequestList true, so the first
                // page replaces the list instead of being appended to it. No loader is shown
                // because the swipe spinner already shows progress.
                skip = 0;
                notificationListApiHit(false, true);
            }
        });
        rvNotificationList.setAdapter(notificationAdapter);
        rvNotificationList.setLayoutManager(layoutManager);
        // Initial load with the loader shown; the list is still null here, so the first page
        // simply becomes the list.
        notificationListApiHit(true, false);
        tvNoNotification.setText(R.string.notification_list_empty);
        initSwipe();
    }

    /**
     * Method to get the List of the Notifications
     * @param isLoaderVisible
     * @param clearRequestList
     */
    private void notificationListApiHit(final boolean isLoaderVisible, final boolean clearRequestList) {
        // The limit of 10 must match the full-page check in success and the skip step in
        // setScrollListener, or paging would skip or repeat rows.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("limit", 10)
                .add("skip", skip)
                .build();
        RestClient.getApiInterface().notificationList(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, isLoaderVisible, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The spinner is stopped first, on both success and failure, so a refresh
                        // never leaves it spinning.
                        swipeContainer.setRefreshing(false);
                        NotificationData notificationData = commonResponse.toResponseModel(NotificationData.class);
                        List<NotificationObject> notificationListLatest = notificationData.getData();
                        totalCount = notificationData.getCount();
                        // Dropping the old list makes the branch below adopt the fresh page as the
                        // new list. For example, on refresh with 25 old rows and 10 returned, the
                        // list ends with 10 rows, not 35.
                        if (clearRequestList) {
                            notificationList = null;
                        }
                        if (notificationList != null) {
                            notificationList.addAll(notificationListLatest);
                        } else {
                            // The response's own list object becomes the backing list, and later
                            // pages are appended to it.
                            notificationList = notificationListLatest;
                        }
                        // The adapter is given the list even when it is empty, so rows from before
                        // a refresh or clear disappear along with the clear button.
                        if (notificationList.size() == 0) {
                            rlClear.setVisibility(View.GONE);
                            tvNoNotification.setVisibility(View.VISIBLE);
                            notificationAdapter.setData(notificationList);
                        } else {
                            notificationAdapter.setData(notificationList);
                            tvNoNotification.setVisibility(View.GONE);
                            rlClear.setVisibility(View.VISIBLE);
                        }
                        // A full page of 10 means more rows may follow, so the paging listener is
                        // installed. A shorter page, for example 7 rows, skips this step on this
                        // call.
                        if (notificationListLatest.size() == 10) {
                            setScrollListener();
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        swipeContainer.setRefreshing(false);
                        // Status 101 is handed to Util.restartAppOnSessionExpired with the
                        // server's message; other failures only stop the spinner.
                        if (error.getStatusCode() == 101) {
                            Util.restartAppOnSessionExpired(activity, error.getMessage());
                        }
                    }
                });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; init, the API callbacks and the dialogs all use this
        // reference.
        activity = (Activity) context;
    }

    /**
     * Method to initialize swipe functionality
     */
    private void initSwipe() {
        // No drag directions are allowed (0), and swipes are accepted to either side.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows can never be reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read before anything is removed, then it is used both for the
                // server call and for the local removal. The row disappears at once, and on server
                // success the first page is reloaded anyway.
                int position = viewHolder.getAdapterPosition();
                clearNotificationApiHit(notificationList.get(position).getNotificationId());
                notificationList.remove(notificationList.get(position));
                notificationAdapter.setData(notificationList);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                Paint p = new Paint();
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // The icon is a square whose side is one third of the row height, inset by
                    // that same third. For example, a 150px row gives a 50px icon at 50px from the
                    // top, the bottom and the swiped edge.
                    float height = ((float) itemView.getBottom()) - ((float) itemView.getTop());
                    float width = height / 3;
                    p.setColor(ContextCompat.getColor(activity, R.color.color_red));
                    // Swiping right makes dX positive, so red is drawn from the row's left edge to
                    // dX with the icon near the left.
                    if (dX > 0) {

                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.delete_white);
                        RectF iconDest = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft() + 2 * width, itemView.getBottom() - width);
                        c.drawBitmap(icon, null, iconDest, p);
                    } else {

                        // Swiping left makes dX negative, so right + dX marks where the red area
                        // starts; the icon mirrors the left-side layout near the right edge.
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.delete_white);
                        RectF iconDest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        c.drawBitmap(icon, null, iconDest, p);
                    }
                }
                // The base class draws the row itself shifted by dX on top of the red background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvNotificationList);
    }

    /**
     * Method to clear one notification, or all of them when notificationId is -1
     */
    private void clearNotificationApiHit(int notificationId) {
        // The value -1 is the clear-all case: notification_id is left out, so the request carries
        // only the access token.
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken());
        if (notificationId != -1) {
            builder.add("notification_id", notificationId);
        }
        CommonParams commonParams = builder.build();
        RestClient.getApiInterface().clearNotification(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // After any successful clear, the list is rebuilt from offset 0 and
                        // replaced, so the local list matches the server.
                        skip = 0;
                        notificationListApiHit(false, true);
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    /**
     * Method to implement onScroll Listener
     */
    private void setScrollListener() {
        // Keep a single paging listener so one scroll does not trigger several page loads
        rvNotificationList.clearOnScrollListeners();
        rvNotificationList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Another page is requested only while fewer rows are loaded than the server
                // total. For example, with 20 of 25 loaded, skip becomes 20 and the reply of 5
                // rows is appended.
                if(notificationList != null && notificationList.size() < totalCount) {
                    if (Util.isNetworkAvailable(activity)) {
                        skip = skip + 10;
                        notificationListApiHit(true, false);
                    } else {
                        // When offline, skip is left unchanged, so a later load asks for the same
                        // offset.
                        Util.showToast(activity, getResources().getString(R.string.msg_not_connected_to_internet));
                        swipeContainer.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Clearing everything first asks for confirmation in a dialog.
            case R.id.rlClear:
                showAlertDialog();
                break;
            default:
                break;
        }
    }

    private void showAlertDialog() {
        new CustomAlertDialog.Builder(activity)
                .setMessage(R.string.clear_all_alert_msg)
                .setPositiveButton(R.string.text_yes, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Passing -1 removes every notification, not a single one.
                        clearNotificationApiHit(-1);
                    }
                })
                .setNegativeButton(getString(R.string.text_no), null)
                .show();
    }

    /**
     * Opens the request details for the clicked notification
     * @param jobId
     * @param notificationId
     * @param position
     */
    @Override
    public void onItemClicked(String jobId, String notificationId, int position) {
        if (!Util.isNetworkAvailable(activity)) {
            new CustomAlertDialog.Builder(activity)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_ok, null)
                    .show();
        } else {
            // Notifications with action code 5 open nothing. Because the details screen is started
            // through the host activity, the result for request code 206 is delivered to the
            // activity's onActivityResult, not to this fragment's.
            if (notificationList.get(position).getAction() != 5) {
                Intent intentNotification = new Intent(activity, RequestDetailsActivity.class);
                intentNotification.putExtra("job_id", jobId);
                intentNotification.putExtra("intent_notification_id_from", notificationId);
                intentNotification.putExtra("intent_from", "from_notification");
                activity.startActivityForResult(intentNotification, 206);
            }
        }
    }
}
