// Stand-in fleet server: sign-in, account sessions, logout and push-token endpoints.
package fleetserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SessionRoutes {

    private SessionRoutes() {
    }

    static void register(FleetServer server) {
        // Opet sign-in by user name and password; after repeated wrong passwords the user must
        // send a reCAPTCHA token, until a sign-in with one succeeds.
        server.route("POST", "/rest/opet/session", false, request -> {
            JsonObject body = request.json().getAsJsonObject();
            String username = text(body, "username");
            String password = text(body, "password");
            String captcha = text(body, "reCaptchaValue");
            JsonObject user = server.user(username);
            JsonObject answer = new JsonObject();
            if (server.isCaptchaRequired(username) && captcha.isEmpty()) {
                return FleetServer.Response.json(error(answer, "OPET_LOGIN_FAILED_NEEDS_CAPTCHA"));
            }
            if (user == null || password.isEmpty() || !password.equals(user.get("password").getAsString())) {
                if (user != null) {
                    server.countFailure(username);
                }
                return FleetServer.Response.json(error(answer, server.isCaptchaRequired(username)
                        ? "OPET_LOGIN_FAILED_NEEDS_CAPTCHA" : "OPET_LOGIN_FAILED"));
            }
            server.clearFailures(username);
            answer.addProperty("UserInfo$sessionId", server.openSession(user));
            answer.addProperty("UserInfo$accountId", user.get("accountId").getAsString());
            answer.addProperty("UserInfo$cn", user.get("cn").getAsString());
            answer.add("UserInfo$userTypeList", user.get("userTypes"));
            answer.addProperty("UserInfo$uid", user.get("uid").getAsString());
            return FleetServer.Response.json(answer);
        });

        // The accounts a user name and password may sign in to.
        server.route("POST", "/rest/user/verify/list", false, request -> {
            JsonObject body = request.json().getAsJsonObject();
            JsonObject user = server.user(text(body, "accountInfo"));
            JsonObject answer = new JsonObject();
            if (user != null && passwordMatches(user, text(body, "password"))) {
                answer.add("accountInfo", user.get("accounts"));
            }
            return FleetServer.Response.json(answer);
        });

        // A session for one account; the password comes Base64 encoded.
        server.route("POST", "/rest/user/session", false, request -> {
            JsonObject body = request.json().getAsJsonObject();
            String account = text(body, "accountInfo");
            JsonObject answer = new JsonObject();
            for (JsonElement element : server.data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (contains(user.getAsJsonArray("accounts"), account) && passwordMatches(user, text(body, "password"))) {
                    answer.addProperty("sessionId", server.openSession(user));
                    answer.add("userTypes", user.get("userTypes"));
                    answer.addProperty("assetKey", user.has("assetKey") ? user.get("assetKey").getAsString() : null);
                    answer.addProperty("customerCode", user.get("customerCode").getAsString());
                }
            }
            return FleetServer.Response.json(answer);
        });

        server.route("DELETE", "/rest/user/session", true, request -> {
            server.closeSession(request.session);
            return FleetServer.Response.json(new JsonObject());
        });

        // The device's push token, stored under the session's user.
        server.route("POST", "/rest/user/token", true, request -> {
            JsonObject body = request.json().getAsJsonObject();
            JsonObject user = server.sessionUser(request.session);
            synchronized (server.pushTokens) {
                server.pushTokens.put(user.get("username").getAsString(), body);
            }
            return FleetServer.Response.json(new JsonObject());
        });
    }

    private static boolean passwordMatches(JsonObject user, String encoded) {
        try {
            return !encoded.isEmpty() && FleetServer.decodeBase64(encoded).equals(user.get("password").getAsString());
        } catch (IllegalArgumentException notBase64) {
            return false;
        }
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject error(JsonObject answer, String message) {
        answer.addProperty("error", "true");
        answer.addProperty("message", message);
        return answer;
    }

    static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
