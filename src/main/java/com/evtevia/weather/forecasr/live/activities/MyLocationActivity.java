/*
 * Lists the saved addresses and edits them in place. loadAddresses() refills the addresses field
 * from storage, and the adapter reads that same list, so every add or remove ends by reloading it.
 * addressListChanged records any edit, and createResult() adds it to the result both when an
 * address is tapped and when the screen is left with back. Leaving without edits sets no result,
 * so the caller gets RESULT_CANCELED.
 */
package com.evtevia.weather.forecasr.live.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.models.FamousCity;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the addresses (request 110): lists them with the current address marked, returns the
 * tapped one as KEY_FORMATTED_ADDRESS, adds a famous city or removes a saved address. When the
 * list was changed the result carries KEY_ADDRESS_LIST_BE_CHANGED so the caller reloads it.
 */
public class MyLocationActivity extends BaseActivity {

    public static final String KEY_FORMATTED_ADDRESS = "KEY_FORMATTED_ADDRESS";
    public static final String KEY_ADDRESS_LIST_BE_CHANGED = "KEY_ADDRESS_LIST_BE_CHANGED";

    /**
     * Owned here and read by AddressAdapter. Only loadAddresses() refills it, so positions in the
     * list view match indexes here.
     */
    private final List<Address> addresses = new ArrayList<>();
    private AddressAdapter adapter;
    /**
     * Once set, it stays true for the life of the activity, so a later tap still tells the caller
     * to reload.
     */
    private boolean addressListChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        Toolbar toolbar = findViewById(R.id.toolbar_my_location);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_my_location);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> onBackRequested());

        ListView listView = findViewById(R.id.lv_my_locations);
        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
        // The position comes from the same list the adapter draws, so addresses.get(position) is
        // the tapped row's address.
        listView.setOnItemClickListener((parent, view, position, id) -> selectAddress(addresses.get(position)));

        findViewById(R.id.tv_add_location).setOnClickListener(v -> showFamousCities());

        loadAddresses();
    }

    private void loadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(this));
        adapter.notifyDataSetChanged();
    }

    private void selectAddress(Address address) {
        Intent data = createResult();
        // The caller finds the chosen address by this name, not by an id.
        data.putExtra(KEY_FORMATTED_ADDRESS, address.getFormatted_address());
        setResult(RESULT_OK, data);
        finish();
    }

    private void removeAddress(Address address) {
        ApplicationModules.getInstants().removeAddress(this, address);
        addressListChanged = true;
        loadAddresses();
    }

    /**
     * Offers the famous cities that are not in the list yet; the chosen one is saved on Done.
     */
    private void showFamousCities() {
        // cities and names are filled together, so entry i of the dialog is cities[i]. For
        // example, with famous cities A, B and C and B already saved, the dialog shows A and C,
        // and choice 1 adds C.
        final List<FamousCity> cities = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (FamousCity city : ApplicationModules.getInstants().getFamousCities(this)) {
            String name = city.toAddress().getFormatted_address();
            if (!isListed(name)) {
                cities.add(city);
                names.add(name);
            }
        }
        // -1 starts with nothing selected. The callback returns true so that a tap marks the
        // choice, and the city is saved only on Done.
        new MaterialDialog.Builder(this)
                .title(R.string.lbl_choose_city)
                .items(names)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) -> true)
                .positiveText(R.string.Done)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> {
                    // getSelectedIndex() is -1 when nothing was tapped, and the bounds check turns
                    // that into no change.
                    int position = dialog.getSelectedIndex();
                    if (position >= 0 && position < cities.size()) {
                        addCity(cities.get(position));
                    }
                })
                .show();
    }

    private void addCity(FamousCity city) {
        // The reload shows the new city at whatever place storage puts it.
        ApplicationModules.getInstants().saveAddress(this, city.toAddress());
        addressListChanged = true;
        loadAddresses();
    }

    private boolean isListed(String name) {
        for (Address address : addresses) {
            // Matching ignores case, so a city that differs only in capitals counts as listed; a
            // null name never matches.
            if (name != null && name.equalsIgnoreCase(address.getFormatted_address())) {
                return true;
            }
        }
        return false;
    }

    private Intent createResult() {
        Intent data = new Intent();
        if (addressListChanged) {
            data.putExtra(KEY_ADDRESS_LIST_BE_CHANGED, true);
        }
        return data;
    }

    @Override
    public void onBackRequested() {
        if (addressListChanged) {
            setResult(RESULT_OK, createResult());
        }
        super.onBackRequested();
    }

    /**
     * One row per address: its name, the current-location mark on the current address, and a
     * remove button on the saved ones.
     */
    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Address getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still carries the previous address's visibilities and listener, so
            // all of them are set again for every position.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_location, parent, false);
            }
            Address address = getItem(position);
            TextView tvName = row.findViewById(R.id.tv_location_name);
            String name = address.getFormatted_address();
            // A null or empty name shows the current-location label instead of a blank row.
            tvName.setText(name == null || name.isEmpty() ? getString(R.string.txt_current_location) : name);
            row.findViewById(R.id.tv_location_current).setVisibility(address.isCurrentAddress ? View.VISIBLE : View.GONE);
            View removeButton = row.findViewById(R.id.ib_remove_location);
            // The current address gets no remove button, so it cannot be removed from this screen.
            removeButton.setVisibility(address.isCurrentAddress ? View.GONE : View.VISIBLE);
            removeButton.setOnClickListener(v -> removeAddress(address));
            return row;
        }
    }
}
