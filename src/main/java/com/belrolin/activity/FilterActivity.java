/*
 * Shows a RecyclerView of statuses from a string-array resource, lets the user tick some, and
 * hands the ticked list back to the caller. The starting selection comes from the launching
 * intent's "selected_status" extra. The adapter reports changes through setSelectedStatus, and
 * Done writes the current list back under the same key. The back button closes the screen without
 * setting a result.
 */
package com.belrolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.adapter.FilterAdapter;
import com.belrolin.callback.StatusSelected;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterActivity extends BaseActivity implements StatusSelected{

    private Button btnFilterDone;
    private List<String> selectedStatusList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        init();
        setOnClickListener();
    }


    private void setOnClickListener() {
        findViewById(R.id.rlBackButton).setOnClickListener(this);
        btnFilterDone.setOnClickListener(this);
    }

    private void init() {
        FilterAdapter filterAdapter=new FilterAdapter(this);
        RecyclerView rvFilter=(RecyclerView)findViewById(R.id.rvFilter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
        List<String> statusList = Arrays.asList(getResources().getStringArray(R.array.status_list));
        btnFilterDone= findViewById(R.id.btnFilterDone);
        // Read before setData so the adapter starts with the caller's selection; if the extra is
        // absent this is null.
        selectedStatusList=getIntent().getStringArrayListExtra("selected_status");
        rvFilter.setAdapter(filterAdapter);
        rvFilter.setLayoutManager(layoutManager);
        filterAdapter.setData(statusList,selectedStatusList);
        ((TextView)findViewById(R.id.tvHeading)).setText(R.string.filter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rlBackButton:
                finish();
                break;

            case R.id.btnFilterDone:
                setStatusCode();
                break;
        }
    }

    private void setStatusCode() {
        // Reuses the launching intent, so its other extras travel back with the result.
        Intent statusCodeIntent=getIntent();
        Bundle bundle=new Bundle();
        // The cast holds for the list from getStringArrayListExtra, which is an ArrayList; a list
        // passed in through setSelectedStatus has to be one too.
        bundle.putStringArrayList("selected_status", (ArrayList<String>) selectedStatusList);
        statusCodeIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK,statusCodeIntent);
        finish();
    }

    @Override
    public void setSelectedStatus(List<String> statusList, int position) {
            // Keeps the adapter's list reference as given; position is not read.
            selectedStatusList=statusList;
    }
}
