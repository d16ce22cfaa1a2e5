// Stands in for the crash backend, which cannot be had: a small loopback HTTP server that keeps
// what the plug-in uploads so a caller can look at it.
package crashbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrashBackend {

    /** One uploaded attachment: its text parts, and the file part's name and bytes (null if none). */
    public record ReceivedAttachment(Map<String, String> params, String fileName, byte[] bytes) {
    }

    private static final Pattern TOKEN_PATH = Pattern.compile("/crashes/([^/]+)/(state_logs|attachments)");

    private final HttpServer server;
    private final List<JSONObject> crashReports = new ArrayList<>();
    private final Map<String, JSONObject> stateLogs = new LinkedHashMap<>();
    private final Map<String, List<ReceivedAttachment>> attachments = new LinkedHashMap<>();
    private final List<String> requestPaths = new ArrayList<>();
    private int maxReports = -1;
    private int periodSeconds;
    private long windowStart;
    private int windowCount;

    private CrashBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on any free loopback port. */
    public static CrashBackend start() {
        try {
            return new CrashBackend(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        InetAddress address = server.getAddress().getAddress();
        String host = address.getHostAddress();
        if (address instanceof Inet6Address) host = "[" + host + "]";
        return "http://" + host + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Past maxReports crash reports within periodSeconds, POST /crashes/ndk answers 429. maxReports < 0: no limit. */
    public synchronized void setRateLimit(int maxReports, int periodSeconds) {
        this.maxReports = maxReports;
        this.periodSeconds = periodSeconds;
        windowStart = 0;
        windowCount = 0;
    }

    public synchronized List<JSONObject> getCrashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized Map<String, JSONObject> getStateLogs() {
        return new LinkedHashMap<>(stateLogs);
    }

    public synchronized Map<String, List<ReceivedAttachment>> getAttachments() {
        Map<String, List<ReceivedAttachment>> copy = new LinkedHashMap<>();
        attachments.forEach((token, list) -> copy.put(token, new ArrayList<>(list)));
        return copy;
    }

    /** Paths of all requests received, in arrival order (including refused ones). */
    public synchronized List<String> getRequestPaths() {
        return new ArrayList<>(requestPaths);
    }

    public synchronized int getRequestCount() {
        return requestPaths.size();
    }

    /** Forgets everything received and restarts the rate-limit window. */
    public synchronized void clear() {
        crashReports.clear();
        stateLogs.clear();
        attachments.clear();
        requestPaths.clear();
        windowStart = 0;
        windowCount = 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = TOKEN_PATH.matcher(path);
        int code = 200;
        String answer = "{}";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            synchronized (this) {
                requestPaths.add(path);
                if (!"POST".equals(exchange.getRequestMethod())) {
                    code = 404;
                } else if (path.equals("/crashes/ndk")) {
                    if (rateLimited()) {
                        exchange.getResponseHeaders().set("Retry-After", String.valueOf(periodSeconds));
                        code = 429;
                    } else {
                        crashReports.add(new JSONObject(utf8(body)));
                        windowCount++;
                        answer = new JSONObject().put("id", "token-" + UUID.randomUUID()).toString();
                    }
                } else if (matcher.matches() && matcher.group(2).equals("state_logs")) {
                    stateLogs.put(matcher.group(1), new JSONObject(utf8(body)));
                } else if (matcher.matches()) {
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    attachments.computeIfAbsent(matcher.group(1), token -> new ArrayList<>())
                            .add(parseMultipart(contentType, body));
                } else {
                    code = 404;
                }
            }
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Opens a new window at the first report past the period; true once the window is full. */
    private boolean rateLimited() {
        if (maxReports < 0) return false;
        long now = System.currentTimeMillis();
        if (windowCount == 0 || now - windowStart >= periodSeconds * 1000L) {
            windowStart = now;
            windowCount = 0;
        }
        return windowCount >= maxReports;
    }

    /** The body is read as ISO-8859-1, which maps bytes to chars one to one, so file bytes survive. */
    private static ReceivedAttachment parseMultipart(String contentType, String text) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> params = new LinkedHashMap<>();
        String fileName = null;
        byte[] bytes = null;
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue; // preamble or closing "--"
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2); // drop trailing CRLF
            String name = field(headers, "name");
            String partFileName = field(headers, "filename");
            if (partFileName != null) {
                fileName = utf8(partFileName);
                bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                params.put(name, utf8(content));
            }
        }
        return new ReceivedAttachment(params, fileName, bytes);
    }

    private static String field(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String utf8(String isoText) {
        return new String(isoText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
