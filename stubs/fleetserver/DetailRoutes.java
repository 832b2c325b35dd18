// Stand-in fleet server: the details of assets (dashboard summary, alerts, daily figures, device
// controls, trips, route points, history, text messages), the report generator and the Icanea
// endpoint, all answered from the trips, alerts and messages of the vehicles in the data file.
package fleetserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Times in the data are "minutesAgo" values, counted back from the moment the server started (to
 * the minute), so the same trip has the same times in every answer of one run.
 */
public final class DetailRoutes {

    /** The app asks trips, route points and the dashboard summary under the report generator's address. */
    private static final String REPORT_BASE = "(?:/report-generator)?";
    private static final DateTimeFormatter DATE_KEY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private final FleetServer server;
    private final long now = System.currentTimeMillis() / 60000 * 60000;
    private final AtomicLong messageIds = new AtomicLong(1000);

    private DetailRoutes(FleetServer server) {
        this.server = server;
    }

    static void register(FleetServer server) {
        new DetailRoutes(server).routes();
    }

    private void routes() {
        // Per asset, the totals of its trips and alerts on the days startDateKey..endDateKey (yyyyMMdd).
        server.route("POST", REPORT_BASE + "/rest/trip/summary/asset", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            long fromKey = body.get("startDateKey").getAsLong();
            long toKey = body.get("endDateKey").getAsLong();
            JsonArray items = new JsonArray();
            for (JsonObject vehicle : vehicles("id", strings(body, "assetIds"))) {
                double km = 0;
                double fuel = 0;
                long moving = 0;
                long idling = 0;
                for (JsonObject trip : list(vehicle, "trips")) {
                    if (onDays(start(trip), fromKey, toKey)) {
                        km += trip.get("distance").getAsDouble();
                        fuel += trip.get("fuel").getAsDouble();
                        idling += trip.get("idleMinutes").getAsLong();
                        moving += (end(trip) - start(trip)) / 60000 - trip.get("idleMinutes").getAsLong();
                    }
                }
                long violations = 0;
                for (JsonObject alert : list(vehicle, "alerts")) {
                    if (onDays(time(alert), fromKey, toKey)) {
                        violations++;
                    }
                }
                JsonObject item = new JsonObject();
                item.add("assetId", vehicle.get("id"));
                item.add("assetIdentity", vehicle.get("plate"));
                item.addProperty("totalKm", Math.round(km));
                item.addProperty("movingTime", moving);
                item.addProperty("idlingTime", idling);
                item.addProperty("fuelLevel", vehicle.getAsJsonObject("info").get("FUEL_LEVEL").getAsInt());
                item.addProperty("overallScore", Math.max(0, 100 - 5 * violations));
                item.addProperty("totalFuelConsumption", Math.round(fuel));
                item.addProperty("violationCount", violations);
                items.add(item);
            }
            return FleetServer.Response.json(items);
        });

        server.route("POST", "/rest/alert/assets/list", true,
                request -> FleetServer.Response.json(FleetServer.array(alerts(request))));

