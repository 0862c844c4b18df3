/*
 * Shows a list of image strings from the images extra in a swipeable pager, with up to three
 * indicator views marking the current page. The page change listener is built first and then
 * attached to the pager, and on each page change it selects one indicator and clears the other
 * two. The number of images decides how many indicators stay visible.
 */
package com.belrolin.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.adapter.ViewPagerRequestAdapter;

import java.util.List;

/**
 * This class provides actions performed/handled on Images Viewpager Screen.
 *
 */
public class MultipleImagesActivity extends BaseActivity {

    private RelativeLayout rlBackButton;
    private List<String> jobImages;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private View indicatorOne, indicatorThree, indicatorTwo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_images);
        // Must be read before init, which passes the list to the adapter and switches on its size.
        jobImages = getIntent().getStringArrayListExtra("images");
        init();
        setOnClickListener();
    }

    private void setOnClickListener() {
        rlBackButton.setOnClickListener(this);
    }

    private void init() {
        ViewPager viewPager = findViewById(R.id.vpServiceImages);
        ViewPagerRequestAdapter imagesAdapter = new ViewPagerRequestAdapter(getSupportFragmentManager(), jobImages);
        rlBackButton = findViewById(R.id.rlBackButton);
        indicatorOne = findViewById(R.id.indicatorOne);
        indicatorTwo = findViewById(R.id.indicatorTwo);
        indicatorThree = findViewById(R.id.indicatorThree);
        // Builds the listener before it is added to the pager below; in the other order a null
        // listener would be registered.
        setViewPagerChangeListener();
        ((TextView) findViewById(R.id.tvHeading)).setText(getResources().getString(R.string.delivery_images));
        viewPager.setAdapter(imagesAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The first page is marked as current before any swipe happens.
        setSelected(indicatorOne, indicatorTwo, indicatorThree);

        // One image hides two indicators and two images hide the third. Any other size, including
        // zero or more than three, leaves all three visible.
        switch (jobImages.size()) {
            case 1:
                indicatorTwo.setVisibility(View.GONE);
                indicatorThree.setVisibility(View.GONE);
                break;
            case 2:
                indicatorThree.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlBackButton:
                finish();
                break;
        }
    }

    private void setViewPagerChangeListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions past 2 leave the indicators as they were, so beyond the third image
                // the last selection stays lit.
                switch (position) {
                    case 0:
                        setSelected(indicatorOne, indicatorTwo, indicatorThree);
                        break;
                    case 1:
                        setSelected(indicatorTwo, indicatorOne, indicatorThree);
                        break;
                    case 2:
                        setSelected(indicatorThree, indicatorTwo, indicatorOne);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * Leaves exactly one of the three indicators selected, which drives their selected-state look.
     */
    private void setSelected(View selectedView, View unSelectedViewOne, View unSelectedViewTwo) {
        selectedView.setSelected(true);
        unSelectedViewOne.setSelected(false);
        unSelectedViewTwo.setSelected(false);
    }
}
