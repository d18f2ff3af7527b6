package in.renroto.teamregistrationlib.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.renroto.teamregistrationlib.utils.TRConstants;

/**
 * Each broadcast queues a fresh SyncJob on the sync thread, so onReceive returns at once.
 */
public class SyncRequestReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TRConstants.TAG, "SyncRequestReciever: onReceive");
		SyncJob sync = new SyncJob();
		sync.start();
	}

}
