/*
 * Turns an embed page address into the tournament-specific one.
 */
package in.renroto.leaguesiteapp.utils;

import android.content.Context;

import in.renroto.leaguesiteapp.R;

public class Utils {

    /**
     * Appends "/", then the tournament_id resource, "?embed_code=" and the embed_code resource,
     * all as is. For example, a base ending in /schedule with id 7 gives /schedule/7?embed_code=
     * followed by the code.
     */
    public static String getFilledUrl(final Context context, final String baseUrl) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl);
        urlBuilder.append("/");
        urlBuilder.append(context.getString(R.string.tournament_id));
        urlBuilder.append("?embed_code=");
        urlBuilder.append(context.getString(R.string.embed_code));

        return urlBuilder.toString();
    }
}
