/*
 * Lets the user pick a widget background opacity with a seek bar, previewing it live on an image
 * and saving it only when Apply is tapped. The stored opacity from WidgetOpacityStore is a
 * fraction mapped to seek bar progress by a factor of 100, for example 0.4 to progress 40 and
 * back. Apply writes the fraction, asks AppHelper to refresh the widgets and shows a confirmation
 * toast. The dark overlay follows the same preference flag as the widget list screen.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.widgets.WidgetOpacityStore;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {
    @BindView(R.id.iv_background)
    ImageView ivBackground;

    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;

    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    Unbinder unbinder;
    private Context context;

    public static ChangeOpacityFragment createInstance() {
        Bundle args = new Bundle();
        ChangeOpacityFragment fragment = new ChangeOpacityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so context is ready for the store reads there.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The cast truncates, so a stored 0.555 becomes progress 55, and applying without moving
        // the bar then stores 0.55.
        seekBarOpacity.setProgress((int) (WidgetOpacityStore.getOpacity(context)*100));
        // The change listener is attached only in onViewCreated, so setting progress above does
        // not update the preview; the alpha is set directly for that reason.
        ivBackgroundPreview.setAlpha(WidgetOpacityStore.getOpacity(context));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 75 gives alpha 0.75; the float cast avoids integer division, which
                // would give 0 for any progress below 100.
                ivBackgroundPreview.setAlpha(((float)seekBarOpacity.getProgress()/100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if(!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply(){
        // Uses the same progress/100 mapping as the preview, so the saved opacity matches what was
        // shown.
        WidgetOpacityStore.setOpacity(context, ((float)seekBarOpacity.getProgress()/100));
        AppHelper.refreshWidgets(context);
        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    /**
     * Empty handler whose binding makes the root clickable, so touches on it are consumed there.
     */
    @OnClick(R.id.rl_container)
    void fakeClick(){

    }

}
