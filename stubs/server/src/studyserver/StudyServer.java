package studyserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's backend, which cannot be had: one form-POST endpoint at
 * /public/study_api_SPRINT10/ that dispatches on the "tag" field, and the files under
 * /public/storage/. Every answer is HTTP 200 with {"success":true,"message":...,<payload>} or
 * {"success":false,"message":...}. Data come from data/seed.json; what users do is kept in memory
 * while the server runs. OTPs are printed on the console in place of an SMS.
 */
public class StudyServer {
    public static final String API_PATH = "/public/study_api_SPRINT10/";
    public static final String STORAGE_PATH = "/public/storage/";

    /**
     * One API action: reads the form and returns the payload, or throws ApiException with the
     * message for the user.
     */
    interface Handler {
        JsonObject handle(Request request) throws ApiException;
    }

    static class ApiException extends Exception {
        ApiException(String message) {
            super(message);
        }
    }

    /**
     * The posted form; a field that was not sent reads as "".
     */
    static class Request {
        final Map<String, String> form;
        final String baseUrl;

        Request(Map<String, String> form, String baseUrl) {
            this.form = form;
            this.baseUrl = baseUrl;
        }

        String get(String key) {
            String value = form.get(key);
            return value == null ? "" : value;
        }

        boolean has(String key) {
            return form.containsKey(key);
        }
    }

    private final HttpServer http;
    private final StudyState state;
    private final Path storage;
    private final Map<String, Handler> handlers = new HashMap<>();

    public StudyServer(int port, Path dataDir) throws IOException {
        storage = dataDir.resolve("storage");
        state = new StudyState(new String(Files.readAllBytes(dataDir.resolve("seed.json")), StandardCharsets.UTF_8),
                Files.createTempDirectory("study-uploads"));
        AccountHandlers.register(handlers, state);
        CourseHandlers.register(handlers, state);
        TestHandlers.register(handlers, state);
        ShopHandlers.register(handlers, state);
        TicketHandlers.register(handlers, state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(API_PATH, this::api);
        http.createContext(STORAGE_PATH, this::storage);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The last OTP sent to mobile (the SMS stand-in), or null.
     */
    public String lastOtp(String mobile) {
        synchronized (state) {
            return state.otps.get(mobile);
        }
    }

    /**
     * The push id last saved for a user (updateFcmId or login), or null.
     */
    public String pushId(String userId) {
        synchronized (state) {
            JsonObject user = state.find("users", "userId", userId);
            return user == null || !user.has("fcmId") ? null : StudyState.str(user, "fcmId");
        }
    }

    /**
     * The activity names of the crash reports received so far.
     */
    public List<String> crashReports() {
        synchronized (state) {
            List<String> activities = new ArrayList<>();
            state.crashLogs.forEach(report -> activities.add(StudyState.str(report, "activity")));
            return activities;
        }
    }

    public void setConfiguration(String key, String value) {
        synchronized (state) {
            state.setConfiguration(key, value);
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String host = exchange.getRequestHeaders().getFirst("Host");
        Request request = new Request(form, "http://" + (host != null ? host : "127.0.0.1:" + getPort()));
        JsonObject answer;
        synchronized (state) {
            try {
                Handler handler = handlers.get(request.get("tag"));
                if (handler == null) {
                    throw new ApiException("Unknown action: " + request.get("tag"));
                }
                answer = handler.handle(request);
                answer.addProperty("success", true);
                if (!answer.has("message")) {
                    answer.addProperty("message", "OK");
                }
            } catch (ApiException e) {
                answer = new JsonObject();
                answer.addProperty("success", false);
                answer.addProperty("message", e.getMessage());
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void storage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(STORAGE_PATH.length());
        Path file = storage.resolve(name).normalize();
        if (name.startsWith("ticket/")) {
            file = state.uploads.resolve(name.substring("ticket/".length())).normalize();
        }
        if (name.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * Usage: StudyServer [port] [data folder]; port 0 picks a free one.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        StudyServer server = new StudyServer(port, data);
        server.start();
        System.out.println("Study server listening on " + server.getBaseUrl() + API_PATH);
    }
}
