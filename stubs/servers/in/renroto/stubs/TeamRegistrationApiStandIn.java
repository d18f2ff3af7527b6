/*
 * Stand-in for the team registration API, which cannot be reached here. It keeps users, auth
 * tokens, teams and team players in memory and answers the calls of the library's AuthenticationApi,
 * UserApi, TeamApi and TeamPlayerApi with the JSON of TRUser and TRTeam.
 */
package in.renroto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeamRegistrationApiStandIn implements HttpHandler {

    private static final Pattern ITEM = Pattern.compile("/(users|teams)/(\\d+)(/teams|/players)?");
    private static final String[] USER_FIELDS = {"first_name", "last_name", "email_address", "phone_number"};
    private static final String[] TEAM_FIELDS = {"name", "manager_name", "contact_email", "contact_phone"};

    private final String prefix;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> teams = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> teamPlayers = new HashMap<>();
    private int nextId = 1;

    public TeamRegistrationApiStandIn(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        JsonElement body = null;
        if (!"GET".equals(method)) {
            body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        }

        if ("POST".equals(method) && "/register".equals(path)) {
            JsonObject user = body.getAsJsonObject();
            String email = text(user, "email_address");
            for (Map.Entry<Integer, JsonObject> entry : users.entrySet()) {
                if (passwords.containsKey(entry.getKey()) && email.equalsIgnoreCase(text(entry.getValue(), "email_address"))) {
                    StandInServers.send(exchange, 409, "{\"error\":\"e-mail address already registered\"}");
                    return;
                }
            }
            JsonObject created = saveUser(-1, user);
            passwords.put(created.get("id").getAsInt(), text(user, "password"));
            StandInServers.send(exchange, 201, created.toString());
            return;
        }
        if ("POST".equals(method) && "/login".equals(path)) {
            JsonObject login = body.getAsJsonObject();
            for (Map.Entry<Integer, JsonObject> entry : users.entrySet()) {
                String password = passwords.get(entry.getKey());
                if (password != null && password.equals(text(login, "password"))
                        && text(login, "email_address").equalsIgnoreCase(text(entry.getValue(), "email_address"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, entry.getKey());
                    JsonObject user = new JsonParser().parse(entry.getValue().toString()).getAsJsonObject();
                    user.addProperty("auth_token", token);
                    StandInServers.send(exchange, 200, user.toString());
                    return;
                }
            }
            StandInServers.send(exchange, 401, "{\"error\":\"wrong e-mail address or password\"}");
            return;
        }

        // Every other call needs "Authorization: Basic base64(<token>:)".
        String token = null;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            token = decoded.endsWith(":") ? decoded.substring(0, decoded.length() - 1) : null;
        }
        Integer caller = token == null ? null : tokens.get(token);
        if (caller == null) {
            StandInServers.send(exchange, 401, "{\"error\":\"not logged in\"}");
            return;
        }

        if ("POST".equals(method) && "/logout".equals(path)) {
            tokens.remove(token);
            StandInServers.send(exchange, 200, users.get(caller).toString());
        } else if ("/users".equals(path) && ("POST".equals(method) || "PUT".equals(method))) {
            JsonObject user = body.getAsJsonObject();
            int id = "PUT".equals(method) ? user.get("id").getAsInt() : -1;
            if (id != -1 && !users.containsKey(id)) {
                StandInServers.send(exchange, 404, "{\"error\":\"no such user\"}");
                return;
            }
            StandInServers.send(exchange, 200, saveUser(id, user).toString());
        } else if ("/teams".equals(path) && ("POST".equals(method) || "PUT".equals(method))) {
            JsonObject team = body.getAsJsonObject();
            int id = "PUT".equals(method) ? team.get("id").getAsInt() : nextId++;
            if (!teams.containsKey(id) && "PUT".equals(method)) {
                StandInServers.send(exchange, 404, "{\"error\":\"no such team\"}");
                return;
            }
            JsonObject saved = teams.computeIfAbsent(id, k -> new JsonObject());
            saved.addProperty("id", id);
            copy(team, saved, TEAM_FIELDS);
            if ("POST".equals(method)) {
                saved.addProperty("owner_id", caller);
            }
            StandInServers.send(exchange, 200, saved.toString());
        } else {
            Matcher matcher = ITEM.matcher(path);
            if (!matcher.matches()) {
                StandInServers.send(exchange, 404, "{\"error\":\"unknown call\"}");
                return;
            }
            int id = Integer.parseInt(matcher.group(2));
            String what = matcher.group(1) + (matcher.group(3) == null ? "" : matcher.group(3));
            JsonElement answer = null;
            if ("GET".equals(method) && "users".equals(what)) {
                answer = users.get(id);
            } else if ("GET".equals(method) && "teams".equals(what)) {
                answer = teams.get(id);
            } else if ("GET".equals(method) && "users/teams".equals(what) && users.containsKey(id)) {
                JsonArray owned = new JsonArray();
                for (JsonObject team : teams.values()) {
                    if (team.get("owner_id").getAsInt() == id) {
                        owned.add(team);
                    }
                }
                answer = owned;
            } else if ("teams/players".equals(what) && teams.containsKey(id)) {
                if ("POST".equals(method)) {
                    List<Integer> playerIds = new ArrayList<>();
                    for (JsonElement player : body.getAsJsonArray()) {
                        playerIds.add(player.getAsJsonObject().get("id").getAsInt());
                    }
                    teamPlayers.put(id, playerIds);
                }
                JsonArray players = new JsonArray();
                for (int playerId : teamPlayers.getOrDefault(id, new ArrayList<>())) {
                    if (users.containsKey(playerId)) {
                        players.add(users.get(playerId));
                    }
                }
                answer = players;
            }
            if (answer == null) {
                StandInServers.send(exchange, 404, "{\"error\":\"not found\"}");
            } else {
                StandInServers.send(exchange, 200, answer.toString());
            }
        }
    }

    /** Creates a user (id -1) or updates one, and returns the stored copy. */
    private JsonObject saveUser(int id, JsonObject from) {
        if (id == -1) {
            id = nextId++;
        }
        JsonObject saved = users.computeIfAbsent(id, k -> new JsonObject());
        saved.addProperty("id", id);
        copy(from, saved, USER_FIELDS);
        return saved;
    }

    private static void copy(JsonObject from, JsonObject to, String[] fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }
}
