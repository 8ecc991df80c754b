package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Shadows;

public class ContextExecutorTest extends cn.obsavan.AppTestCase {

  static final class Recorder implements Callback {
    final List<String> events = new CopyOnWriteArrayList<>();
    final CountDownLatch done = new CountDownLatch(1);
    volatile Throwable error;

    @Override public void onStart(String name) { events.add("start " + name); }

    @Override public void onError(String name, Throwable throwable) {
      error = throwable;
      events.add("error " + name);
      done.countDown();
    }

    @Override public void onFinish(String name) {
      events.add("finish " + name);
      done.countDown();
    }
  }

  @Test
  public void reportsStartBeforeTheTaskAndFinishAfterIt() throws Exception {
    Recorder recorder = new Recorder();
    ContextExecutor executor = new ContextExecutor(
        1, 2, 5, "FIXED", recorder, DirectExecutor.instance, null, null);
    executor.execute(() -> recorder.events.add("run"));
    assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
    assertEquals(List.of("start FIXED", "run", "finish FIXED"), recorder.events);
  }

  @Test
  public void aThrowingTaskReportsTheErrorUnderTheTaskName() throws Exception {
    Recorder recorder = new Recorder();
    ContextExecutor executor = new ContextExecutor(
        2, 1, 5, "SINGLE", recorder, DirectExecutor.instance, null, null);
    IllegalStateException boom = new IllegalStateException("boom");
    executor.execute(() -> { throw boom; });
    assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
    assertSame(boom, recorder.error);
    assertEquals(List.of("start SINGLE", "error SINGLE"), recorder.events);
  }

  @Test
  public void aThrowingTaskOnTheScheduledPoolReportsTheErrorToo() throws Exception {
    Recorder recorder = new Recorder();
    ContextExecutor executor = new ContextExecutor(
        3, 1, 5, "SCHEDULED", recorder, DirectExecutor.instance, null, null);
    IllegalStateException boom = new IllegalStateException("boom");
    executor.execute(() -> { throw boom; });
    assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
    assertSame(boom, recorder.error);
  }

  @Test
  public void mainThreadExecutorRunsInlineOnTheMainLooperAndPostsFromOtherThreads() throws Exception {
    List<String> ran = new CopyOnWriteArrayList<>();
    MainThreadExecutor.instance.execute(() -> ran.add("inline"));
    assertEquals(List.of("inline"), ran);

    Thread other = new Thread(() -> MainThreadExecutor.instance.execute(() -> ran.add("posted")));
    other.start();
    other.join();
    assertEquals(List.of("inline"), ran);
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("inline", "posted"), ran);
  }
}
