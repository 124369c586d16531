package org.evsarix.carecinch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.evsarix.carecinch";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "10.10.8";
  public static final int VERSION_CODE = 482;
}
