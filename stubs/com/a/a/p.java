// Stand-in for Volley's Response (shrunk name `p`), of which the code names only the nested
// ErrorListener (`p.a_2`).
package com.a.a;

public final class p {
    private p() {
    }

    /** ErrorListener: told when a request fails. */
    public interface a_2 {
        void a(u error);
    }
}
