/*
 * Contract for fragments that give share text and reload their data.
 */
package in.renroto.leaguesiteapp.interfaces;

import android.content.Context;

public interface GroundRecordFragmentBehaviour {
    String getShareData(Context context);
    void refreshData(Context context);
}
