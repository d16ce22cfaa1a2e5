// Stands in for the host SDK's network request class (immutable, made by its Builder).
package com.instabug.library.networkv2.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {

    private final String url;
    private final String method;
    private final List<RequestParameter<?>> headers;
    private final List<RequestParameter<?>> parameters;
    private final FileToUpload fileToUpload;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.parameters = Collections.unmodifiableList(new ArrayList<>(builder.parameters));
        this.fileToUpload = builder.fileToUpload;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public List<RequestParameter<?>> getHeaders() {
        return headers;
    }

    public List<RequestParameter<?>> getParameters() {
        return parameters;
    }

    /** May be null. */
    public FileToUpload getFileToUpload() {
        return fileToUpload;
    }

    public static class Builder {

        private String url;
        private String method = "GET";
        private int type = 1;
        private boolean hasUuid;
        private final List<RequestParameter<?>> headers = new ArrayList<>();
        private final List<RequestParameter<?>> parameters = new ArrayList<>();
        private FileToUpload fileToUpload;

        /** Full URL. */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** Path appended to {@link Constants#BASE_URL}. */
        public Builder endpoint(String path) {
            this.url = Constants.BASE_URL + path;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /** 1 = normal, 2 = multipart. */
        public Builder type(int type) {
            this.type = type;
            return this;
        }

        /** Only stored. */
        public Builder hasUuid(boolean hasUuid) {
            this.hasUuid = hasUuid;
            return this;
        }

        public Builder addHeader(RequestParameter<?> header) {
            headers.add(header);
            return this;
        }

        public Builder addParameter(RequestParameter<?> parameter) {
            parameters.add(parameter);
            return this;
        }

        public Builder fileToUpload(FileToUpload fileToUpload) {
            this.fileToUpload = fileToUpload;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }

    public interface Callbacks {
        void onSucceeded(Object response);

        void onFailed(Object error);
    }
}
