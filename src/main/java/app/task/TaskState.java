/*
 * Holds the name, callback and executor that an ExecutionTask copies when created.
 */
package app.task;

import java.util.concurrent.Executor;

public final class TaskState {
  
  public String name;
  
  public Callback callback;
  
  public Executor executor;
}
