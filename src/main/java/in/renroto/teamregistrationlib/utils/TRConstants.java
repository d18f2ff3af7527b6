/*
 * Holds shared constants: the log tag, the argument and extra keys used by the dialog and team
 * screens, the build-type codes with the active one, and a broadcast action name.
 */
package in.renroto.teamregistrationlib.utils;

public final class TRConstants {

    public static final String TAG = "TeamRegistrationLib";

    public static final String KEY_DIALOG_TITLE = "title";
    public static final String KEY_DIALOG_MESSAGE = "message";
    public static final String KEY_DIALOG_POSITIVE_BUTTON_TITLE = "positive";
    public static final String KEY_DIALOG_NEGATIVE_BUTTON_TITLE = "negative";

    public static final String KEY_TEAM_ID = "team_id";

    public static final int BUILD_TYPE_LOCAL = 1;

    public static final int BUILD_TYPE_TEST = 2;

    public static final int BUILD_TYPE_PRODUCTION = 3;

    /**
     * Fixed at compile time to the production code.
     */
    public static final int BUILD_TYPE = BUILD_TYPE_PRODUCTION;

    public static final String BROADCAST_SYNC_REQUEST = "sync_request";

}
