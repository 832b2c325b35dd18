// Stand-in fleet server: asset groups, vehicles, their live info, event type texts and the app
// version check.
package fleetserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class FleetRoutes {

    private FleetRoutes() {
    }

    static void register(FleetServer server) {
        server.route("POST", "/rest/asset/group/list", true, request -> {
            JsonArray groups = new JsonArray();
            for (JsonElement group : server.data.getAsJsonArray("groups")) {
                JsonObject g = group.getAsJsonObject().deepCopy();
                if (!g.has("groupId")) {
                    g.add("groupId", g.get("id"));
                }
                groups.add(g);
            }
            return FleetServer.Response.json(groups);
        });

        // The vehicles of the given groups.
        server.route("POST", "/rest/asset/group/vehicles", true, request -> {
            JsonArray groupIds = request.json().getAsJsonArray();
            JsonArray vehicles = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("vehicles")) {
                JsonObject vehicle = element.getAsJsonObject();
                if (groupIds.contains(vehicle.get("groupId"))) {
                    JsonObject v = new JsonObject();
                    v.add("vehicleId", vehicle.get("id"));
                    v.add("groupId", vehicle.get("groupId"));
                    v.add("plate", vehicle.get("plate"));
                    v.add("displayName", vehicle.get("displayName"));
                    vehicles.add(v);
                }
            }
            return FleetServer.Response.json(vehicles);
        });

        // Live info of the vehicles with the given plates, each value as {"value": text}.
        server.route("POST", "/rest/asset/info", true, request -> {
            JsonArray answer = new JsonArray();
            for (JsonElement plate : request.json().getAsJsonArray()) {
                JsonObject vehicle = vehicle(server, plate.getAsString());
                if (vehicle == null) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.add("IDENTITY", FleetServer.value(plate.getAsString()));
                for (Map.Entry<String, JsonElement> field : infoValues(vehicle.getAsJsonObject("info")).entrySet()) {
                    info.add(field.getKey(), FleetServer.value(field.getValue().getAsString()));
                }
                answer.add(info);
            }
            return FleetServer.Response.json(answer);
        });

        server.route("GET", "/rest/event/type/localization", true,
                request -> FleetServer.Response.json(server.data.get("eventTypes")));

        server.route("GET", "/report/app/mobile/version", false, request -> {
            JsonObject answer = new JsonObject();
            answer.add("version", server.data.getAsJsonObject("versions").get(request.param("platform")));
            return FleetServer.Response.json(answer);
        });
    }

    static JsonObject vehicle(FleetServer server, String plate) {
        for (JsonElement element : server.data.getAsJsonArray("vehicles")) {
            if (element.getAsJsonObject().get("plate").getAsString().equals(plate)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The info fields as the app reads them; the time of the last connection is kept in the data
     * file as minutes before now.
     */
    static Map<String, JsonElement> infoValues(JsonObject info) {
        Map<String, JsonElement> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : info.entrySet()) {
            if (field.getKey().equals("lastSeenMinutesAgo")) {
                Date seen = new Date(System.currentTimeMillis() - field.getValue().getAsLong() * 60000L);
                values.put("LAST_CONNECTION_DATE", new com.google.gson.JsonPrimitive(
                        new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.US).format(seen)));
            } else {
                values.put(field.getKey(), field.getValue());
            }
        }
        return values;
    }
}
