/*
 * Connects MainActivity's fields and click handlers to the inflated layout. The constructor looks
 * each view up in the source view, stores three of them in the activity's fields, and keeps three
 * more here so that unbind() can detach their listeners. The constructor must run after the layout
 * is inflated, and unbind() exactly once when the activity is torn down.
 */
package com.evtevia.weather.forecasr.live;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

/**
 * Binds the home screen's fields and click targets: the loading view, the dark overlay, the
 * auto-start warning, the two views that swallow clicks and the auto-start entry.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View viewFakeClickFirst;

    private View viewFakeClickSecond;

    private View viewAutoStartManager;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is not in the layout or the view is not of the
        // given class. The quoted text names the field in that error.
        target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        target.ivWarningAutoStartManager = Utils.findRequiredViewAsType(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_header_home, "method 'fakeClick'");
        viewFakeClickFirst = view;
        // DebouncingOnClickListener lets one click through and ignores further clicks until its
        // reset runs on the next frame, so a double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_home_content, "method 'fakeClick'");
        viewFakeClickSecond = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "method 'showDialogAutoStartManager'");
        viewAutoStartManager = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showDialogAutoStartManager();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind() fails here instead of passing silently, because target was already set
        // to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields and removing the listeners drops the references between the views and
        // the activity in both directions.
        target.mProgressLoading = null;
        target.ivDarkBackground = null;
        target.ivWarningAutoStartManager = null;

        viewFakeClickFirst.setOnClickListener(null);
        viewFakeClickFirst = null;
        viewFakeClickSecond.setOnClickListener(null);
        viewFakeClickSecond = null;
        viewAutoStartManager.setOnClickListener(null);
        viewAutoStartManager = null;
    }
}
