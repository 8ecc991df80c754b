/*
 * The main method runs only the start test through JUnitCore, so Robolectric builds the Android
 * environment before start resolves the launcher activity. start drives that activity to the
 * resumed state and lets the main looper run. It then prints the view tree and saves a bitmap of
 * the window. The process exits with 0 only when that one test passed, after each failure's stack
 * trace has gone to stderr.
 */
package cn.obsavan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Starts the program under Robolectric, its host here: the manifest's Application, then its
 * launcher activity (with -Dlaunch.data as the launch intent's data when given); lets the main
 * looper run, prints the visible views with their texts and writes a PNG of the window.
 * Run through `mvn test-compile exec:exec@launch [-Dlaunch.data=URL]`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {

    public static void main(String[] args) {
        // Request.method restricts the run to start, and the RunWith annotation on the class makes
        // the runner Robolectric's.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The empty default means no data was given, and the plain MAIN/LAUNCHER intent is used
        // unchanged.
        String data = System.getProperty("launch.data", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app's own activities; when several match, only the
        // first is started.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            System.out.println("The manifest declares no launcher activity.");
            return;
        }
        // asSubclass throws if the manifest's class is not an Activity, and the test then fails
        // with that trace.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // With data, the intent becomes an explicit ACTION_VIEW aimed at the same class, so the
        // launcher category is no longer sent.
        if (!data.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setClass(
                RuntimeEnvironment.getApplication(), cls);
        // App.onCreate posts its crash catcher, which re-enters Looper.loop(); Robolectric's main
        // looper can't nest, so the host drops it before the activity starts.
        Shadows.shadowOf(Looper.getMainLooper().getQueue()).reset();
        // setup drives the activity through create, start, resume and visible before returning it.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The paused main looper's clock advances three seconds, running every post that falls due
        // within that span.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // createBitmap throws on a zero width or height, so a window that was never laid out still
        // yields a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so a Button with id ok showing OK prints as
        // Button #ok "OK".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            // Ids made at runtime have no resource entry and throw here, so the raw number is
            // printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return Integer.toString(view.getId());
        }
    }
}
