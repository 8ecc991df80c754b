/*
 * Drives MainActivity under Robolectric through a video flow. A content URI served by the nested
 * Videos provider opens the video page, the built-in play mode is picked and the single list row
 * tapped, and then the player's lock, float and back-task buttons are checked. The menu's
 * R.string.投屏 entry is followed into DlnaDialog, where a renderer is picked and sent an address.
 * openClip is the shared setup of the first two tests, and each condition that rests on
 * asynchronous work is polled through settle before anything is asserted.
 */
package cn.obsavan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.utils.FloatPlayerUtils;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.dkplayer.DkPlayer;
import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.dlna.DlnaDialog;
import cn.obsavan.theme.app.Fp;
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;
import cn.obsavan.theme.def.BottomCaiDan;
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNav;

import java.io.File;

import org.fourthline.cling.Main;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class VideoTest extends AppTestCase {

    /**
     * Returns the current page only when it is a VideoPage whose player view already exists, and
     * null otherwise, so settle conditions can call it over and over while the page is still being
     * built.
     */
    private static VideoPage page(MainActivity activity) {
        Object page = activity.getPageFragment().getCurrentPage();
        return page instanceof VideoPage && ((VideoPage) page).getPlayerView() != null ? (VideoPage) page : null;
    }

    /** Opens a video file with the app, as a file manager does, and waits for its player. */
    private static VideoPage openClip() throws Exception {
        // The provider must be registered under authority "videos" before startMain, because the
        // ACTION_VIEW URI on the next line names that authority and the app reads the clip's type
        // and bytes through it.
        Robolectric.buildContentProvider(Videos.class).create("videos");
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("content://videos/clip.mp4")));
        // Exactly one list entry is expected: the single opened clip.
        assertTrue(settle(() -> page(activity) != null && page(activity).getPlayerView().listItemCode.getList().size() == 1));
        // Played with the built-in player: that mode chosen on the page, then the address tapped.
        VideoPlayerView view = page(activity).getPlayerView();
        view.findViewById(R.id.playMode1).performClick();
        shown(view, "");
        // Tapping row 0 is what creates the DkPlayer, so the next line waits for it instead of
        // reading it at once.
        view.listItemCode.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(settle(() -> view.getDkPlayer() != null));
        return page(activity);
    }

    @Test
    public void aLocalVideoOpensInTheVideoPageAndItsPlayerPlaysIt() throws Exception {
        DkPlayer player = openClip().getPlayerView().getDkPlayer();
        // The player's address must be the intent's URI exactly as given.
        assertEquals("content://videos/clip.mp4", player.getNUrl());
        assertEquals("preparing", 1, player.getCurrentPlayState());
        // The lock button's image tells locked from unlocked.
        android.widget.ImageView lock = player.findViewById(R.id.btnLock);
        // getCurrent picks the active frame of a state-dependent drawable, so an identity
        // comparison after the click detects the image change without naming either resource.
        android.graphics.drawable.Drawable unlocked = lock.getDrawable().getCurrent();
        lock.performClick();
        assertNotSame(unlocked, lock.getDrawable().getCurrent());
    }

    @Test
    public void thePlayersFloatButtonMovesItIntoTheFloatingWindowAndBackTaskReturnsIt() throws Exception {
        VideoPage page = openClip();
        DkPlayer player = page.getPlayerView().getDkPlayer();
        // btnTint must move the page's own VideoPlayerView into FloatPlayerUtils, which the next
        // line checks by identity rather than by equality.
        player.findViewById(R.id.btnTint).performClick();
        assertTrue(settle(() -> FloatPlayerUtils.INSTANCE.isShowing() && FloatPlayerUtils.INSTANCE.getVideoPlayerView() == page.getPlayerView()));
        // btnBackTask has to do two things, checked together: close the floating window and
        // reattach the same player inside the page view's frameDf.
        page.getPlayerView().btnBackTask.performClick();
        assertTrue(settle(() -> !FloatPlayerUtils.INSTANCE.isShowing() && player.getParent() == page.getPlayerView().frameDf));
    }

    @Test
    public void theMenusCastEntryFindsTheRendererAndSendsItTheAddress() throws Exception {
        // A plain launch intent, so no page is opened from a URI.
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Fp fp = activity.getPageFragment();
        // The menu is reached through child index 4 of QvNav; if the nav bar's children are
        // reordered, this clicks a different button.
        find(fp.getView(), QvNav.class).getChildAt(4).performClick();
        assertTrue(settle(() -> find(fp.getChildFragmentManager(), BottomCaiDan.class) != null
                && shown(find(fp.getChildFragmentManager(), BottomCaiDan.class).getView(), activity.getString(R.string.投屏)) != null));
        clickText(find(fp.getChildFragmentManager(), BottomCaiDan.class).getView(), activity.getString(R.string.投屏));
        // DlnaDialog lives in the activity's fragment manager, not in fp's child manager where
        // BottomCaiDan was found.
        assertTrue(settle(() -> find(activity.getSupportFragmentManager(), DlnaDialog.class) != null
                && find(activity.getSupportFragmentManager(), DlnaDialog.class).getView() != null));
        View dialog = find(activity.getSupportFragmentManager(), DlnaDialog.class).getView();
        ((EditText) dialog.findViewById(R.id.url)).setText("https://example.org/movie.mp4");

        // Tapping the device field opens a picker dialog; the wait lasts until the renderer's name
        // appears in the newest dialog.
        dialog.findViewById(R.id.device).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stand-in renderer") != null));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stand-in renderer");
        // The device field must show the chosen renderer's name before send is pressed, or the
        // send would have no target.
        assertTrue(settle(() -> "Stand-in renderer".contentEquals(((TextView) dialog.findViewById(R.id.device)).getText())));
        dialog.findViewById(R.id.send).performClick();
        // The renderer is read through the static Main.RENDERER; send must set its currentURI to
        // the typed address and start playing.
        assertEquals("https://example.org/movie.mp4", Main.RENDERER.currentURI);
        assertTrue(Main.RENDERER.playing);
    }

    /** A file manager's share of a video: its type and its bytes. */
    public static class Videos extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }

        /**
         * Every URI reports video/mp4, which is the type the app sees for the shared clip.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }

        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            try {
                // Each open rewrites the file with 64 bytes, so it exists whatever order the calls
                // come in.
                java.nio.file.Files.write(file.toPath(), new byte[64]);
            } catch (java.io.IOException e) {
                // openFile may only throw FileNotFoundException, so the IOException is wrapped
                // with its text.
                throw new java.io.FileNotFoundException(e.toString());
            }
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * These answer null or 0; the tests rely on getType and openFile only.
         */
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
