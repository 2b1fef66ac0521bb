/*
 * Full-screen walkthrough of four guide steps, each a string and a drawable, shown in a ViewPager
 * with a circle indicator and a next button. onViewCreated builds the steps, attaches
 * GuidePagerAdapter and the indicator, then keeps the button label in step with the page through a
 * page-change listener. The button moves one page forward, and on the last page it calls
 * onBackPressed on the result of n(). createInstance attaches an empty argument bundle.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evtevia.weather.forecasr.live.weather.indicator.CirclePageIndicatorLockScreen;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;

    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;

    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;

    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;

    /**
     * Filled by createGuideSteps; its size drives the last-page checks in both updateNextButton
     * and onNextGuide.
     */
    private List<GuideStep> guideSteps = new ArrayList<>();
    private Unbinder unbinder;
    private GuidePagerAdapter guidePagerAdapter;
    private Context context;

    public static AppWidgetsGuideFragment createInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after the fragment is attached, so getContext is non-null here.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        // The unbinder is kept so the bindings can be released later in onDestroyView().
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        // Steps must exist before the adapter is built on the list and before updateNextButton
        // compares against its size.
        createGuideSteps();

        guidePagerAdapter = new GuidePagerAdapter(n().getSupportFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(guidePagerAdapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // The listener fires only on page changes, so the label for the first page is set by hand;
        // with four steps, page 0 shows the next text and arrow.
        updateNextButton(0);

        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    private void createGuideSteps() {
        // Clearing prevents duplicates when the view is recreated while this fragment instance and
        // its list survive.
        guideSteps.clear();

        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateNextButton(int position){
        // With four steps only position 3 counts as last and shows the check icon; positions 0 to
        // 2 show the arrow.
        if(position==guideSteps.size()-1){
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide(){
        // Example: on page 2 a tap moves to page 3; on page 3 the guide is closed instead of going
        // past the end.
        if(pagerWidgetGuide.getCurrentItem()==guideSteps.size()-1){
            n().onBackPressed();
        }

        else { pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1); }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the views bound in onCreateView; a recreated view is bound again there.
        unbinder.unbind();
    }

    /**
     * Empty handler whose binding makes the root container clickable, so taps on empty parts of
     * the guide are consumed by it rather than reaching views beneath.
     */
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }
}
