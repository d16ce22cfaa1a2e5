// Stands in for the host SDK's exception for a rate-limited (HTTP 429) request.
package com.instabug.library.networkv2;

public class RateLimitedException extends Exception {

    private final int period;

    public RateLimitedException(int period) {
        super("Rate limited for " + period + " seconds");
        this.period = period;
    }

    /** Seconds to wait, from the Retry-After header. */
    public int getPeriod() {
        return period;
    }
}
