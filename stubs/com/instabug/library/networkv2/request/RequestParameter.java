// Stands in for the host SDK's request key/value parameter class.
package com.instabug.library.networkv2.request;

public class RequestParameter<T> {

    private final String key;
    private final T value;

    public RequestParameter(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
