/*
 * Stand-in for the league's records API (GET <endpoint>/records), which cannot be reached here.
 * It computes the overall batting and fielding tables of a venue from the per-match performances
 * in a data file, as the league's server does from its scorecards.
 */
package in.renroto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RecordsApiStandIn implements HttpHandler {

    private static final String[] COLUMNS = {"venue", "match", "player_id", "name", "runs", "balls",
            "out", "catches", "caught_behinds", "runouts_as", "runouts_un", "stumps"};

    private final Path dataFile;

    public RecordsApiStandIn(Path dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String venue = "venue_address".equals(query.get("filters")) ? query.get("values") : null;
        String record = query.get("record");
        String listName = "overall_batting_stats".equals(record) ? "batting_stats"
                : "overall_fielding_stats".equals(record) ? "fielding_stats" : "stats";

        // Per player at the venue, in the order they first appear.
        Map<String, Map<String, Integer>> totals = new LinkedHashMap<>();
        Map<String, Set<String>> matches = new HashMap<>();
        JsonObject playerMap = new JsonObject();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",");
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < COLUMNS.length; i++) {
                row.put(COLUMNS[i], cells[i]);
            }
            if (!row.get("venue").equals(venue) || "stats".equals(listName)) {
                continue;
            }
            String playerId = row.get("player_id");
            Map<String, Integer> sums = totals.computeIfAbsent(playerId, k -> new HashMap<>());
            for (int i = 4; i < COLUMNS.length; i++) {
                sums.merge(COLUMNS[i], Integer.parseInt(row.get(COLUMNS[i])), Integer::sum);
            }
            sums.merge("highest_score", Integer.parseInt(row.get("runs")), Math::max);
            matches.computeIfAbsent(playerId, k -> new HashSet<>()).add(row.get("match"));
            JsonObject player = new JsonObject();
            player.addProperty("name", row.get("name"));
            playerMap.add(playerId, player);
        }

        JsonArray stats = new JsonArray();
        for (Map.Entry<String, Map<String, Integer>> entry : totals.entrySet()) {
            Map<String, Integer> sums = entry.getValue();
            JsonObject stat = new JsonObject();
            stat.addProperty("player_id", entry.getKey());
            stat.addProperty("match", matches.get(entry.getKey()).size());
            if ("batting_stats".equals(listName)) {
                int runs = sums.get("runs");
                stat.addProperty("runs", runs);
                stat.addProperty("highest_score", sums.get("highest_score"));
                // Never out: the average is the runs scored.
                stat.addProperty("batting_average", round((double) runs / Math.max(1, sums.get("out"))));
                stat.addProperty("batting_strike_rate", round(sums.get("balls") == 0 ? 0 : runs * 100.0 / sums.get("balls")));
            } else {
                for (String key : new String[]{"catches", "caught_behinds", "runouts_as", "runouts_un", "stumps"}) {
                    stat.addProperty(key, sums.get(key));
                }
            }
            stats.add(stat);
        }
        JsonObject body = new JsonObject();
        body.add(listName, stats);
        body.add("player_map", playerMap);
        StandInServers.send(exchange, 200, body.toString());
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
