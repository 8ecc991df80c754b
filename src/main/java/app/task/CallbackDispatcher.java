/*
 * Forwards a task's start, error and finish notifications to an optional Callback, running each
 * delivery on the given executor. With a null listener, start and finish do nothing, and onError
 * only calls logError.
 */
package app.task;

import java.util.concurrent.Executor;

public final class CallbackDispatcher implements Callback, Listener {
  
  public Callback listener;
  
  public Executor executor;
  
  public CallbackDispatcher(Callback listener, Executor executor, Listener errorHandler) {
    this.listener = listener;
    this.executor = executor;
  }
  
  @Override
  public void onStart(final String name) {
    if (listener == null) return;
    executor.execute(new StartCallbackTask(this, name));
  }
  
  @Override
  public void onError(final String name, final Throwable throwable) {
    logError(throwable);
    if (listener == null) return;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        listener.onError(name, throwable);
      }
    });
  }
  
  @Override
  public void onFinish(final String name) {
    if (listener == null) return;
    executor.execute(new FinishCallbackTask(this, name));
  }
  
  /**
   * Has no body; onError calls it before the listener check, so it runs even when no listener is
   * set.
   */
  public void logError(Throwable throwable) {
  }
}
