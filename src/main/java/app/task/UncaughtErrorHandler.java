/*
 * Turns an exception that ends a thread into onError for the named task; with a null callback the
 * exception is dropped without any report.
 */
package app.task;

public final class UncaughtErrorHandler implements Thread.UncaughtExceptionHandler {
  
  public final Callback callback;
  
  public final String name;
  
  public UncaughtErrorHandler(Callback callback, String name) {
    this.callback = callback;
    this.name = name;
  }
  
  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    if (callback != null) callback.onError(name, throwable);
  }
}
