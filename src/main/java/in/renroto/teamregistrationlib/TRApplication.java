/*
 * Application class that starts Sugar ORM and keeps a static handle to itself for code without a
 * Context. It registers a local receiver for sync request broadcasts and caches the logged-in user
 * read from the database.
 */
package in.renroto.teamregistrationlib;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.orm.StringUtil;
import com.orm.SugarApp;

import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.sync.SyncRequestReceiver;
import in.renroto.teamregistrationlib.utils.TRConstants;

import java.util.List;

public class TRApplication extends SugarApp {

    private static TRApplication sApplication;
    private TRUser mCurrentUser;

    private SyncRequestReceiver mSyncReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this assignment has run.
        sApplication = this;

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // Register receiver
        mSyncReceiver = new SyncRequestReceiver();
        broadcastManager.registerReceiver(mSyncReceiver, new IntentFilter(TRConstants.BROADCAST_SYNC_REQUEST));
    }

    public static TRApplication getInstance() {
        return sApplication;
    }

    public TRUser getCurrentUser() {
        // Queries for the row flagged as current user and caches it. When there is no such row it
        // returns null and queries again on the next call. Boolean columns hold 1 or 0, hence the
        // "1".
        if(mCurrentUser == null) {
            List<TRUser> users = TRUser.find(TRUser.class,
                    StringUtil.toSQLName("isCurrentUser") + "=?", "1");
            if(users.size() > 0) {
                mCurrentUser = users.get(0);
            }
        }
        return mCurrentUser;
    }


}
