/*
 * Sets isAndroid once, at class load, by checking whether android.os.Build can be loaded.
 */
package app.task;

public final class AndroidDetector {
  
  public static boolean isAndroid = false;
  
  static {
    try {
      Class.forName("android.os.Build");
      isAndroid = true;
    } catch (Exception ignore) {
      isAndroid = false;
    }
  }
}
