/*
 * Shows one venue's fielding records as a table ranked by the sum of catches, run outs and stumps,
 * and builds a short text for sharing the top three. onCreateView wraps a TableLayout in a
 * ScrollView and calls fetchAndDisplayData. That method uses the JSON cached in SharedPreferences
 * when present; otherwise it requests the records from the API, caches the reply and passes it to
 * displayData. displayData turns each stats entry into a FieldingStat, sorts the list, keeps it in
 * mStats for getShareData, and adds one row per player built by getTableRow. refreshData clears
 * the cache first, so that load goes to the network.
 */
package in.renroto.leaguesiteapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import in.renroto.leaguesiteapp.MainActivity;
import in.renroto.leaguesiteapp.R;
import in.renroto.leaguesiteapp.api.RestClient;
import in.renroto.leaguesiteapp.interfaces.GroundRecordFragmentBehaviour;
import in.renroto.leaguesiteapp.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class GroundFieldingRecordsFragment extends Fragment implements GroundRecordFragmentBehaviour {
    /**
     * Limits how many data rows the table shows below the heading; the sorted list kept in mStats
     * is not cut to this size, though getShareData reads only its first three.
     */
    private static final int MAX_RECORDS = 50;

    /**
     * Child positions of the cells in a row. They must match the order in which getTableRow adds
     * its five TextViews, because displayData finds each cell by these indexes.
     */
    private static final int ROW_INDEX_SERIAL = 0;
    private static final int ROW_INDEX_PLAYER_NAME = 1;
    private static final int ROW_INDEX_CATCHES = 2;
    private static final int ROW_INDEX_THROWS_FOR_RUNOUT = 3;
    private static final int ROW_INDEX_STUMPS = 4;

    /**
     * Shared by every narrow cell of every row. A width of 0 with a weight makes the row split its
     * width by weight: the five cells weigh 1+3+1+1+1 = 7, so the name column gets 3/7 and each
     * other column 1/7. MATCH_PARENT height stretches these cells and their backgrounds to the
     * row's height.
     */
    private static final TableRow.LayoutParams LAYOUT_PARAM_WEIGHT_ONE = new TableRow.LayoutParams(0,
            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    /**
     * Used only for the player-name cell, which gets three times the width of any other column.
     */
    private static final TableRow.LayoutParams LAYOUT_PARAM_WEIGHT_THREE = new TableRow.LayoutParams(0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);

    /**
     * Rebuilt on every load; after fetchAndDisplayData clears it, the heading row is always its
     * first child.
     */
    private TableLayout mTableLayout;
    /**
     * Sorted stats from the last parse that found a non-empty stats array; null until then, which
     * getShareData treats like an empty list.
     */
    private List<FieldingStat> mStats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setFadingEdgeLength(0);

        mTableLayout = new TableLayout(getActivity());
        mTableLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(mTableLayout);
        // Passing true lets a reply cached by an earlier load be shown with no network call.
        fetchAndDisplayData(getActivity(), true);
        return scrollView;
    }

    private void fetchAndDisplayData(Context context, boolean useLocal) {
        // Old rows are removed and the heading re-added first, so a reload never stacks a second
        // table under the first.
        mTableLayout.removeAllViews();
        mTableLayout.addView(getTableRow(context, true));

        final SharedPreferences sp = context.getSharedPreferences(Constants.PREF_FILE_GROUND_RECORDS, Context.MODE_PRIVATE);
        String fieldingRecordsString = null;
        if(useLocal) {
            fieldingRecordsString = sp.getString(Constants.PREF_KEY_FIELDING_RECORDS, null);
        } else {
            // On refresh the cached reply is cleared before fetching. If the request then fails,
            // nothing has been cached, and the next onCreateView also goes to the network.
            sp.edit().putString(Constants.PREF_KEY_FIELDING_RECORDS, null).commit();
        }
        if(fieldingRecordsString == null) {
            // The venue filter value comes from a string resource, so the request is always for
            // that one configured venue.
            String venueAddressValue = context.getString(R.string.ground_records_venue_address_value);
            // The dialog is dismissed first thing in both callbacks, so every finished request
            // closes it whether it succeeds or fails.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getString(R.string.ground_records_progress_dialog_message));
            dialog.show();
            RestClient.getRecordsApi().getRecords(Constants.PARAM_RECORD_FIELDING,
                                                    Constants.PARAM_FILTERS_VENUE_ADDRESS,
                                                    venueAddressValue,
                                                    new Callback<Response>() {
                @Override
                public void success(Response response, Response rawResponse) {
                    dialog.dismiss();
                    // The body is read as raw bytes and decoded with the platform's default
                    // charset.
                    String responseString = new String(((TypedByteArray)response.getBody()).getBytes());
                    Log.d(Constants.TAG, "GroundFieldingRecordsFragment: getRecords: success: " + responseString);
                    // The raw reply is cached before parsing, so the next load with useLocal true
                    // skips the request.
                    sp.edit().putString(Constants.PREF_KEY_FIELDING_RECORDS, responseString).commit();
                    displayData(context, responseString);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    dialog.dismiss();
                    // A page the user has left has no activity, and shows nothing.
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).showStatsFetchFailDialog();
                    }
                    Log.d(Constants.TAG, "GroundFieldingRecordsFragment: getRecords: failure: " + retrofitError);
                }
            });
        } else {
            //found data in local storage, use it...
            displayData(context, fieldingRecordsString);
        }
    }

    /**
     * Parses the reply, builds one FieldingStat per usable entry and appends up to MAX_RECORDS
     * rows beneath the heading that fetchAndDisplayData already added. If the string is not valid
     * JSON, or holds no fielding stats entries, the table keeps only its heading.
     */
    private void displayData(Context context, String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(Constants.TAG, "GroundFieldingRecordsFragment: fetchAndDisplayData: data from prefs file could not be parsed to json", e);
            return;
        }
        List<FieldingStat> statsList = new ArrayList<>();

        //fielding_stats contains fielding data per player
        JSONArray fieldingStatsArray = jsonObject.optJSONArray(Constants.JSON_KEY_FIELDING_STATS);
        //player_map maps player ids to player details
        JSONObject playerMapObject = jsonObject.optJSONObject(Constants.JSON_KEY_PLAYER_MAP);

        //if we have fielding stats available, add them to the table.
        if (fieldingStatsArray != null && fieldingStatsArray.length() > 0) {
            JSONObject thisStatsObject;
            JSONObject thisPlayerObj;
            FieldingStat newStat;
            int i;
            for (i = 0; i < fieldingStatsArray.length(); i++) {
                try {
                    thisStatsObject = fieldingStatsArray.getJSONObject(i);
                    // getString throws JSONException when player_id is missing. The catch at the
                    // end of the loop logs it and skips only that entry, and the loop goes on to
                    // the next index.
                    String thisPlayerId = thisStatsObject.getString(Constants.JSON_KEY_PLAYER_ID);
                    // Stats whose player_id has no entry in player_map, or with no player_map at
                    // all, are left out of the table.
                    thisPlayerObj = playerMapObject == null ? null : playerMapObject.optJSONObject(thisPlayerId);
                    if(thisPlayerObj == null) {
                        Log.e(Constants.TAG, "GroundFieldingRecordsFragment: displayData: player object not found in map, for player_id: " + thisPlayerId + ", continue...");
                        continue;
                    }
                    newStat = new FieldingStat();
                    // A player entry without a name is shown as "-".
                    newStat.setPlayerName(thisPlayerObj.optString(Constants.JSON_KEY_NAME, "-"));

                    //combine catches and caught_behinds, and set it as no. of catches on record
                    try {
                        // Counts are read as strings, with "0" for a missing key. If either part
                        // is not an integer, the whole sum becomes 0: catches "3" with
                        // caught_behinds "x" gives 0, not 3.
                        int catches = Integer.parseInt(thisStatsObject.optString(Constants.JSON_KEY_CATCHES, "0"));
                        catches+=Integer.parseInt(thisStatsObject.optString(Constants.JSON_KEY_CAUGHT_BEHINDS, "0"));
                        newStat.setCatches(catches);
                    } catch (NumberFormatException e) {
                        //set to 0 if the data is invalid
                        newStat.setCatches(0);
                    }

                    //combine runouts_as and runouts_un, and set it as no. of throws for run outs on record
                    try {
                        // Same rule as for catches: runouts_as "2" plus runouts_un "1" gives 3,
                        // and a non-integer in either field gives 0.
                        int throwsForRO = Integer.parseInt(thisStatsObject.optString(Constants.JSON_KEY_RUNOUTS_AS, "0"));
                        throwsForRO+=Integer.parseInt(thisStatsObject.optString(Constants.JSON_KEY_RUNOUTS_UN, "0"));
                        newStat.setThrowsForRO(throwsForRO);
                    } catch (NumberFormatException e) {
                        //set to 0 if the data is invalid
                        newStat.setThrowsForRO(0);
                    }

                    try {
                        // Stumps come from a single field; a missing key reads as 0, and a
                        // non-integer value also gives 0.
                        int stumps = Integer.parseInt(thisStatsObject.optString(Constants.JSON_KEY_STUMPS, "0"));
                        newStat.setStumps(stumps);
                    } catch (NumberFormatException e) {
                        //set to 0 if the data is invalid
                        newStat.setStumps(0);
                    }

                    statsList.add(newStat);
                } catch (JSONException e) {
                    Log.e(Constants.TAG, "GroundFieldingRecordsFragment: displayData: batting stats row could not be parsed, index: " + i, e);
                }
            }

            // Orders players by the total of catches, throws for run outs and stumps, largest
            // first. With an lhs total of 5 and an rhs total of 7, compare returns 7 - 5 = 2,
            // which is positive, so the player with 7 comes first. Collections.sort is stable, so
            // players with equal totals keep their order from the stats array.
            Comparator<FieldingStat> comparator = new Comparator<FieldingStat>() {
                @Override
                public int compare(FieldingStat lhs, FieldingStat rhs) {
                    return (rhs.getCatches() + rhs.getThrowsForRO() + rhs.getStumps()) - (lhs.getCatches() + lhs.getThrowsForRO() + lhs.getStumps());
                }
            };

            //sort the list in descending order of total catches, run outs and stumps, according to comparator above
            Collections.sort(statsList, comparator);

            // Stored after sorting, so getShareData reports the same leaders as the table's first
            // rows.
            mStats = statsList;

            //do the actual display, showing only part of total items
            FieldingStat thisStat;
            TableRow thisTableRow;
            // The serial number is the list position plus one, so rows run from 1 up to
            // MAX_RECORDS; players past that limit are kept only in mStats.
            for(i=0; i<MAX_RECORDS && i<statsList.size(); i++) {
                thisStat = statsList.get(i);
                // Data rows come back with empty cells, which the lines below fill through the
                // ROW_INDEX positions.
                thisTableRow = getTableRow(context, false);
                ((TextView) thisTableRow.getChildAt(ROW_INDEX_SERIAL)).setText("" + (i + 1)); //serial no.
                ((TextView) thisTableRow.getChildAt(ROW_INDEX_PLAYER_NAME)).setText(thisStat.getPlayerName()); //player name
                ((TextView) thisTableRow.getChildAt(ROW_INDEX_CATCHES)).setText("" + thisStat.getCatches()); //player catches
                ((TextView) thisTableRow.getChildAt(ROW_INDEX_THROWS_FOR_RUNOUT)).setText("" + thisStat.getThrowsForRO()); //player run outs
                ((TextView) thisTableRow.getChildAt(ROW_INDEX_STUMPS)).setText("" + thisStat.getStumps()); //player no. of stumps
                mTableLayout.addView(thisTableRow);
            }
        }
    }

    /**
     * Builds one five-cell row in ROW_INDEX order: serial, name, catches, run outs, stumps. In the
     * heading row each cell gets its title and the header style. In a data row the cells are left
     * empty with the normal style, and the caller sets their text.
     */
    private TableRow getTableRow(Context context, boolean forHeadingRow) {
        TableRow row = new TableRow(context);
        TextView col = new TextView(context);

        //set margins for cells inside table
        LAYOUT_PARAM_WEIGHT_ONE.setMargins((int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border),
                (int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border),
                (int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border),
                (int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border));
        // Both params objects are static and shared by all cells, so these margins apply to every
        // cell using them; the same dimension is used on all four sides.
        LAYOUT_PARAM_WEIGHT_THREE.setMargins((int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border),
                (int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border),
                (int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border),
                (int)context.getResources().getDimension(R.dimen.ground_record_view_margin_for_border));

        // The row background shows through the cell margins set above, drawing the lines between
        // cells.
        row.setBackgroundResource(R.color.ground_record_divider_color); //represents color of the boundary between columns of two rows

        col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
        // The serial and name cells use the header background in every row; only the three count
        // columns change colour in data rows.
        col.setBackgroundResource(R.color.ground_record_header_bg_color);
        if(forHeadingRow) {
            col.setText(R.string.record_heading_serial_no);
            col.setTextAppearance(context, R.style.GroundRecordsHeader);
        } else {
            col.setTextAppearance(context, R.style.GroundRecordsNormal);
        }
        col.setGravity(Gravity.CENTER);
        row.addView(col);

        col = new TextView(context);
        col.setLayoutParams(LAYOUT_PARAM_WEIGHT_THREE);
        col.setBackgroundResource(R.color.ground_record_header_bg_color);
        if(forHeadingRow) {
            col.setText(R.string.record_heading_player_name);
            col.setTextAppearance(context, R.style.GroundRecordsHeader);
        } else {
            col.setTextAppearance(context, R.style.GroundRecordsNormal);
        }
        // Only the name cell gets padding, which keeps long names away from the cell edges.
        col.setPadding((int)context.getResources().getDimension(R.dimen.ground_record_text_padding_for_name),
                (int)context.getResources().getDimension(R.dimen.ground_record_text_padding_for_name),
                (int)context.getResources().getDimension(R.dimen.ground_record_text_padding_for_name),
                (int)context.getResources().getDimension(R.dimen.ground_record_text_padding_for_name));
        col.setGravity(Gravity.CENTER);
        row.addView(col);

        col = new TextView(context);
        col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
        if(forHeadingRow) {
            col.setBackgroundResource(R.color.ground_record_header_bg_color);
            col.setText(R.string.record_heading_player_catches);
            col.setTextAppearance(context, R.style.GroundRecordsHeader);
        } else {
            // In data rows the count columns alternate colours: catches and stumps use the
            // first-column colour and run outs the second.
            col.setBackgroundResource(R.color.ground_record_first_column_bg_color);
            col.setTextAppearance(context, R.style.GroundRecordsNormal);
        }
        col.setGravity(Gravity.CENTER);
        row.addView(col);

        col = new TextView(context);
        col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
        if(forHeadingRow) {
            col.setBackgroundResource(R.color.ground_record_header_bg_color);
            col.setText(R.string.record_heading_player_runouts);
            col.setTextAppearance(context, R.style.GroundRecordsHeader);
        } else {
            col.setBackgroundResource(R.color.ground_record_second_column_bg_color);
            col.setTextAppearance(context, R.style.GroundRecordsNormal);
        }
        col.setGravity(Gravity.CENTER);
        row.addView(col);

        col = new TextView(context);
        col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
        if(forHeadingRow) {
            col.setBackgroundResource(R.color.ground_record_header_bg_color);
            col.setText(R.string.record_heading_player_stumps);
            col.setTextAppearance(context, R.style.GroundRecordsHeader);
        } else {
            col.setBackgroundResource(R.color.ground_record_first_column_bg_color);
            col.setTextAppearance(context, R.style.GroundRecordsNormal);
        }
        col.setGravity(Gravity.CENTER);
        row.addView(col);
        return row;
    }

    /**
     * Builds plain share text. With no stats it is an invitation naming the app, followed by the
     * store link. Otherwise it lists at most three leaders in the form "#1 Name(4 C, 2 RO, 0 St)
     * ", then " - " and the link. That branch reads the link through the fragment's own getString,
     * which needs the fragment attached to an activity.
     */
    @Override
    public String getShareData(Context context) {
        StringBuilder sb = new StringBuilder();
        if(mStats == null || mStats.size() == 0) {
            sb.append("Check out ");
            sb.append(context.getString(R.string.app_name));
            sb.append(" Fielding Records, download app from Playstore now: ");
            sb.append(context.getString(R.string.playstore_link));
        } else {
            sb.append(context.getString(R.string.app_name));
            sb.append(" Fielding Records: ");
            FieldingStat thisStat;
            int i;
            for(i=0; i<mStats.size()&&i<3; i++) {
                thisStat = mStats.get(i);
                sb.append("#");
                sb.append(i+1);
                sb.append(" ");
                sb.append(thisStat.getPlayerName());
                sb.append("(");
                sb.append(thisStat.getCatches());
                sb.append(" C, ");
                sb.append(thisStat.getThrowsForRO());
                sb.append(" RO, ");
                sb.append(thisStat.getStumps());
                sb.append(" St) ");
            }
            sb.append(" - ");
            sb.append(getString(R.string.playstore_link));
        }
        return sb.toString();
    }

    @Override
    public void refreshData(Context context) {
        // Passing false clears the cache, so the table is rebuilt from a fresh request.
        fetchAndDisplayData(context, false);
    }

    /**
     * Per-player totals after merging in displayData: catches include caught behinds, and
     * throwsForRO includes both run-out fields.
     */
    private class FieldingStat {
        private String playerName;
        private int catches;
        private int throwsForRO;
        private int stumps;

        public FieldingStat() {

        }

        public String getPlayerName() {
            return playerName;
        }

        public void setPlayerName(String playerName) {
            this.playerName = playerName;
        }

        public int getCatches() {
            return catches;
        }

        public void setCatches(int catches) {
            this.catches = catches;
        }

        public int getThrowsForRO() {
            return throwsForRO;
        }

        public void setThrowsForRO(int throwsForRO) {
            this.throwsForRO = throwsForRO;
        }

        public int getStumps() {
            return stumps;
        }

        public void setStumps(int stumps) {
            this.stumps = stumps;
        }
    }
}
