package at.valvanix.amliebstenimmer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "at.valvanix.amliebstenimmer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envProd";
  public static final int VERSION_CODE = 20251118;
  public static final String VERSION_NAME = "2.2.2";
}
