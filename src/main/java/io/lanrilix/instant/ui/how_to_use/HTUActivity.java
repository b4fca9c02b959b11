/*
 * Runs a five-page swipeable tutorial. onCreate inflates the layout, lets ButterKnife fill the
 * pager and indicator fields, gives the pager a TutorialPagerAdapter and sets up an indicator with
 * five dots. A page-change listener then moves the selected dot to whichever page becomes current,
 * so the dot count must stay equal to the adapter's page count. exitClick closes the activity.
 */
package io.lanrilix.instant.ui.how_to_use;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.lanrilix.instant.R;
import io.lanrilix.instant.util.CustomCircleIndicator;

public class HTUActivity extends AppCompatActivity {
    private TutorialPagerAdapter pagerAdapter;

    @BindView(R.id.vpHowToUse)
    ViewPager m_vpHTU;

    @BindView(R.id.dotlayout)
    CustomCircleIndicator customCircleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htu);
        // Must run before the next lines, because m_vpHTU and customCircleIndicator stay null
        // until ButterKnife assigns them.
        ButterKnife.bind(this);

        pagerAdapter = new TutorialPagerAdapter(getApplicationContext());
        m_vpHTU.setAdapter(pagerAdapter);
        setupIndicator();

        m_vpHTU.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the settled page moves the dot; scroll offsets and state changes are
                // ignored.
                customCircleIndicator.selectIndicator(position);
            }
        });
    }

    private void setupIndicator() {
        customCircleIndicator.setItemMargin(15);
        customCircleIndicator.setAnimDuration(300);
        // Five dots, matching TutorialPagerAdapter.getCount; the unselected drawable is passed
        // first, then the selected one.
        customCircleIndicator.initIndicators(5, R.drawable.indicator_circle_unselect, R.drawable.indicator_circle_select);
    }

    @OnClick
    public void exitClick() {
        finish();
    }
}
