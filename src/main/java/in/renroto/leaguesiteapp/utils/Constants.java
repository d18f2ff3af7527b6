/*
 * Shared string keys and addresses for the league app: the log tag, preference and bundle keys,
 * embed page addresses, API hosts, request parameter values and the JSON field names of player
 * statistics. Values here must match the server's payloads and previously saved preferences, so
 * changing one stops existing data from being read.
 */
package in.renroto.leaguesiteapp.utils;

public class Constants {

    public static final String TAG = "LeagueApp";

    /**
     * Stores a list position rather than an identifier of the league.
     */
    public static final String PREFS_KEY_SELECTED_LEAGUE = "selectedLeaguePosition";

    public static final String DATA_KEY_URL = "url";
    public static final String DATA_KEY_LAYOUT_RES_ID = "layoutResId";
    public static final String DATA_KEY_FRAGMENT_IDENTIFICATION = "fragmentIdentification";
    public static final String DATA_KEY_WEB_VIEW_FROM = "webViewFrom";

    public static final String URL_SCHEDULE = "http://league-host.example/index.php/embed/tournaments/schedule";
    public static final String URL_TEAMS = "http://league-host.example/index.php/embed/tournaments/standings";
    public static final String URL_RECORDS = "http://league-host.example/index.php/embed/tournaments/records";
    public static final String URL_PLAYSTORE = "https://play.google.com/store/apps/details?id=com.example.scorekeeper";

    /**
     * Hosts for production, test and local servers, with API_END_POINT appended to whichever host
     * is used. RestClient in the registration library reads its host and endpoint from string
     * resources, not from these constants.
     */
    public static final String API_HOST_PRODUCTION = "http://league-host.example";
    public static final String API_HOST_TEST = "http://test-host.example/league";
    public static final String API_HOST_LOCAL = "http://203.0.113.34/league";
    public static final String API_END_POINT = "/index.php/api";

    /**
     * Parameter values naming the overall batting, bowling and fielding record sets, plus the
     * venue filter parameter name.
     */
    public static final String PARAM_RECORD_BATTING = "overall_batting_stats";
    public static final String PARAM_RECORD_BOWLING = "overall_bowling_stats";
    public static final String PARAM_RECORD_FIELDING = "overall_fielding_stats";
    public static final String PARAM_FILTERS_VENUE_ADDRESS = "venue_address";

    /**
     * Field names in the statistics JSON. Lookups are by exact string, so each must match the
     * server's key.
     */
    public static final String JSON_KEY_MATCH = "match";
    public static final String JSON_KEY_PLAYER_ID = "player_id";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_OVERS = "overs";
    public static final String JSON_KEY_MAIDENS = "maidens";
    public static final String JSON_KEY_RUNS = "runs";
    public static final String JSON_KEY_WICKETS = "wickets";
    public static final String JSON_KEY_CAUGHT_BEHINDS = "caught_behinds";
    public static final String JSON_KEY_STUMPS = "stumps";

    public static final String JSON_KEY_PLAYER_MAP = "player_map";
    public static final String JSON_KEY_BATTING_STATS = "batting_stats";
    public static final String JSON_KEY_BOWLING_STATS = "bowling_stats";
    public static final String JSON_KEY_FIELDING_STATS = "fielding_stats";
    public static final String JSON_KEY_RUNS_CONCEDED = "runs_conceded";
    public static final String JSON_KEY_BATTING_AVERAGE = "batting_average";
    public static final String JSON_KEY_BOWLING_AVERAGE = "bowling_average";
    public static final String JSON_KEY_BOWLING_ECONOMY = "bowling_economy";
    public static final String JSON_KEY_BATTING_STRIKE_RATE = "batting_strike_rate";
    public static final String JSON_KEY_BOWLING_STRIKE_RATE = "bowling_strike_rate";
    public static final String JSON_KEY_CATCHES = "catches";
    public static final String JSON_KEY_RUNOUTS_UN = "runouts_un";
    public static final String JSON_KEY_RUNOUTS_AS = "runouts_as";
    public static final String JSON_KEY_HIGHEST_SCORE = "highest_score";

    /**
     * Name of the SharedPreferences file for ground records, and the keys inside it for the
     * selected venue and for each record type.
     */
    public static final String PREF_FILE_GROUND_RECORDS = "ground_records";
    public static final String PREF_KEY_GROUND_RECORDS_VENUE_ADDRESS = "ground_records_venue_address";
    public static final String PREF_KEY_BATTING_RECORDS = "batting_records";
    public static final String PREF_KEY_BOWLING_RECORDS = "bowling_records";
    public static final String PREF_KEY_FIELDING_RECORDS = "fielding_records";

}
