/*
 * Packs one guide step's caption and image resource id into the fragment's arguments, then reads
 * them back when the view is inflated to fill the picture and the text.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

/**
 * One page of the widget guide: the step's picture above its text.
 */
public class GuideStepFragment extends Fragment {

    private static final String ARG_TEXT = "text";
    private static final String ARG_IMAGE = "image";

    /**
     * Copies the step's two values instead of keeping the GuideStep object, because the system can
     * rebuild the page from the arguments bundle alone when it recreates the fragment.
     */
    public static GuideStepFragment newInstance(GuideStep step) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, step.getText());
        args.putInt(ARG_IMAGE, step.getImageRes());
        GuideStepFragment fragment = new GuideStepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_step, container, false);
        ImageView ivStep = view.findViewById(R.id.iv_guide_step);
        TextView tvStep = view.findViewById(R.id.tv_guide_step);
        // Depends on newInstance having set the arguments; a fragment made with the bare
        // constructor has none, and getArguments() returns null here.
        ivStep.setImageResource(getArguments().getInt(ARG_IMAGE));
        tvStep.setText(getArguments().getString(ARG_TEXT));
        return view;
    }
}
