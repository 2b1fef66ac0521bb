// Stand-in for Volley's VolleyError (shrunk name `u`): the exception a failed request reports.
package com.a.a;

public class u extends Exception {

    public u(String message) {
        super(message);
    }

    public u(Throwable cause) {
        super(cause);
    }
}
