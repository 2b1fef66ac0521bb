// Stand-in for Volley's VolleyError: the exception a failed request reports.
package com.android.volley;

/**
 * Volley's VolleyError also carries the failed request's networkResponse, which this stub lacks.
 */
public class VolleyError extends Exception {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
