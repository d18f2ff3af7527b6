/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package in.renroto.leaguesiteapp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="in.renroto.leagueapp.smartchoice.permission.C2D_MESSAGE";
    }
}
