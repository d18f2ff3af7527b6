/*
 * Persists a team as a Sugar ORM record and maps it to and from server JSON through the Gson
 * annotations, keeping the local row id separate from the server id. New teams start with
 * syncDirty set to 1, which the sync job queries for. After a successful upload the sync job
 * writes back the server id and clears the flag. The column-name constants let raw queries name
 * this table's columns the same way Sugar does. Equality prefers the server id and falls back to
 * the local row id, while every instance has the same hash.
 */
package in.renroto.teamregistrationlib.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.StringUtil;
import com.orm.SugarRecord;

public class TRTeam extends SugarRecord<TRTeam>{
	public static final String TABLE_NAME = StringUtil.toSQLName(TRTeam.class.getSimpleName());
	public static final String COL_ID = StringUtil.toSQLName("id");
	public static final String COL_SERVER_ID = StringUtil.toSQLName("serverId");
	public static final String COL_NAME = StringUtil.toSQLName("name");
	public static final String COL_MANAGER_NAME = StringUtil.toSQLName("managerName");
	public static final String COL_OWNER_SERVER_ID = StringUtil.toSQLName("ownerServerId");
	public static final String COL_CONTACT_EMAIL = StringUtil.toSQLName("contactEmail");
	public static final String COL_CONTACT_PHONE = StringUtil.toSQLName("contactPhone");
	public static final String COL_SYNC_DIRTY = StringUtil.toSQLName("syncDirty");
			
	/**
	 * Server-side id, which is -1 while the team has never been sent; the JSON key "id" maps here,
	 * not to the local row id.
	 */
	@Expose
	@SerializedName("id")
	private int serverId;
	@Expose
	@SerializedName("name")
	String name;
	@Expose
	@SerializedName("owner_id")
	int ownerServerId;
	TRUser owner;
	@Expose
	@SerializedName("manager_name")
	String managerName;
	@Expose
	@SerializedName("contact_email")
	String contactEmail;
	@Expose
	@SerializedName("contact_phone")
	String contactPhone;
	int syncDirty;

	/**
	 * Lets Sugar build instances from rows; fields keep their Java defaults, so syncDirty is 0.
	 */
	public TRTeam() {}
	public TRTeam(int serverId, String name, int ownerServerId, TRUser owner,
			String managerName, String contactEmail, String contactPhone) {
		super();
		this.serverId = serverId;
		this.name = name;
		this.ownerServerId = ownerServerId;
		this.owner = owner;
		this.managerName = managerName;
		this.contactEmail = contactEmail;
		this.contactPhone = contactPhone;
		this.syncDirty = 1;
	}
	
	public int getServerId() {
		return serverId;
	}
	public String getName() {
		return name;
	}
	public int getOwnerServerId() {
		return ownerServerId;
	}

	public String getManagerName() {
		return managerName;
	}
	public String getContactEmail() {
		return contactEmail;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	
	public TRUser getOwner() {
		return owner;
	}
	public int getSyncDirty() {
		return syncDirty;
	}
	
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOwnerServerId(int ownerServerId) {
		this.ownerServerId = ownerServerId;
	}
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}
	public void setContactEmail(String email) {
		this.contactEmail = email;
	}
	public void setContactPhone(String phone) {
		this.contactPhone = phone;
	}
	
	public void setOwner(TRUser owner) {
		this.owner = owner;
	}
	public void setSyncDirty(int dirty) {
		this.syncDirty = dirty;
	}
	
	
	@Override
	public String toString() {
		return "TRTeam: serverId: " + serverId + ", id: " + this.getId()
				+ ", name: "
				+ name + ", ownerServerId: " + ownerServerId
				+ ", managerName: " + managerName + ", contactEmail: "
				+ contactEmail + ", contactPhone: " + contactPhone + ", syncDirty: " + syncDirty;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if(o != null && o instanceof TRTeam){
			TRTeam otherObject = (TRTeam)o;

			// Two synced teams compare by server id alone, so rows 3 and 8 that both hold server
			// id 5 are equal; if either side is still -1, the local row ids decide.
			if(this.serverId != -1 && otherObject.serverId != -1){
				equals = this.serverId == otherObject.serverId;
			}else{
				//this is a locally created object which has not been synced as of now
				equals = this.getId() == null ? otherObject.getId() == null : this.getId().equals(otherObject.getId());
			}
		}else{
			equals = false;
		}
		return equals;
	}
	
	@Override
	public int hashCode() {
		// A constant keeps equal teams hashing alike even after serverId changes on sync, but
		// every team lands in the same bucket of a HashMap.
		return 0;
	}
}
