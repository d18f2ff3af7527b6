/*
 * Shows batting records for one ground as a scrollable table of up to 50 players, ranked by runs
 * and then by matches. onCreateView builds a ScrollView around a TableLayout and calls
 * fetchAndDisplayData, which uses the JSON cached in SharedPreferences if there is any, and
 * otherwise requests it from RestClient behind a progress dialog and caches the reply. displayData
 * parses that JSON, sorts the players, keeps the sorted list in mStats and adds one row per
 * player. refreshData clears the cache and fetches again, and getShareData turns the top three
 * entries of mStats into share text.
 */
package in.renroto.leaguesiteapp.fragments;

import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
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

import java.text.DecimalFormat;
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

/**
 * Serves as one page of the ground records screen through GroundRecordFragmentBehaviour, which
 * supplies the share text and the refresh action.
 */
public class GroundBattingRecordsFragment extends Fragment implements GroundRecordFragmentBehaviour {

	/**
	 * Sorted list from the last parse that found stats; getShareData reads it, and it stays null
	 * until such a parse has run.
	 */
	private List<BattingStat> mStats;
	/**
	 * Created in onCreateView and filled by fetchAndDisplayData and displayData, so those must run
	 * after the view exists.
	 */
	private TableLayout mTableLayout;

	/**
	 * Caps the rows drawn in the table; mStats still holds every parsed player.
	 */
	private static final int MAX_RECORDS = 50;
	/**
	 * These indexes must match the order in which getTableRow adds its seven TextViews, because
	 * displayData finds each cell by child position.
	 */
	private static final int ROW_INDEX_SERIAL = 0;
	private static final int ROW_INDEX_PLAYER_NAME = 1;
	private static final int ROW_INDEX_MATCHES = 2;
	private static final int ROW_INDEX_RUNS = 3;
	private static final int ROW_INDEX_HIGHEST_SCORE = 4;
	private static final int ROW_INDEX_AVERAGE = 5;
	private static final int ROW_INDEX_STRIKE_RATE = 6;

	/**
	 * Width 0 with a weight splits the row by weight: six cells of weight 1 and the name cell of
	 * weight 3 make 9, so the name column gets 3/9 of the width.
	 */
	private static final TableRow.LayoutParams LAYOUT_PARAM_WEIGHT_ONE = new TableRow.LayoutParams(
			0, LayoutParams.MATCH_PARENT, 1);
	private static final TableRow.LayoutParams LAYOUT_PARAM_WEIGHT_THREE = new TableRow.LayoutParams(
			0, LayoutParams.WRAP_CONTENT, 3);

	/**
	 * Used for both the average and the strike rate, with at most one decimal digit: 34.56 shows
	 * as "34.6" and 50.0 as "50".
	 */
	private static final DecimalFormat STRIKE_RATE_FORMAT = new DecimalFormat(
			"###.#");

