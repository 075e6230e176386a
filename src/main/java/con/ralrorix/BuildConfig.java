package con.ralrorix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "con.ralrorix";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 104027;
  public static final String VERSION_NAME = "1.4.27";
}
