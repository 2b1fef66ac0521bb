// Stand-in for Volley's Response, of which the code names only the nested ErrorListener.
package com.android.volley;

public final class Response {
    private Response() {
    }

    /** Told when a request fails. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
