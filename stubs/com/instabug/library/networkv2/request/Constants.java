// Stands in for the host SDK's network constants class.
package com.instabug.library.networkv2.request;

public final class Constants {

    /**
     * Read once from the system property "sdk.base.url" when this class initializes; not a
     * compile-time constant, so callers pick it up at run time.
     */
    public static final String BASE_URL = System.getProperty("sdk.base.url", "http://localhost:8080");
}
