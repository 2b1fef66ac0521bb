/*
 * The callback contract for location and weather requests: a start notice, then a success carrying
 * the reply body or an error carrying a status code, each tagged with the request type.
 */
package com.evtevia.weather.forecasr.live.location;

/**
 * Receives the steps of a request on the main thread.
 */
public interface LocationRequestListener {
    void onRequestStarted();

    /** response is the reply body; requestId tells which request it answers. */
    void onRequestSuccess(LocationRequestType type, String response, String requestId);

    /** code is the HTTP status, or 0 when no reply was had. */
    void onRequestError(LocationRequestType type, int code, String message);
}
