/*
 * Drives the backups page end to end through the real activity. openBackupsPage seeds one bookmark
 * and a home URL, a backup is made, the data is wiped, and the backup is read back. The local test
 * writes a file named by the user through DownloadTest's Downloads provider and restores it by
 * opening its content address in a new activity. The WebDAV test fills in the server fields and
 * runs the cloud backup and restore rows, which needs a server whose address is in WEBDAV_URL. New
 * dialogs are found by comparing ShadowDialog's latest dialog before and after a tap, or by the
 * text they show.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BackupTest extends AppTestCase {

    /** Backups sleep on purpose while they pack, so these checks wait up to ten seconds. */
    private static boolean waitFor(BooleanSupplier check) throws InterruptedException {
        // settle is called up to ten times, and waitFor returns true on the first call that passes
        // or false if none does.
        for (int i = 0; i < 10; i++) if (settle(check)) return true;
        return false;
    }

    private static Dialog showing(String text) {
        // getShownDialogs can still hold dialogs that were dismissed, so isShowing keeps only open
        // ones; the first whose window shows text is returned, or null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shown(dialog.getWindow().getDecorView(), text) != null) return dialog;
        }
        return null;
    }

    /** Taps row on the backups page and 确定 in the dialog it opens, which is returned. */
    private static Dialog runRow(MainActivity activity, String row) throws Exception {
        // The latest dialog is captured before the tap so the wait below can tell a newly opened
        // dialog from one already there; without it the old dialog could be returned and tapped.
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(current(activity), row);
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.确定));
        return dialog;
    }

    private static MainActivity openBackupsPage() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        // The bookmark and the home URL are what a backup must carry, and the tests later check
        // that both come back.
        Bookmark bookmark = new Bookmark();
        bookmark.setName("Example");
        bookmark.setUrl("https://example.org/");
        bookmark.save();
        AppConfigUtils.INSTANCE.setHomeUrl("https://example.org/home");
        Mg.INSTANCE.loadAsync("m:set-backups");
        // The page counts as open once the current page shows the 创建备份 row.
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), activity.getString(R.string.创建备份)) != null));
        return activity;
    }

    private static boolean bookmarkBack() {
        // Exactly one matching row is required, so a restore that added the bookmark twice would
        // fail this check.
        return LitePal.where("url=?", "https://example.org/").count(Bookmark.class) == 1;
    }

    @Test
    public void aBackupMadeOnTheBackupsPageRestoresBookmarksAndSettingsIntoAFreshInstall() throws Exception {
        // Creating the provider under the "media" authority sets Downloads.dir, where the backup
        // file is written and later read back.
        Robolectric.buildContentProvider(DownloadTest.Downloads.class).create("media");
        MainActivity activity = openBackupsPage();
        Dialog name = ShadowDialog.getLatestDialog();
        clickText(current(activity), activity.getString(R.string.创建备份));
        // The tap on 创建备份 opens a name dialog, and "mine" typed into td0 becomes the file name
        // mine.mbak.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != name));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.td0)).setText("mine");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.确定));
        // The user grants the storage permission that the page asks for.
        assertTrue(settle(() -> shadowOf(activity).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The recorded request is answered with a grant, as if the user had allowed it, so the
        // backup can go on to be written.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        File backup = new File(DownloadTest.Downloads.dir, "mine.mbak");
        assertTrue(waitFor(() -> showing("已保存到 Download/liulanqi/mine.mbak") != null && backup.length() > 0));

        // A fresh install: no bookmarks, no settings; the backup file is opened with the app.
        LitePal.deleteAll(Bookmark.class);
        // commit writes the cleared setup preferences at once, so the restore starts from empty
        // settings.
        activity.getSharedPreferences("setup", 0).edit().clear().commit();
        // The provider maps this address by its last segment, mine.mbak, to the file written above
        // in Downloads.dir.
        MainActivity fresh = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/downloads/mine.mbak")));
        assertTrue(settle(() -> showing(fresh.getString(R.string.备份恢复提示)) != null));
        clickText(showing(fresh.getString(R.string.备份恢复提示)).getWindow().getDecorView(), fresh.getString(R.string.确定));
        assertTrue(waitFor(BackupTest::bookmarkBack));
        // The restored settings are checked in the setup preferences file on disk, not through the
        // running config.
        File settings = new File(fresh.getDataDir(), "shared_prefs/setup.xml");
        assertTrue(new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("https://example.org/home"));
    }

    @Test
    public void theBackupGoesToTheWebDavServerAndComesBack() throws Exception {
        String server = System.getenv("WEBDAV_URL");
        // Without WEBDAV_URL the test fails at once with this message.
        assertNotNull("needs the server that .ci/webdav starts, its address in WEBDAV_URL", server);
        MainActivity activity = openBackupsPage();
        String[][] fields = {{activity.getString(R.string.服务器), server},
                {activity.getString(R.string.用户名), "tester"}, {activity.getString(R.string.密码), "secret"}};
        for (String[] field : fields) {
            // Each label is shown followed by a full-width colon; the loop climbs from the label
            // to the row that is a direct child of the RecyclerView and sets that row's value
            // field.
            View row = shown(current(activity), field[0] + "：");
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            ((EditText) row.findViewById(R.id.value)).setText(field[1]);
        }
        String done = activity.getString(R.string.完成);

        runRow(activity, activity.getString(R.string.备份到云端));
        assertTrue(waitFor(() -> showing(done) != null));
        // Dismissing the 完成 dialog matters: otherwise the restore's wait could match this dialog
        // and pass before the restore finishes.
        showing(done).dismiss();

        // With the bookmarks cleared, bookmarkBack can only pass once the restore has put the
        // bookmark back.
        LitePal.deleteAll(Bookmark.class);
        runRow(activity, activity.getString(R.string.从云端恢复));
        assertTrue(waitFor(() -> showing(done) != null && bookmarkBack()));
    }
}
