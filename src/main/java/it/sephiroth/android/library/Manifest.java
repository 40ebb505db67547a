/*
 * Holds custom Android permission names as string constants, reached as Manifest.permission
 * fields.
 */
package it.sephiroth.android.library;

public final class Manifest {
  /**
   * Each value is the full permission string; reading and writing subscription content use
   * separate permissions.
   */
  public static final class permission {
    /**
     * 百度地图定位服务所需权限
     */
    public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    /**
     * 操作订阅所需权限
     */
    public static final java.lang.String READ_SUBSCRIBE_CONTENT="com.oblalor.android.permission.READ_SUBSCRIBE_CONTENT";
    /**
     * 操作订阅所需权限
     */
    public static final java.lang.String WRITE_SUBSCRIBE_CONTENT="com.oblalor.android.permission.WRITE_SUBSCRIBE_CONTENT";
  }
}
