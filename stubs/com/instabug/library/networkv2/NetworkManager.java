// Stands in for the host SDK's network manager: real HTTP over HttpURLConnection.
package com.instabug.library.networkv2;

import com.instabug.library.networkv2.request.FileToUpload;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class NetworkManager {

    private static final int TIMEOUT_MS = 5000;

    public NetworkManager() {
    }

    /** Sends the request on the calling thread; type 1 = JSON body, 2 = multipart. */
    public void doRequestOnSameThread(int type, Request request, Request.Callbacks callbacks) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            String method = request.getMethod() != null ? request.getMethod() : "GET";
            connection.setRequestMethod(method);
            for (RequestParameter<?> header : request.getHeaders()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            if (!"GET".equals(method)) {
                byte[] body;
                if (type == 2) {
                    String boundary = "----stub" + UUID.randomUUID();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipartBody(request, boundary);
                } else {
                    connection.setRequestProperty("Content-Type", "application/json");
                    body = jsonBody(request).toString().getBytes(StandardCharsets.UTF_8);
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String responseBody = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            String retryAfter = connection.getHeaderField("Retry-After");
            connection.disconnect();
            if (code >= 200 && code < 300) {
                callbacks.onSucceeded(new RequestResponse(responseBody));
            } else if (code == 429) {
                callbacks.onFailed(new RateLimitedException(parsePeriod(retryAfter)));
            } else {
                callbacks.onFailed(new IOException("Request failed with status " + code + ": " + responseBody));
            }
        } catch (IOException | JSONException e) {
            callbacks.onFailed(e);
        }
    }

    private static JSONObject jsonBody(Request request) throws JSONException {
        JSONObject json = new JSONObject();
        for (RequestParameter<?> parameter : request.getParameters()) {
            Object value = parameter.getValue();
            if (value == null) {
                value = JSONObject.NULL;
            } else if (!(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONArray || value instanceof JSONObject)) {
                value = value.toString();
            }
            json.put(parameter.getKey(), value);
        }
        return json;
    }

    private static byte[] multipartBody(Request request, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (RequestParameter<?> parameter : request.getParameters()) {
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + parameter.getKey() + "\"\r\n\r\n"
                    + parameter.getValue() + "\r\n");
        }
        FileToUpload file = request.getFileToUpload();
        if (file != null) {
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.getFilePartName()
                    + "\"; filename=\"" + file.getFileName() + "\"\r\n"
                    + "Content-Type: " + (file.getFileType() != null ? file.getFileType() : "application/octet-stream")
                    + "\r\n\r\n");
            out.write(Files.readAllBytes(Paths.get(file.getFilePath())));
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static int parsePeriod(String retryAfter) {
        try {
            return retryAfter == null ? 0 : Integer.parseInt(retryAfter.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
