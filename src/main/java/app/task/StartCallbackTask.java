/*
 * Delivers onStart for the named task to the dispatcher's listener; its callers post it only when
 * that listener is non-null.
 */
package app.task;

public class StartCallbackTask implements Runnable {
  public final CallbackDispatcher dispatcher;
  public final String name;

  public StartCallbackTask(CallbackDispatcher dispatcher, String name) {
    this.dispatcher = dispatcher;
    this.name = name;
  }

  @Override
  public void run() {
    dispatcher.listener.onStart(name);
  }
}
