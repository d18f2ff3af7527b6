package in.renroto.teamregistrationlib.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.StringUtil;
import com.orm.SugarRecord;

/**
 * Local Sugar record of a user: the logged-in user or a team's player. A serverId of -1 marks a
 * user the server has not given an id yet, and a syncDirty of 1 marks one SyncJob still has to
 * send.
 */
public class TRUser extends SugarRecord<TRUser>{
	public static final String TABLE_NAME = StringUtil.toSQLName(TRUser.class.getSimpleName());
	public static final String COL_ID = StringUtil.toSQLName("id");
	public static final String COL_SERVER_ID = StringUtil.toSQLName("serverId");

	/**
	 * The JSON "id" is the server's id. It is kept apart from the local row id that getId returns.
	 */
	@Expose
	@SerializedName("id")
	private int serverId;
	@Expose
	@SerializedName("first_name")
	String firstName;
	@Expose
	@SerializedName("last_name")
	String lastName;
	@Expose
	@SerializedName("email_address")
	String emailAddress;
	@Expose
	@SerializedName("phone_number")
	String phoneNumber;
	@Expose
	@SerializedName("password")
	String password;
	@Expose
	@SerializedName("auth_token")
	String authToken;
	boolean isCurrentUser;
	int syncDirty;

	public TRUser() {}
	public TRUser(int serverId, String firstName, String lastName, String emailAddress,
			String phoneNumber, String authToken, boolean isCurrentUser) {
		super();
		this.serverId = serverId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.emailAddress = emailAddress;
		this.phoneNumber = phoneNumber;
		this.authToken = authToken;
		this.isCurrentUser = isCurrentUser;
		// New users start dirty so the next SyncJob run picks them up.
		this.syncDirty = 1;
	}

	public int getServerId() {
		return serverId;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * First and last name with one space between; no space when there is no last name.
	 */
	public String getFullName() {
		return (lastName == null || lastName.isEmpty()) ? firstName : firstName + " " + lastName;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setIsCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
	}
	public void setSyncDirty(int dirty) {
		this.syncDirty = dirty;
	}

	@Override
	public String toString() {
		return "TRUser: serverId: " + serverId + ", id: " + this.getId()
				+ ", firstName: " + firstName + ", lastName: " + lastName
				+ ", emailAddress: " + emailAddress + ", phoneNumber: " + phoneNumber
				+ ", isCurrentUser: " + isCurrentUser + ", syncDirty: " + syncDirty;
	}
}
