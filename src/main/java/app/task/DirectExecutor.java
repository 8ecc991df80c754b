/*
 * Runs each Runnable at once on the calling thread; instance is a shared one.
 */
package app.task;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
  
  public static DirectExecutor instance = new DirectExecutor();

  @Override
  public void execute(Runnable runnable) {
    runnable.run();
  }
}
