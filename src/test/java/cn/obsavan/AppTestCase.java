package cn.obsavan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import cn.obsavan.apps.data.AppData;
import cn.obsavan.ativitity.MainActivity;

import com.liulishuo.okdownload.OkDownload;

import org.junit.After;
import org.litepal.LitePal;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric builds a new App for every test in one process, while App.onCreate sets the
 * process-wide OkDownload singleton once; each test clears it for the next, with the other
 * process-wide state that points at the previous test's files (LitePal's database, AppData's start). App.onCreate also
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
        // Each test gets fresh app files, so the database and the once-per-process start go too.
        ReflectionHelpers.setStaticField(LitePal.class, "helper", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(org.litepal.Table.class, "TABLES").clear();
        ReflectionHelpers.setStaticField(AppData.class, "started", false);
        // Its activities stay alive, and a later night mode change would recreate them with receivers of this test.
        ReflectionHelpers.<java.util.Collection<?>>getStaticField(androidx.appcompat.app.AppCompatDelegate.class, "sActivityDelegates").clear();
        // A bound view's click turns taps off until the main looper runs again, which may not happen before the test ends.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    /** Starts MainActivity as the launcher does, with intent (or the plain launch) and an idle main looper. */
    protected static MainActivity startMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the main looper and the program's worker threads run until check holds or three seconds pass (a loaded machine is slow). */
    protected static boolean settle(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Opens url as the program's loadAsync does and waits until the frame shows the new page that it adds. */
    protected static void load(MainActivity activity, String url) throws InterruptedException {
        Object before = activity.getPageFragment().getCurrentPage();
        cn.obsavan.apps.luyou.Mg.INSTANCE.loadAsync(url);
        if (!settle(() -> activity.getPageFragment().getCurrentPage() != before && current(activity) != null)) {
            throw new AssertionError("no new page for " + url);
        }
    }

    /** Waits for the prompt that installing an extension shows, and taps its 安装. */
    protected static void confirmInstall() throws InterruptedException {
        BooleanSupplier shown = () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.obsavan.jusou.R.id.checkAdd2Home) != null;
        if (!settle(shown) && !settle(shown)) {
            throw new AssertionError("no install prompt");
        }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.obsavan.jusou.R.id.btn0).performClick();
    }

    /** The address of the stream that the next started activity, a share chooser, hands on. */
    protected static String sharedStream() throws InterruptedException {
        Intent[] chooser = new Intent[1];
        if (!settle(() -> (chooser[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no share chooser");
        }
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        if (!Intent.ACTION_CHOOSER.equals(chooser[0].getAction()) || !Intent.ACTION_SEND.equals(send.getAction())) {
            throw new AssertionError("not a share chooser: " + chooser[0]);
        }
        return String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The view of the page the activity's frame shows, or null. */
    protected static View current(MainActivity activity) {
        return activity.getPageFragment().getCurrentPage() == null ? null : activity.getPageFragment().getCurrentPage().getView();
    }

    /** A sub-resource GET request for url, as a page's WebView hands it to the client. */
    protected static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    /** Lays root out on a phone-sized screen and finds the view that shows text, or null. */
    protected static View shown(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return findText(root, text);
    }

    /** Taps the list row (or view) under root that shows text. */
    protected static void clickText(View root, String text) {
        View view = shown(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        (row.getParent() instanceof RecyclerView ? row : view).performClick();
    }

    /** The first view under view (itself included) of the given class, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first added fragment of the given class in manager or the managers of its fragments, or null. */
    protected static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.isAdded()) continue;
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** How many views of the given class under root (itself included) are shown, once laid out as shown lays it out. */
    protected static int shownCount(View root, Class<? extends View> type) {
        shown(root, "");
        return countShown(root, type);
    }

    private static int countShown(View view, Class<? extends View> type) {
        if (view.getVisibility() != View.VISIBLE) return 0;
        int count = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += countShown(((ViewGroup) view).getChildAt(i), type);
        }
        return count;
    }

    /** Runs action, then lets the program run until a new dialog shows text. */
    protected static boolean opensDialogShowing(Runnable action, String text) throws InterruptedException {
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        action.run();
        return settle(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                && shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
    }

    /** All the text that view and the views under it show, joined, once laid out as shown lays it out. */
    protected static String texts(View view) {
        shown(view, "");
        return collectTexts(view);
    }

    private static String collectTexts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(collectTexts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
