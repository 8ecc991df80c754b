/*
 * Runs submitted Runnables on a thread pool, wrapping each in an ExecutionTask that names the
 * worker thread and reports start, error and finish through a Callback on a chosen executor.
 * execute copies name, callback and executor into a TaskState held for the calling thread, gives
 * the wrapped task to the pool, then clears that state, so each call takes a fresh copy of the
 * current fields.
 */
package app.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ContextExecutor implements Executor {
  
  public String name;
  
  public Callback callback;
  
  public Executor executor;
  
  public ExecutorService executorService;
  
  public ThreadLocal<TaskState> state;
  
  public ContextExecutor(
    int poolType,
    int poolSize,
    int priority,
    String name,
    Callback callback,
    Executor executor,
    ExecutorService executorService,
    ExecutorBuilder builder) {
    // A supplied executorService is used as is, and poolType, poolSize and priority then have no
    // effect.
    if (executorService == null) {
      // poolType 1 gives a fixed pool and 3 a scheduled pool, both of poolSize threads; 0 gives a
      // cached pool; any other value, such as 2, gives a single thread.
      switch (poolType) {
        case 1:
          executorService =
            Executors.newFixedThreadPool(poolSize, new PriorityThreadFactory(priority));
          break;
        case 0:
          executorService = Executors.newCachedThreadPool(new PriorityThreadFactory(priority));
          break;
        case 3:
          executorService =
            Executors.newScheduledThreadPool(poolSize, new PriorityThreadFactory(priority));
          break;
        default:
          executorService = Executors.newSingleThreadExecutor(new PriorityThreadFactory(priority));
      }
    }
    this.executorService = executorService;
    this.name = name;
    this.callback = callback;
    this.executor = executor;
    this.state = new ThreadLocal<>();
  }
  
  @Override
  public void execute(Runnable runnable) {
    TaskState state = obtainState();
    ExecutionTask task = new ExecutionTask(state);
    task.task = runnable;
    
    executorService.execute(task);
    synchronized (this) {
      this.state.set(null);
    }
  }
  
  public final synchronized TaskState obtainState() {
    TaskState state = this.state.get();
    if (state == null) {
      state = new TaskState();
      state.name = this.name;
      state.callback = this.callback;
      state.executor = this.executor;
      this.state.set(state);
    }
    return state;
  }
  
  public static class PriorityThreadFactory implements ThreadFactory {
    
    public int priority;
    
    public PriorityThreadFactory(int priority) {
      this.priority = priority;
    }
    
    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      thread.setPriority(priority);
      return thread;
    }
  }
}
