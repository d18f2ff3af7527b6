package in.renroto.teamregistrationlib.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Each broadcast queues a fresh SyncJob on the sync thread, so onReceive returns at once.
 */
public class SyncRequestReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TeamRegistrationLib", "SyncRequestReciever: onReceive");
		SyncJob sync = new SyncJob();
		sync.start();
	}

}
