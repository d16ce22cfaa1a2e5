// Stands in for the host SDK's network response class.
package com.instabug.library.networkv2;

public class RequestResponse {

    private final int responseCode;
    private final Object responseBody;

    public RequestResponse(int responseCode, Object responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The response body String. */
    public Object getResponseBody() {
        return responseBody;
    }
}
