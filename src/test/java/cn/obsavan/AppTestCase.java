package cn.obsavan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.obsavan.ativitity.MainActivity;

import com.liulishuo.okdownload.OkDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric builds a new App for every test in one process, while App.onCreate sets the
 * process-wide OkDownload singleton once; each test clears it for the next. App.onCreate also
 * posts the crash catcher, which re-enters Looper.loop(); the host's main looper here can't nest,
 * so each test drops it before running the looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void dropCrashCatcher() {
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    @After
    public void clearDownloadSingleton() {
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
    }

    /** Starts MainActivity as the launcher does, with intent (or the plain launch) and an idle main looper. */
    protected static MainActivity startMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
