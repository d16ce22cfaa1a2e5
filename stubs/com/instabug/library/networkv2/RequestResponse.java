// Stands in for the host SDK's network response class.
package com.instabug.library.networkv2;

public class RequestResponse {

    private final Object responseBody;

    public RequestResponse(Object responseBody) {
        this.responseBody = responseBody;
    }

    /** The response body String. */
    public Object getResponseBody() {
        return responseBody;
    }
}
