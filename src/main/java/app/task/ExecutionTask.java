package app.task;

/**
 * Wraps a runnable so its thread carries the task name and reports uncaught errors.
 */
public final class ExecutionTask implements Runnable {
  
  public String name;
  
  public Runnable task;
  
  public CallbackDispatcher dispatcher;
  
  public ExecutionTask(TaskState state) {
    name = state.name;
    dispatcher = new CallbackDispatcher(state.callback, state.executor, null);
  }

  @Override
  public void run() {
    Thread thread = Thread.currentThread();
    boolean isAndroid = AndroidDetector.isAndroid;
    // Set before task runs so a throw reaches onError with this name. Pooled threads keep the
    // handler and name afterwards.
    thread.setUncaughtExceptionHandler(new UncaughtErrorHandler(dispatcher, name));
    thread.setName(name);

    if (dispatcher.listener != null) {
      dispatcher.executor.execute(new StartCallbackTask(dispatcher, name));
    }
    // A null task still sends both callbacks. A throw is handed to the handler here, because a
    // scheduled pool (poolType 3) keeps it in the task's future and never lets it reach the thread.
    try {
      if (task != null) task.run();
    } catch (Throwable throwable) {
      thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
      return;
    }
    if (dispatcher.listener != null) {
      dispatcher.executor.execute(new FinishCallbackTask(dispatcher, name));
    }
  }
}
