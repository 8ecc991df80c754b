/*
 * Receives start, error and finish notifications for a named task.
 */
package app.task;

public interface Callback {
  
  void onStart(String name);
  
  void onError(String name, Throwable throwable);
  
  void onFinish(String name);
}
