/*
 * Handles each incoming Parse push. The base receiver processes it first, then the JSON payload
 * from the intent extras becomes a Notification, stamped with the time it was received and saved
 * to the local Sugar database. A payload that fails to parse is logged and nothing is stored.
 */
package in.renroto.leaguesiteapp.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import in.renroto.leaguesiteapp.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Extras key under which Parse places the push payload as a JSON string.
     */
    public static final String PARSE_DATA_KEY = "com.parse.Data";

    //Parse constants for notification formatting
    private static final String PARSE_KEY_ALERT = "alert";
    private static final String PARSE_KEY_TITLE = "title";
    private static final String PARSE_KEY_ACTION = "action";
    private static final String PARSE_KEY_ACTION_DATA_OBJECT = "action_data";
    private static final String PARSE_KEY_LINK = "link";

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
        Log.d(Constants.TAG, "CustomParsePushBroadcastReceiver: onPushReceive!");

        try {
            JSONObject pushData = new JSONObject(intent.getExtras().getString(CustomParsePushBroadcastReceiver.PARSE_DATA_KEY));
            // alert is required, because getString throws JSONException when it is missing and
            // then no record is saved. title and action use optString, so they become empty
            // strings when absent, not ACTION_NONE. link is null when there is no action_data
            // object, but an empty string when action_data exists without a link.
            Notification notification = new Notification(pushData.getString(PARSE_KEY_ALERT),
                    pushData.optString(PARSE_KEY_TITLE),pushData.optString(PARSE_KEY_ACTION),
                    (pushData.optJSONObject(PARSE_KEY_ACTION_DATA_OBJECT) != null ? pushData.getJSONObject(PARSE_KEY_ACTION_DATA_OBJECT).optString(PARSE_KEY_LINK) : null),
                    System.currentTimeMillis());
            notification.save();
            Log.d(Constants.TAG, "CustomParsePushBroadcastReceiver: onPushReceive: saved Notification: " + notification);
        } catch (JSONException e) {
            Log.e(Constants.TAG, "CustomParsePushBroadcastReceiver: onPushReceive: JSONException parsing ", e);
        }

    }

}
