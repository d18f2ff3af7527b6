/*
 * Pushes locally changed records to the server in three phases on one shared background thread:
 * dirty teams, then dirty users, then dirty team-player links grouped per team. Each phase selects
 * rows whose syncDirty column is 1. Teams and users come back with a server id, which is saved
 * before the flag is cleared. The first exception ends the whole run, so later rows and phases
 * stay dirty for the next job. Teams are saved before links are queried, so each link's team is
 * loaded with its new server id.
 */
package in.renroto.teamregistrationlib.sync;

import android.util.Log;

import com.orm.StringUtil;

import in.renroto.teamregistrationlib.api.RestClient;
import in.renroto.teamregistrationlib.api.TeamApi;
import in.renroto.teamregistrationlib.api.TeamPlayerApi;
import in.renroto.teamregistrationlib.api.UserApi;
import in.renroto.teamregistrationlib.classes.TRTeam;
import in.renroto.teamregistrationlib.classes.TRTeamPlayer;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.utils.TRConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.client.Response;

public class SyncJob {
	/**
	 * Jobs run one after another on this thread, so two jobs never send the same dirty rows.
	 */
	private static final ExecutorService SYNC_THREAD = Executors.newSingleThreadExecutor();

	/**
	 * Only queues the work and returns at once; outcomes show up in the log and the database.
	 */
	public void start(){
		// Runs off the main thread because every step makes network calls, which Android
		// disallows on the main thread.
		SYNC_THREAD.execute(new Runnable(){
			@Override
			public void run() {
				//find teams which needs sync
				List<TRTeam> dirtyTeams = TRTeam.find(TRTeam.class, StringUtil.toSQLName("syncDirty") + "=?", "1");
				if(dirtyTeams.size() > 0){
					Log.d(TRConstants.TAG, "SyncJob: start: " + dirtyTeams.size() + " teams to sync...");
					TeamApi teamApi = RestClient.getTeamApi();
					int i = 0;
					// i advances only after a call finishes without throwing; an exception returns
					// from run, which skips users and links as well.
					while(i < dirtyTeams.size()){
						TRTeam thisTeam = dirtyTeams.get(i);
						Log.d(TRConstants.TAG, "SyncJob: start: starting sync team: " + thisTeam);
						try{
							TRTeam syncedTeam;
							//teams without a server id have never been sent to the server
							if(thisTeam.getServerId() == -1){
								syncedTeam = teamApi.syncTeam(thisTeam);
							}else{
								syncedTeam = teamApi.syncExistingTeam(thisTeam);
							}
							// A null reply moves on to the next team but leaves this one dirty, so
							// it is retried on the next run.
							if(syncedTeam != null){
								// Storing the returned id sends the next change through
								// syncExistingTeam and gives links a server id to send.
								thisTeam.setServerId(syncedTeam.getServerId());
								thisTeam.setSyncDirty(0);
								thisTeam.save();
								Log.d(TRConstants.TAG, "SyncJob: start: synced team: " + thisTeam);
							}
							i++;
						}catch(Exception e){
							Log.e(TRConstants.TAG, "Syncjob: start: failed to sync team, will not continue sync: " + thisTeam, e);
							return;
						}
					}
				}else{
					Log.d(TRConstants.TAG, "SyncJob: start: no teams to sync...");
				}

				//find users which needs sync
				List<TRUser> dirtyUsers = TRUser.find(TRUser.class, StringUtil.toSQLName("syncDirty") + "=?", "1");
				if(dirtyUsers.size() > 0){
					Log.d(TRConstants.TAG, "SyncJob: start: " + dirtyUsers.size() + " users to sync...");
					UserApi userApi = RestClient.getUserApi();
					int i = 0;
					while(i < dirtyUsers.size()){
						TRUser thisUser = dirtyUsers.get(i);
						Log.d(TRConstants.TAG, "SyncJob: start: starting user: " + thisUser);
						try{
							TRUser syncedUser;
							// Same rule as for teams: -1 means the user was never uploaded.
							if(thisUser.getServerId() == -1){
								syncedUser = userApi.syncNewUser(thisUser);
							}else{
								syncedUser = userApi.syncExistingUser(thisUser);
							}
							if(syncedUser != null){
								thisUser.setServerId(syncedUser.getServerId());
								thisUser.setSyncDirty(0);
								thisUser.save();
								Log.d(TRConstants.TAG, "SyncJob: start: synced user: " + thisUser);
							}
							i++;
						}catch(Exception e){
							Log.e(TRConstants.TAG, "Syncjob: start: failed to sync user, will not continue sync: " + thisUser, e);
							return;
						}
					}
				}else{
					Log.d(TRConstants.TAG, "SyncJob: start: no users to sync...");
				}

				//find team-players which needs sync
				List<TRTeamPlayer> dirtyTeamPlayers = TRTeamPlayer.find(TRTeamPlayer.class, StringUtil.toSQLName("syncDirty") + "=?", "1");
				if(dirtyTeamPlayers.size() > 0){
					Log.d(TRConstants.TAG, "SyncJob: start: " + dirtyTeamPlayers.size() + " team-players to sync...");
					//group the dirty players by their team
					Map<TRTeam, List<TRUser>> teamPlayerMap = new HashMap<TRTeam, List<TRUser>>();
					int i;
					for(i = 0; i < dirtyTeamPlayers.size(); i++){
						TRTeamPlayer thisTeamPlayer = dirtyTeamPlayers.get(i);
						if(!teamPlayerMap.containsKey(thisTeamPlayer.getTeam())){
							teamPlayerMap.put(thisTeamPlayer.getTeam(), new ArrayList<TRUser>());
						}
						teamPlayerMap.get(thisTeamPlayer.getTeam()).add(thisTeamPlayer.getPlayer());
					}
					Log.d(TRConstants.TAG, "SyncJob: start: teamPlayerMap: " + teamPlayerMap);
					TeamPlayerApi teamPlayerApi = RestClient.getTeamPlayerApi();
					// Copies the key set into a list so the loop can walk it by index and stop at
					// the team that fails.
					List<TRTeam> distinctDirtyTeams = new ArrayList<TRTeam>(teamPlayerMap.keySet());
					i = 0;
					while(i < distinctDirtyTeams.size()){
						TRTeam thisTeam = distinctDirtyTeams.get(i);
						Log.d(TRConstants.TAG, "SyncJob: start: starting teamPlayer sync for team: " + thisTeam
								+ ", number of items: " + teamPlayerMap.get(thisTeam).size());
						try{
							// One call per team carries all its dirty players, addressed by the
							// team's server id.
							Response response = teamPlayerApi.syncTeamPlayers(thisTeam.getServerId(), teamPlayerMap.get(thisTeam));
							Log.d(TRConstants.TAG, "Syncjob: response: " + response.getStatus() + ", body: " + response.getBody());
							// Marks clean the link rows of this team that were sent; a link saved
							// meanwhile stays dirty for the next job.
							for(TRTeamPlayer sentTeamPlayer : dirtyTeamPlayers){
								// Scans the full dirty list again because the map holds users, not
								// the link rows whose ids the update needs.
								if(thisTeam.equals(sentTeamPlayer.getTeam())){
									// The team column is matched against the local row id, and the
									// link row id is passed as a bound argument.
									TRTeamPlayer.executeQuery("update " + TRTeamPlayer.TABLE_NAME + " set "
											+ TRTeamPlayer.COL_SYNC_DIRTY + "=0 where " + TRTeamPlayer.COL_TEAM + "="
											+ thisTeam.getId() + " and " + TRTeamPlayer.COL_ID + "=?",
											String.valueOf(sentTeamPlayer.getId()));
								}
							}
							i++;
						}catch(Exception e){
							Log.e(TRConstants.TAG, "Syncjob: start: failed to sync teamPlayer, will not continue sync: " + thisTeam, e);
							return;
						}
					}
					// Returns so the "no teamPlayers" message is logged only when no links were
					// dirty.
					return;
				}
				Log.d(TRConstants.TAG, "SyncJob: start: no teamPlayers to sync...");
			}
		});
	}

}
