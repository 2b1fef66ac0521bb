/*
 * attachBaseContext wraps the base context through ContextLocalizer before the activity uses it,
 * so resources load in that locale. onCreate makes the toolbar the action bar, with a back arrow
 * that acts like the system back key, then puts the opacity fragment in the container.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.evtevia.weather.forecasr.live.utils.ContextLocalizer;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

/**
 * The widget settings screen: hosts {@link ChangeOpacityFragment}, opened from the widget guide's
 * settings menu and by the home screen's OPEN_WIDGET_SETTINGS extra.
 */
public class AppWidgetSettingActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextLocalizer.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);

        Toolbar toolbar = findViewById(R.id.toolbar_widget_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_widget_settings);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // This runs only on first creation: after a restore the manager brings back the fragment
        // it had, and replacing it would discard it and build a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ChangeOpacityFragment.createInstance()).commit();
        }
    }
}
