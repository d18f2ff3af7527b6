/*
 * Persists one received push notification as a Sugar ORM row whose columns mirror the five fields,
 * and maps an action code to the text shown for it. The COL_ constants give the SQL column names
 * Sugar derives from the field names, for use in raw queries. getActionDescription is static so
 * callers can work from a stored action string alone.
 */
package in.renroto.leaguesiteapp.notifications;

import com.orm.StringUtil;
import com.orm.SugarRecord;

public class Notification extends SugarRecord<Notification> {

    /**
     * Sugar names the table after the class's simple name and the columns after the fields, so
     * renaming the class or a field changes what these constants point at.
     */
    public static final String TABLE_NAME = StringUtil.toSQLName(Notification.class.getSimpleName());

    public static final String COL_ALERT = StringUtil.toSQLName("alert");
    public static final String COL_TITLE = StringUtil.toSQLName("title");
    public static final String COL_ACTION = StringUtil.toSQLName("action");
    public static final String COL_ACTION_DATA_LINK = StringUtil.toSQLName("link");
    public static final String COL_TIMESTAMP = StringUtil.toSQLName("timestamp");

    /**
     * Action codes expected in a push's action field. getActionDescription treats any other value,
     * including null or empty, as no action.
     */
    public static final String ACTION_NONE = "none";
    public static final String ACTION_OPEN_LINK_INSIDE = "open_link_inside";
    public static final String ACTION_OPEN_LINK_OUTSIDE = "open_link_outside";

    public static final String ACTION_DESCRIPTION_NONE = "";
    public static final String ACTION_DESCRIPTION_OPEN_LINK_OUTSIDE = "Click to open link";
    public static final String ACTION_DESCRIPTION_OPEN_LINK_INSIDE = "Click to open link";

    String alert;
    String title;
    /**
     * ACTION_NONE applies only to the no-argument constructor, because the full constructor stores
     * whatever action it is given.
     */
    String action = ACTION_NONE;
    String link;
    long timestamp;

    /**
     * Sugar needs a no-argument constructor to build instances when it loads rows.
     */
    public Notification(){}

    public Notification(String alert, String title, String action, String link, long timestamp) {
        this.alert = alert;
        this.title = title;
        this.action = action;
        this.link = link;
        this.timestamp = timestamp;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long stamp) {
        this.timestamp = stamp;
    }

    /**
     * equals is called on the constants, so a null action returns ACTION_DESCRIPTION_NONE instead
     * of throwing.
     */
    public static String getActionDescription(String action) {
        if(Notification.ACTION_OPEN_LINK_INSIDE.equals(action)) {
            return Notification.ACTION_DESCRIPTION_OPEN_LINK_INSIDE;
        } else if (Notification.ACTION_OPEN_LINK_OUTSIDE.equals(action)) {
            return Notification.ACTION_DESCRIPTION_OPEN_LINK_OUTSIDE;
        } else {
            return Notification.ACTION_DESCRIPTION_NONE;
        }
    }

    @Override
    public String toString() {
        // id is inherited from SugarRecord and is assigned by Sugar when the record is saved.
        return "Notification: id: " + id + ", alert: " + alert + ", title: " + title
                + ", action: " + action + ", link: " + link + ", timestamp: " + timestamp;
    }
}
