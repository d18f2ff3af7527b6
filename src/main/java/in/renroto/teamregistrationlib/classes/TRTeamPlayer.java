/*
 * Stores one team-to-user membership as a Sugar ORM record with its own dirty flag, which the sync
 * job groups by team, uploads and clears row by row.
 */
package in.renroto.teamregistrationlib.classes;

import com.orm.StringUtil;
import com.orm.SugarRecord;

public class TRTeamPlayer extends SugarRecord<TRTeamPlayer>{
	public static final String TABLE_NAME = StringUtil.toSQLName(TRTeamPlayer.class.getSimpleName());
	public static final String COL_ID = StringUtil.toSQLName("id");
	public static final String COL_TEAM = StringUtil.toSQLName("team");
	public static final String COL_PLAYER = StringUtil.toSQLName("player");
	public static final String COL_SYNC_DIRTY = StringUtil.toSQLName("syncDirty");

	/**
	 * Saved as a reference to the team's local row; the sync job's clean-up query matches this
	 * column against TRTeam.getId().
	 */
	TRTeam team;

	TRUser player;
	int syncDirty;
	
	/**
	 * Needed by Sugar to load rows; leaves syncDirty at 0.
	 */
	public TRTeamPlayer() {}
	public TRTeamPlayer(TRTeam team, TRUser player) {
		super();
		this.team = team;
		this.player = player;
		// Links start dirty. SyncJob clears the flag of the rows of a team once it has sent
		// them.
		this.syncDirty = 1;
	}
	
	public TRTeam getTeam() {
		return team;
	}

	public TRUser getPlayer() {
		return player;
	}
	
	public int getSyncDirty() {
		return syncDirty;
	}
	
	public void setTeam(TRTeam team) {
		this.team = team;
	}

	public void setPlayer(TRUser player) {
		this.player = player;
	}
	public void setSyncDirty(int dirty) {
		this.syncDirty = dirty;
	}

	@Override
	public String toString() {
		return "TRTeamPlayer: team: " + team
				+ ", player: " + player + ", syncDirty: " + syncDirty;
	}
	

	
}
