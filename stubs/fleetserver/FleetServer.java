// Stand-in for the fleet server the app talks to (REST API, live position socket, report generator,
// Icanea endpoint): a small in-process server answering from one data file (stubs/fleet-data.json).
package fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FleetServer {

    public static final File DATA_FILE = new File("stubs/fleet-data.json");
    /** Wrong passwords in a row after which a user must pass the captcha. */
    static final int CAPTCHA_AFTER_FAILURES = 3;

    /** A request as a route sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final String body;
        public final String session;
        public final Matcher match;

        Request(String method, String path, Map<String, List<String>> query, String body, String session, Matcher match) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.session = session;
            this.match = match;
        }

        public String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public JsonElement json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        }
    }

    /** What a route answers: a status, a content type and the body. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            String text = value instanceof JsonElement ? value.toString() : new Gson().toJson(value);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response answer(Request request) throws Exception;
    }

    private static class Entry {
        final String method;
        final Pattern path;
        final boolean needsSession;
        final Route route;

        Entry(String method, String path, boolean needsSession, Route route) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.needsSession = needsSession;
            this.route = route;
        }
    }

    public final JsonObject data;
    private final List<Entry> routes = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Set<String> captchaRequired = new HashSet<>();
    final Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
    final List<String> requestLog = new CopyOnWriteArrayList<>();
    final List<String> icaneaMessages = new CopyOnWriteArrayList<>();
    private final List<SocketClient> socketClients = new CopyOnWriteArrayList<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private HttpServer http;
    private ServerSocket socketServer;

    public FleetServer(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        SessionRoutes.register(this);
        FleetRoutes.register(this);
        DetailRoutes.register(this);
    }

    public static FleetServer start() throws IOException {
        FleetServer server = new FleetServer(DATA_FILE);
        server.listen();
        return server;
    }

    public void listen() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        socketServer = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptSockets, "fleet-socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points every server address setting of the app at this server. */
    public void pointAppHere() {
        System.setProperty("opet.api.endpoint", url());
        System.setProperty("opet.report.url", url() + "/report-generator/");
        System.setProperty("opet.reports.url", url());
        System.setProperty("opet.version.url", url() + "/");
        System.setProperty("opet.icanea.endpoint", url());
        System.setProperty("opet.usermanagement.endpoint", url());
        System.setProperty("opet.socket.url", "tcp://127.0.0.1:" + socketServer.getLocalPort());
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            if (socketServer != null) {
                socketServer.close();
            }
        } catch (IOException ignored) {
        }
        for (SocketClient client : socketClients) {
            client.close();
        }
    }

    public void route(String method, String path, boolean needsSession, Route route) {
        routes.add(new Entry(method, path, needsSession, route));
    }

    /** The user a live session belongs to, or null. */
    public JsonObject sessionUser(String session) {
        synchronized (sessions) {
            return session == null ? null : sessions.get(session);
        }
    }

    String openSession(JsonObject user) {
        String id = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(id, user);
        }
        return id;
    }

    boolean closeSession(String session) {
        synchronized (sessions) {
            return session != null && sessions.remove(session) != null;
        }
    }

    /** The push token registration the app last sent for the user, or null. */
    public JsonObject pushToken(String username) {
        synchronized (pushTokens) {
            return pushTokens.get(username);
        }
    }

    public boolean isCaptchaRequired(String username) {
        synchronized (failures) {
            return captchaRequired.contains(username);
        }
    }

    void countFailure(String username) {
        synchronized (failures) {
            int count = failures.merge(username, 1, Integer::sum);
            if (count >= CAPTCHA_AFTER_FAILURES) {
                captchaRequired.add(username);
            }
        }
    }

    void clearFailures(String username) {
        synchronized (failures) {
            failures.remove(username);
            captchaRequired.remove(username);
        }
    }

    public JsonObject user(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static String decodeBase64(String text) {
        return new String(Base64.getUrlDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    public List<String> requests() {
        return requestLog;
    }

    /** The messages the Icanea endpoint has received, oldest first. */
    public List<String> icaneaMessages() {
        return icaneaMessages;
    }

    /** Whether a request is being answered. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            requestLog.add(method + " " + path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            response = new Response(404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            for (Entry entry : routes) {
                Matcher matcher = entry.path.matcher(path);
                if (entry.method.equals(method) && matcher.matches()) {
                    String session = exchange.getRequestHeaders().getFirst("Authorization");
                    if (entry.needsSession && sessionUser(session) == null) {
                        response = new Response(401, "text/plain", "no session".getBytes(StandardCharsets.UTF_8));
                    } else {
                        response = entry.route.answer(new Request(method, path,
                                parseQuery(exchange.getRequestURI().getRawQuery()), body, session, matcher));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    // The live socket: one JSON message per line. A client sends {"subscribe":[plates]} and gets
    // each position pushed for those plates.

    private class SocketClient {
        final Socket socket;
        final Set<String> plates = new HashSet<>();
        final PrintWriter out;

        SocketClient(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject message = JsonParser.parseString(line).getAsJsonObject();
                    if (message.has("subscribe")) {
                        synchronized (plates) {
                            for (JsonElement plate : message.getAsJsonArray("subscribe")) {
                                plates.add(plate.getAsString());
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                close();
            }
        }

        boolean wants(String plate) {
            synchronized (plates) {
                return plates.contains(plate);
            }
        }

        void close() {
            socketClients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptSockets() {
        while (!socketServer.isClosed()) {
            try {
                SocketClient client = new SocketClient(socketServer.accept());
                socketClients.add(client);
                Thread reader = new Thread(client::read, "fleet-socket-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** How many socket clients have subscribed to the plate. */
    public int subscribers(String plate) {
        int count = 0;
        for (SocketClient client : socketClients) {
            if (client.wants(plate)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Moves a vehicle: its stored info takes the new position, speed and heading, and each socket
     * client subscribed to its plate gets the message.
     */
    public void push(String plate, double latitude, double longitude, int speed, int heading) {
        JsonObject info = FleetRoutes.vehicle(this, plate).getAsJsonObject("info");
        info.addProperty("LATITUDE", String.valueOf(latitude));
        info.addProperty("LONGITUDE", String.valueOf(longitude));
        info.addProperty("TEMP_SPEED", String.valueOf(speed));
        info.addProperty("DIRECTION", String.valueOf(heading));
        info.addProperty("lastSeenMinutesAgo", 0);
        JsonObject message = new JsonObject();
        message.add("Asset$identity", value(plate));
        for (Map.Entry<String, JsonElement> field : FleetRoutes.infoValues(info).entrySet()) {
            message.add(field.getKey(), value(field.getKey().equals("LAST_CONNECTION_DATE")
                    ? String.valueOf(System.currentTimeMillis()) : field.getValue().getAsString()));
        }
        String line = message.toString();
        for (SocketClient client : socketClients) {
            if (client.wants(plate)) {
                client.out.println(line);
            }
        }
    }

    static JsonObject value(String text) {
        JsonObject value = new JsonObject();
        value.addProperty("value", text);
        return value;
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }
}