	/**
	 * Builds the views in code, not from a layout file, and starts loading at once with the cache
	 * allowed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView
				.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);

		mTableLayout = new TableLayout(getActivity());
		mTableLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(mTableLayout);
		// Runs on every view creation, so going back to this page reads the cached JSON and makes
		// no network call.
		fetchAndDisplayData(getActivity(), true);
		return scrollView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * useLocal true reads the cached JSON first; false deletes it so the data is always fetched
	 * again.
	 */
	private void fetchAndDisplayData(final Context context, boolean useLocal) {
		// Clearing first keeps a refresh from stacking a second set of rows; the header goes in
		// before any data, so it stays even when loading fails.
		mTableLayout.removeAllViews();
		mTableLayout.addView(getTableRow(context, true));

		final SharedPreferences sp = context.getSharedPreferences(
				Constants.PREF_FILE_GROUND_RECORDS, Context.MODE_PRIVATE);
		String battingRecordsString = null;

		if (useLocal) {
			battingRecordsString = sp.getString(Constants.PREF_KEY_BATTING_RECORDS, null);
		} else {
			// Writing null empties the cache, so if this fetch fails the next view creation also
			// goes to the network instead of showing old data.
			sp.edit().putString(Constants.PREF_KEY_BATTING_RECORDS, null).commit();
		}

		// Covers both a forced refresh and a first run where nothing is cached yet.
		if (battingRecordsString == null) {

			String venueAddressValue = context
					.getString(R.string.ground_records_venue_address_value);

			// Indeterminate because the request reports no progress; both callbacks dismiss it.
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setMessage(getString(R.string.ground_records_progress_dialog_message));
			dialog.show();
			// Asks for batting records filtered by the venue address held in a string resource,
			// and the reply comes back through the Callback.
			RestClient
					.getRecordsApi()
					.getRecords(Constants.PARAM_RECORD_BATTING, Constants.PARAM_FILTERS_VENUE_ADDRESS,
							venueAddressValue, new Callback<Response>() {
								@Override
								public void success(Response response,
										Response rawResponse) {
									dialog.dismiss();
									// Reads the raw body bytes and decodes them with the platform
									// default charset.
									String responseString = new String(
											((TypedByteArray) response
													.getBody()).getBytes());

									Log.d(Constants.TAG,
											"GroundBattingRecordsFragment: getRecords: success: "
													+ responseString);

									// save values in prefs file
									sp.edit()
											.putString(Constants.PREF_KEY_BATTING_RECORDS,
													responseString).commit();

									// display data
									displayData(context, responseString);
								}

								@Override
								public void failure(RetrofitError retrofitError) {
									// The dialog is dismissed on both paths before anything else,
									// so it never stays on screen. The cast expects the host
									// activity to be MainActivity; a page the user has left has
									// none, and shows nothing.
									dialog.dismiss();
									if (getActivity() != null) {
										((MainActivity) getActivity())
												.showStatsFetchFailDialog();
									}
									Log.d(Constants.TAG,
											"GroundBattingRecordsFragment: getRecords: failure: "
													+ retrofitError);
								}
							});
		} else {
			// A cached string skips the network and the dialog entirely.
			displayData(context, battingRecordsString);
		}
	}

	/**
	 * Unparseable JSON is logged and the method returns, so only the header row is left. The rows
	 * are built in four steps: parse, sort, keep as mStats, then draw.
	 */
	private void displayData(Context context, String battingRecordsString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(battingRecordsString);
		} catch (JSONException e) {
			Log.e(Constants.TAG,
					"GroundBattingRecordsFragment: fetchAndDisplayData: data from prefs file could not be parsed to json",
					e);
			return;
		}

		List<BattingStat> statsList = new ArrayList<GroundBattingRecordsFragment.BattingStat>();
		// optJSONArray and optJSONObject return null for a missing key, and the checks below
		// handle that instead of throwing.
		JSONArray battingStatsArray = jsonObject.optJSONArray(Constants.JSON_KEY_BATTING_STATS);
		JSONObject playerMapObject = jsonObject.optJSONObject(Constants.JSON_KEY_PLAYER_MAP);

		JSONObject thisStatsObject, thisPlayerObj;
		String thisPlayerId;

