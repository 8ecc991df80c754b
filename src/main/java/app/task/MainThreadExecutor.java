/*
 * Runs work on the Android main thread: directly when the caller is already on the main looper,
 * otherwise by posting it to a Handler on that looper, where it runs later in queue order.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
  public static MainThreadExecutor instance = new MainThreadExecutor();
  public Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(final Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          runnable.run();
        }
      });
    }
  }
}