        server.route("POST", "/rest/alert/assets/count", true, request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("COUNT", alerts(request).size());
            return FleetServer.Response.json(answer);
        });

        // The first trip start and the km driven on the day dateKey (yyyyMMdd); nothing for a day
        // without trips.
        server.route("GET", "/rest/daily/([^/]+)/asset", true, request -> {
            JsonArray answer = new JsonArray();
            JsonObject vehicle = FleetRoutes.vehicle(server, request.match.group(1));
            long day = Long.parseLong(request.param("dateKey"));
            Long first = null;
            double km = 0;
            for (JsonObject trip : list(vehicle, "trips")) {
                if (onDays(start(trip), day, day)) {
                    first = first == null ? start(trip) : Math.min(first, start(trip));
                    km += trip.get("distance").getAsDouble();
                }
            }
            if (first != null) {
                JsonObject daily = new JsonObject();
                daily.addProperty("startTime", first);
                daily.addProperty("lastKm", Math.round(km));
                answer.add(daily);
            }
            return FleetServer.Response.json(answer);
        });

        // The stored state of one control of a vehicle: "1" on, "0" off, "-1" unknown.
        server.route("POST", "/rest/asset/control/status", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            JsonObject control = control(body);
            String code = SessionRoutes.text(body, "controlCode");
            JsonObject answer = new JsonObject();
            synchronized (server.data) {
                boolean known = control != null && control.has(code);
                answer.addProperty("status", known ? control.get(code).getAsString() : "-1");
                answer.addProperty("error", known ? "false" : "true");
                answer.addProperty("message", known ? "" : "UNKNOWN_CONTROL");
            }
            return FleetServer.Response.json(answer);
        });

        // A command ("ON"/"OFF") changes the stored state; an unknown asset, control or status
        // answers an empty messageRef.
        server.route("POST", "/rest/asset/control", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            JsonObject control = control(body);
            String code = SessionRoutes.text(body, "controlCode");
            String status = SessionRoutes.text(body, "controlStatus");
            JsonObject answer = new JsonObject();
            answer.addProperty("messageRef", "");
            synchronized (server.data) {
                if (control != null && control.has(code) && (status.equals("ON") || status.equals("OFF"))) {
                    control.addProperty(code, status.equals("ON") ? 1 : 0);
                    answer.addProperty("messageRef", "CTRL-" + UUID.randomUUID());
                }
            }
            return FleetServer.Response.json(answer);
        });

        // Trips that overlap startDate..endDate (epoch ms), per asset identity.
        server.route("POST", REPORT_BASE + "/rest/trip", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            long from = body.get("startDate").getAsLong();
            long to = body.get("endDate").getAsLong();
            JsonArray answer = new JsonArray();
            for (JsonObject vehicle : vehicles("plate", strings(body, "assetIdentities"))) {
                JsonArray trips = new JsonArray();
                for (JsonObject trip : trips(vehicle, from, to)) {
                    trips.add(tripJson(trip));
                }
                JsonObject response = new JsonObject();
                response.add("assetIdentity", vehicle.get("plate"));
                response.add("trips", trips);
                answer.add(response);
            }
            return FleetServer.Response.json(answer);
        });

        // The route points of one asset within startDate..endDate (epoch ms).
        server.route("POST", REPORT_BASE + "/rest/trip/locationsByDate", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            long from = body.get("startDate").getAsLong();
            long to = body.get("endDate").getAsLong();
            JsonArray answer = new JsonArray();
            JsonObject vehicle = FleetRoutes.vehicle(server, SessionRoutes.text(body, "assetIdentity"));
            for (JsonObject trip : list(vehicle, "trips")) {
                for (JsonElement point : trip.getAsJsonArray("route")) {
                    if (within(time(point.getAsJsonObject()), from, to)) {
                        JsonObject location = new JsonObject();
                        location.add("latitude", point.getAsJsonObject().get("lat"));
                        location.add("longitude", point.getAsJsonObject().get("lon"));
                        answer.add(location);
                    }
                }
            }
            return FleetServer.Response.json(answer);
        });

        // History records (the route points, with ignition and event) within startDate..endDate,
        // given as epoch ms in the query.
        server.route("GET", "/rest/history/([^/]+)/asset", true, request -> {
            long from = Long.parseLong(request.param("startDate"));
            long to = Long.parseLong(request.param("endDate"));
            JsonArray answer = new JsonArray();
            JsonObject vehicle = FleetRoutes.vehicle(server, request.match.group(1));
            for (JsonObject trip : list(vehicle, "trips")) {
                JsonArray route = trip.getAsJsonArray("route");
                for (int i = 0; i < route.size(); i++) {
                    JsonObject point = route.get(i).getAsJsonObject();
                    if (!within(time(point), from, to)) {
                        continue;
                    }
                    boolean last = i == route.size() - 1;
                    JsonObject record = new JsonObject();
                    record.add("carPlate", vehicle.get("plate"));
                    record.add("VehicleContext$systemId", vehicle.get("id"));
                    record.addProperty("VehicleContext$measureDate", time(point));
                    record.add("VehicleContext$latitude", point.get("lat"));
                    record.add("VehicleContext$longitude", point.get("lon"));
                    record.add("VehicleContext$speed", point.get("speed"));
                    record.add("VehicleContext$periodicSpeed", point.get("speed"));
                    record.addProperty("VehicleContext$ignitionOn", last ? 0 : 1);
                    record.add("VehicleContext$generalAddress", point.get("address"));
                    record.addProperty("VehicleContext$businessEvent$eventType$identity", point.has("event")
                            ? point.get("event").getAsString() : i == 0 ? "IGNITION_ON" : last ? "IGNITION_OFF" : "TimeIntervalPassed");
                    answer.add(record);
                }
            }
            return FleetServer.Response.json(answer);
        });

        // Messages of the given assets, newest first; startDate/endDate are epoch seconds (0 = open),
        // contentLike and messageStates filter, firstResultPosition skips.
        server.route("POST", "/rest/textMessage/list", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            long from = body.has("startDate") ? body.get("startDate").getAsLong() * 1000 : 0;
            long to = body.has("endDate") && body.get("endDate").getAsLong() > 0 ? body.get("endDate").getAsLong() * 1000 : Long.MAX_VALUE;
            String like = SessionRoutes.text(body, "contentLike").toLowerCase();
            Set<String> states = strings(body, "messageStates");
            List<JsonObject> found = new ArrayList<>();
            synchronized (server.data) {
                for (JsonObject vehicle : vehicles("id", strings(body, "assetIds"))) {
                    for (JsonObject message : list(vehicle, "messages")) {
                        if (within(time(message), from, to) && message.get("content").getAsString().toLowerCase().contains(like)
                                && (states == null || states.contains(message.get("state").getAsString()))) {
                            JsonObject item = new JsonObject();
                            item.add("AssetTextMessage$state", message.get("state"));
                            item.add("AssetTextMessage$content", message.get("content"));
                            item.add("AssetTextMessage$relatedAsset$identity", vehicle.get("plate"));
                            item.addProperty("AssetTextMessage$sendingDate", time(message));
                            found.add(item);
                        }
                    }
                }
            }
            found.sort(Comparator.comparingLong((JsonObject m) -> m.get("AssetTextMessage$sendingDate").getAsLong()).reversed());
            int skip = body.has("firstResultPosition") ? Math.min(found.size(), body.get("firstResultPosition").getAsInt()) : 0;
            JsonObject answer = new JsonObject();
            answer.add("result", FleetServer.array(found.subList(skip, found.size())));
            return FleetServer.Response.json(answer);
        });

        // Stores an outgoing message under each known asset; no known asset answers no result.
        server.route("POST", "/rest/textMessage", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            JsonArray result = new JsonArray();
            synchronized (server.data) {
                for (JsonObject vehicle : vehicles("id", strings(body, "assetIds"))) {
                    JsonObject message = new JsonObject();
                    message.addProperty("minutesAgo", (now - System.currentTimeMillis()) / 60000.0);
                    message.addProperty("state", "OutgoingSent");
                    message.addProperty("type", SessionRoutes.text(body, "messageType"));
                    message.addProperty("content", SessionRoutes.text(body, "content"));
                    if (!vehicle.has("messages")) {
                        vehicle.add("messages", new JsonArray());
                    }
                    vehicle.getAsJsonArray("messages").add(message);
                    JsonObject item = new JsonObject();
                    item.addProperty("messageId", messageIds.incrementAndGet());
                    item.add("asset", vehicle.get("plate"));
                    item.addProperty("deviceStatus", "SENT");
                    result.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            if (result.size() > 0) {
                answer.add("result", result);
            }
            return FleetServer.Response.json(answer);
        });

        // The report generator: an HTML page with the trips and km of each rpAssetIdentity between
        // rpStartDate and rpFinishDate ("yyyy-MM-dd HH:mm:ss.0" or "yyyy-MM-dd"). It authenticates
        // by rpSs, the Base64 of the session id.
        FleetServer.Route report = request -> {
            String session = request.param("rpSs") == null ? null : new String(Base64.getMimeDecoder()
                    .decode(request.param("rpSs").replace(' ', '+')), StandardCharsets.UTF_8).trim();
            if (server.sessionUser(session) == null) {
                return new FleetServer.Response(401, "text/plain", "no session".getBytes(StandardCharsets.UTF_8));
            }
            long from = reportDate(request.param("rpStartDate"), false);
            long to = reportDate(request.param("rpFinishDate"), true);
            List<String> plates = request.query.getOrDefault("rpAssetIdentity", Collections.emptyList());
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(request.param("__report"))).append("</title></head><body><h1>")
                    .append(escape(request.param("__report"))).append("</h1><p>").append(shown(from)).append(" - ")
                    .append(shown(to)).append("</p><table border=\"1\"><tr><th>Plate</th><th>Name</th><th>Trips</th>")
                    .append("<th>Km</th><th>Alerts</th></tr>");
            StringBuilder rows = new StringBuilder();
            for (JsonObject vehicle : vehicles("plate", new HashSet<>(plates))) {
                List<JsonObject> trips = trips(vehicle, from, to);
                double km = 0;
                for (JsonObject trip : trips) {
                    km += trip.get("distance").getAsDouble();
                    rows.append("<tr><td>").append(escape(vehicle.get("plate").getAsString())).append("</td><td>")
                            .append(shown(start(trip))).append("</td><td>").append(shown(end(trip))).append("</td><td>")
                            .append(escape(address(trip, 0))).append("</td><td>").append(escape(address(trip, -1)))
                            .append("</td><td>").append(trip.get("distance").getAsDouble()).append("</td></tr>");
                }
                long alerts = 0;
                for (JsonObject alert : list(vehicle, "alerts")) {
                    alerts += within(time(alert), from, to) ? 1 : 0;
                }
                html.append("<tr><td>").append(escape(vehicle.get("plate").getAsString())).append("</td><td>")
                        .append(escape(vehicle.get("displayName").getAsString())).append("</td><td>").append(trips.size())
                        .append("</td><td>").append(Math.round(km * 10) / 10.0).append("</td><td>").append(alerts).append("</td></tr>");
            }
            html.append("</table><h2>Trips</h2><table border=\"1\"><tr><th>Plate</th><th>Start</th><th>End</th>")
                    .append("<th>From</th><th>To</th><th>Km</th></tr>").append(rows).append("</table></body></html>");
            return new FleetServer.Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        };
        server.route("GET", "/report-generator/output", false, report);

        // The Icanea service: a JSON array of {"message": text}, kept for tests to read.
        server.route("POST", "/icanea/messages", false, request -> {
            for (JsonElement message : request.json().getAsJsonArray()) {
                server.icaneaMessages.add(SessionRoutes.text(message.getAsJsonObject(), "message"));
            }
            return FleetServer.Response.json("OK");
        });
    }

    /** Alert rows of the assets in assetIds between firstDate and lastDate (epoch ms), newest first. */
    private List<JsonObject> alerts(FleetServer.Request request) {
        JsonObject body = request.json().getAsJsonObject();
        long from = body.get("firstDate").getAsLong();
        long to = body.get("lastDate").getAsLong();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject vehicle : vehicles("id", strings(body, "assetIds"))) {
            for (JsonObject alert : list(vehicle, "alerts")) {
                if (within(time(alert), from, to)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("MEASURE_DATE", time(alert));
                    row.add("GENERAL_ADDRESS", alert.get("address"));
                    row.add("ASSET_ID", vehicle.get("id"));
                    row.add("EVENT_TYPE_IDENTITY", alert.get("type"));
                    // Speed alerts: the measured speed and the limit.
                    row.addProperty("NUMERIC_ATTR_1", alert.has("speed") ? alert.get("speed").getAsInt() : 0);
                    row.addProperty("NUMERIC_ATTR_2", alert.has("limit") ? alert.get("limit").getAsInt() : 0);
                    row.addProperty("ANUMERIC_ATTR_2", alert.has("speed") ? alert.get("speed").getAsInt() : 0);
                    rows.add(row);
                }
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("MEASURE_DATE").getAsLong()).reversed());
        return rows;
    }

    private JsonObject tripJson(JsonObject trip) {
        JsonArray route = trip.getAsJsonArray("route");
        JsonObject first = route.get(0).getAsJsonObject();
        JsonObject last = route.get(route.size() - 1).getAsJsonObject();
        JsonObject json = new JsonObject();
        json.addProperty("startDate", start(trip));
        json.addProperty("endDate", end(trip));
        json.add("startAddress", first.get("address"));
        json.add("endAddress", last.get("address"));
        json.add("startLatitude", first.get("lat"));
        json.add("endLatitude", last.get("lat"));
        json.add("startLongitude", first.get("lon"));
        json.add("endLongitude", last.get("lon"));
        json.add("distance", trip.get("distance"));
        json.addProperty("duration", (end(trip) - start(trip)) / 60000);
        json.addProperty("startRecordId", trip.get("id").getAsLong() * 100);
        json.addProperty("endRecordId", trip.get("id").getAsLong() * 100 + route.size() - 1);
        return json;
    }

    /** The vehicle's control states, named by the request's assetId, or null. */
    private JsonObject control(JsonObject body) {
        List<JsonObject> found = vehicles("id", Collections.singleton(SessionRoutes.text(body, "assetId")));
        return found.isEmpty() ? null : found.get(0).getAsJsonObject("control");
    }

    /** The vehicles whose field (id or plate) is among the wanted values; all of them if wanted is null. */
    private List<JsonObject> vehicles(String field, Set<String> wanted) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement vehicle : server.data.getAsJsonArray("vehicles")) {
            if (wanted == null || wanted.contains(vehicle.getAsJsonObject().get(field).getAsString())) {
                found.add(vehicle.getAsJsonObject());
            }
        }
        return found;
    }

    /** The vehicle's trips that overlap from..to. */
    private List<JsonObject> trips(JsonObject vehicle, long from, long to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject trip : list(vehicle, "trips")) {
            if (start(trip) <= to && end(trip) >= from) {
                found.add(trip);
            }
        }
        return found;
    }

    /** The objects of the owner's array field; none if the owner (an unknown vehicle) is null. */
    private static List<JsonObject> list(JsonObject owner, String name) {
        List<JsonObject> items = new ArrayList<>();
        if (owner != null && owner.has(name)) {
            for (JsonElement item : owner.getAsJsonArray(name)) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    /** The values of a JSON array field as strings, or null if the field is absent. */
    private static Set<String> strings(JsonObject body, String name) {
        if (!body.has(name) || body.get(name).isJsonNull()) {
            return null;
        }
        Set<String> values = new HashSet<>();
        for (JsonElement value : body.getAsJsonArray(name)) {
            values.add(value.getAsString());
        }
        return values;
    }

    /** Epoch ms of an item with "minutesAgo". */
    private long time(JsonObject item) {
        return now - Math.round(item.get("minutesAgo").getAsDouble() * 60000);
    }

    private long start(JsonObject trip) {
        return time(trip.getAsJsonArray("route").get(0).getAsJsonObject());
    }

    private long end(JsonObject trip) {
        JsonArray route = trip.getAsJsonArray("route");
        return time(route.get(route.size() - 1).getAsJsonObject());
    }

    private static String address(JsonObject trip, int index) {
        JsonArray route = trip.getAsJsonArray("route");
        return route.get(index < 0 ? route.size() + index : index).getAsJsonObject().get("address").getAsString();
    }

    private static boolean within(long time, long from, long to) {
        return time >= from && time <= to;
    }

    /** Whether the local day of time (as a yyyyMMdd number) is within fromKey..toKey. */
    private static boolean onDays(long time, long fromKey, long toKey) {
        long key = Long.parseLong(DATE_KEY.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())));
        return key >= fromKey && key <= toKey;
    }

    /** "yyyy-MM-dd HH:mm:ss.0" or "yyyy-MM-dd" (a whole day: its start, or its end if end is set). */
    private static long reportDate(String text, boolean end) {
        LocalDateTime time = text.length() > 10 ? LocalDateTime.parse(text.substring(0, 19).replace(' ', 'T'))
                : end ? LocalDate.parse(text).atTime(23, 59, 59) : LocalDate.parse(text).atStartOfDay();
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String shown(long time) {
        return SHOWN.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
