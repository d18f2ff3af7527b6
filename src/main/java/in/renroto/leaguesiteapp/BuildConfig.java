package in.renroto.leaguesiteapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.renroto.leagueapp.smartchoice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "smartchoice";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "3.1";
}
