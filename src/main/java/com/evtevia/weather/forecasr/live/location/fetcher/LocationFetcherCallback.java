package com.evtevia.weather.forecasr.live.location.fetcher;

import com.evtevia.weather.forecasr.live.models.location.Address;

/**
 * The outcome of a LocationFetcher run, delivered on the main thread.
 */
public interface LocationFetcherCallback {
    /** The device's place, already saved as the current address. */
    void onAddressFound(Address address);

    /** No place: no permission, no enabled provider or no fix in time. */
    void onAddressError(String error);
}