		// With no stats array or an empty one, no rows are added and mStats is left as it was.
		if (battingStatsArray != null && battingStatsArray.length() > 0) {
			for (int i = 0; i < battingStatsArray.length(); i++) {
				// retrieve batting stats of one player
				try {
					thisStatsObject = battingStatsArray.getJSONObject(i);
					// getString throws if player_id is missing; the catch below logs the index and
					// drops only that entry.
					thisPlayerId = thisStatsObject.getString(Constants.JSON_KEY_PLAYER_ID);

					// A player_id with no entry in player_map, or no player_map at all, is
					// skipped, so that player gets no row.
					thisPlayerObj = playerMapObject == null ? null : playerMapObject.optJSONObject(thisPlayerId);
					if (thisPlayerObj == null) {
						Log.e(Constants.TAG,
								"GroundBattingRecordsFragment: displayData: player object not found in map, for player_id: "
										+ thisPlayerId + ", continue...");
						continue;
					}
					BattingStat newStat = new BattingStat();

					// A player entry with no name still gets a row, showing "-".
					String thisPlayerName = thisPlayerObj.optString(Constants.JSON_KEY_NAME, "-");
					newStat.setPlayerName(thisPlayerName);

					// Each number is read as a string and parsed, with "0" when the key is absent;
					// text that does not parse, such as "abc", also becomes 0, so one bad field
					// never drops the player.
					try {
						String thisMatchString = thisStatsObject.optString(
								Constants.JSON_KEY_MATCH, "0");
						int thisMatches = Integer.parseInt(thisMatchString);
						newStat.setMatches(thisMatches);
					} catch (NumberFormatException e) {
						newStat.setMatches(0);
					}

					try {
						String thisRunsString = thisStatsObject.optString(
								Constants.JSON_KEY_RUNS, "0");
						int thisRuns = Integer.parseInt(thisRunsString);
						newStat.setRuns(thisRuns);
					} catch (NumberFormatException e) {
						newStat.setRuns(0);
					}

					try {
						String thisHsString = thisStatsObject.optString(
								Constants.JSON_KEY_HIGHEST_SCORE, "0");
						int thisHs = Integer.parseInt(thisHsString);
						newStat.setHighestScore(thisHs);
					} catch (NumberFormatException e) {
						newStat.setHighestScore(0);
					}

					// Average and strike rate are parsed as doubles, so "45.5" keeps its fraction;
					// a bad value falls back to 0.0.
					try {
						String thisAvgString = thisStatsObject.optString(
								Constants.JSON_KEY_BATTING_AVERAGE, "0");
						double thisAvg = Double.parseDouble(thisAvgString);
						newStat.setAverage(thisAvg);
					} catch (NumberFormatException e) {
						newStat.setAverage(0.0d);
					}

					try {
						String thisStrkeRateString = thisStatsObject.optString(
								Constants.JSON_KEY_BATTING_STRIKE_RATE, "0");
						double thisStrkeRate = Double
								.parseDouble(thisStrkeRateString);
						newStat.setStrikeRate(thisStrkeRate);
					} catch (NumberFormatException e) {
						newStat.setStrikeRate(0.0d);
					}

					statsList.add(newStat);
				} catch (JSONException e) {
					Log.e(Constants.TAG,
							"GroundBattingRecordsFragment: displayData: batting stats row could not be parsed, index: "
									+ i, e);
				}
			}

			// Sorts by runs, highest first; equal runs put more matches first. A has 120 runs in 5
			// matches, B has 120 in 7, C has 150: the order is C, B, A.
			Comparator<BattingStat> comparator = new Comparator<BattingStat>() {
				@Override
				public int compare(BattingStat lhs, BattingStat rhs) {
					if (rhs.getRuns() == lhs.getRuns()) {
						return rhs.getMatches() - lhs.getMatches();
					} else {
						return rhs.getRuns() - lhs.getRuns();
					}
				}
			};

			// Collections.sort is stable, so players equal in both runs and matches keep the order
			// the server sent.
			Collections.sort(statsList, comparator);
			// keep the sorted stats for creating share data
			mStats = statsList;
			// Stops at MAX_RECORDS or the list size, whichever is smaller.
			for (int i = 0; i < MAX_RECORDS && i < statsList.size(); i++) {
				BattingStat thisStat = statsList.get(i);

				TableRow thisTableRow = getTableRow(context, false);
				TextView thisTextView = (TextView) thisTableRow
						.getChildAt(ROW_INDEX_SERIAL);
				// The serial number is the position after sorting, starting at 1, not a value from
				// the JSON.
				thisTextView.setText("" + (i + 1));

				thisTextView = (TextView) thisTableRow
						.getChildAt(ROW_INDEX_PLAYER_NAME);
				thisTextView.setText(thisStat.getPlayerName());

				thisTextView = (TextView) thisTableRow
						.getChildAt(ROW_INDEX_MATCHES);
				thisTextView.setText("" + thisStat.getMatches());

				thisTextView = (TextView) thisTableRow
						.getChildAt(ROW_INDEX_RUNS);
				thisTextView.setText("" + thisStat.getRuns());

				thisTextView = (TextView) thisTableRow
						.getChildAt(ROW_INDEX_HIGHEST_SCORE);
				thisTextView.setText("" + thisStat.getHighestScore());

				thisTextView = (TextView) thisTableRow
						.getChildAt(ROW_INDEX_AVERAGE);
				// The average goes through the same one-decimal format as the strike rate.
				thisTextView.setText(STRIKE_RATE_FORMAT.format(thisStat
						.getAverage()));

				thisTextView = (TextView) thisTableRow
						.getChildAt(ROW_INDEX_STRIKE_RATE);
				thisTextView.setText(STRIKE_RATE_FORMAT.format(thisStat
						.getStrikeRate()));

				mTableLayout.addView(thisTableRow);
			}
		}
	}

	/**
	 * Builds the header row, or an empty data row whose seven cells displayData fills in later.
	 * The row's background is the divider color, and the margins around each cell let it show
	 * through as borders.
	 */
	private TableRow getTableRow(Context context, boolean isHeader) {
		TableRow row = new TableRow(context);
		TextView col = new TextView(context);

		// The two layout-param objects are static and shared by every cell built here; their
		// margins are reset from the dimension resource on each call.
		LAYOUT_PARAM_WEIGHT_ONE
				.setMargins(
						(int) context.getResources().getDimension(
								R.dimen.ground_record_view_margin_for_border),
						(int) context
								.getResources()
								.getDimension(
										R.dimen.ground_record_view_margin_for_border),
						(int) context.getResources().getDimension(
								R.dimen.ground_record_view_margin_for_border),
						(int) context.getResources().getDimension(
								R.dimen.ground_record_view_margin_for_border));
		LAYOUT_PARAM_WEIGHT_THREE
				.setMargins(
						(int) context.getResources().getDimension(
								R.dimen.ground_record_view_margin_for_border),
						(int) context
								.getResources()
								.getDimension(
										R.dimen.ground_record_view_margin_for_border),
						(int) context.getResources().getDimension(
								R.dimen.ground_record_view_margin_for_border),
						(int) context.getResources().getDimension(
								R.dimen.ground_record_view_margin_for_border));

		row.setBackgroundResource(R.color.ground_record_divider_color);
		col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);

		// The header cell gets its text and the header style here; a data cell only gets its
		// style, and displayData sets its text.
		if (isHeader) {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setText(R.string.record_heading_serial_no);
			col.setTextAppearance(context, R.style.GroundRecordsHeader);
		} else {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setTextAppearance(context, R.style.GroundRecordsNormal);
		}
		col.setGravity(Gravity.CENTER);
		row.addView(col);

		col = new TextView(context);
		col.setLayoutParams(LAYOUT_PARAM_WEIGHT_THREE);
		if (isHeader) {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setText(R.string.record_heading_player_name);
			col.setTextAppearance(context, R.style.GroundRecordsHeader);
		} else {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setTextAppearance(context, R.style.GroundRecordsNormal);
		}
		// Only the name column gets padding, which spaces long names from the cell border.
		col.setPadding(
				(int) context.getResources().getDimension(
						R.dimen.ground_record_text_padding_for_name),
				(int) context.getResources().getDimension(
						R.dimen.ground_record_text_padding_for_name),
				(int) context.getResources().getDimension(
						R.dimen.ground_record_text_padding_for_name),
				(int) context.getResources().getDimension(
						R.dimen.ground_record_text_padding_for_name));
		col.setGravity(Gravity.CENTER);
		row.addView(col);

		col = new TextView(context);
		col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
		if (isHeader) {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setText(R.string.record_heading_player_matches);
			col.setTextAppearance(context, R.style.GroundRecordsHeader);
		} else {
			// From the matches column on, data cells switch between two background colors to tell
			// columns apart.
			col.setBackgroundResource(R.color.ground_record_first_column_bg_color);
			col.setTextAppearance(context, R.style.GroundRecordsNormal);
		}
		col.setGravity(Gravity.CENTER);
		row.addView(col);

		col = new TextView(context);
		col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
		if (isHeader) {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setText(R.string.record_heading_player_runs);
			col.setTextAppearance(context, R.style.GroundRecordsHeader);
		} else {
			col.setBackgroundResource(R.color.ground_record_second_column_bg_color);
			col.setTextAppearance(context, R.style.GroundRecordsNormal);
		}
		col.setGravity(Gravity.CENTER);
		row.addView(col);

		col = new TextView(context);
		col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
		if (isHeader) {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setText(R.string.record_heading_player_highest_score);
			col.setTextAppearance(context, R.style.GroundRecordsHeader);
		} else {
			col.setBackgroundResource(R.color.ground_record_first_column_bg_color);
			col.setTextAppearance(context, R.style.GroundRecordsNormal);
		}
		col.setGravity(Gravity.CENTER);
		row.addView(col);

		col = new TextView(context);
		col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
		if (isHeader) {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setText(R.string.record_heading_player_average);
			col.setTextAppearance(context, R.style.GroundRecordsHeader);
		} else {
			col.setBackgroundResource(R.color.ground_record_second_column_bg_color);
			col.setTextAppearance(context, R.style.GroundRecordsNormal);
		}
		col.setGravity(Gravity.CENTER);
		row.addView(col);

		col = new TextView(context);
		col.setLayoutParams(LAYOUT_PARAM_WEIGHT_ONE);
		if (isHeader) {
			col.setBackgroundResource(R.color.ground_record_header_bg_color);
			col.setText(R.string.record_heading_player_strike_rate);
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
	 * With no parsed stats it returns a generic invitation to download the app; otherwise it lists
	 * the top players from mStats in their sorted order.
	 */
	@Override
	public String getShareData(Context context) {
		StringBuilder sb = new StringBuilder();
		if (mStats == null || mStats.size() == 0) {
			sb.append("Check out ");
			sb.append(context.getString(R.string.app_name));
			sb.append(" Batting Records, download app from Playstore now: ");
			sb.append(context.getString(R.string.playstore_link));
		} else {
			sb.append(context.getString(R.string.app_name));
			sb.append(" Batting Records: ");
			// Takes at most three players, or fewer if the list is shorter, e.g. "#1 Name(150 R)
			// #2 Name(120 R) ".
			for (int i = 0; i < mStats.size() && i < 3; i++) {
				BattingStat thisStat = mStats.get(i);
				sb.append("#").append(i + 1).append(" ")
						.append(thisStat.getPlayerName()).append("(")
						.append(thisStat.getRuns()).append(" R) ");
			}
			// Appends the store link from the fragment's own resources after the list.
			sb.append(" - ").append(getString(R.string.playstore_link));
		}
		return sb.toString();
	}

	/**
	 * Called from outside the fragment, it forces a network fetch by calling fetchAndDisplayData
	 * with the cache disabled.
	 */
	@Override
	public void refreshData(Context context) {
		fetchAndDisplayData(context, false);
	}

	/**
	 * Holds one player's parsed figures for sorting, drawing and the share text; fields that could
	 * not be parsed hold 0.
	 */
	private class BattingStat {
		private String playerName;
		private int matches;
		private int runs;
		private int highestScore;
		private double average;
		private double strikeRate;

		public String getPlayerName() {
			return playerName;
		}

		public void setPlayerName(String playerName) {
			this.playerName = playerName;
		}

		public int getMatches() {
			return matches;
		}

		public void setMatches(int matches) {
			this.matches = matches;
		}

		public int getRuns() {
			return runs;
		}

		public void setRuns(int runs) {
			this.runs = runs;
		}

		public int getHighestScore() {
			return highestScore;
		}

		public void setHighestScore(int highestScore) {
			this.highestScore = highestScore;
		}

		public double getAverage() {
			return average;
		}

		public void setAverage(double average) {
			this.average = average;
		}

		public double getStrikeRate() {
			return strikeRate;
		}

		public void setStrikeRate(double strikeRate) {
			this.strikeRate = strikeRate;
		}

	}
}
