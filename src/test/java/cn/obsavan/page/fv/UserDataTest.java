/*
 * Robolectric tests that drive MainActivity through its page fragment and check user data against
 * LitePal rows and the views on screen. A finished web page should leave a HistorySql row that the
 * history screen lists. A bookmark saved from the bottom menu's dialog should show on the bookmark
 * screen. A bookmark imported from HTML should move into another folder through the bookmark
 * editor activity. Each wait passes its condition to settle as a lambda, so the condition is
 * evaluated again on each check instead of once.
 */
package cn.obsavan.page.fv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.HistorySql;
import cn.obsavan.ativitity.MainActivity;
import cn.wellalix.page.web.WebPage;

import org.junit.Test;
import org.litepal.LitePal;

public class UserDataTest extends AppTestCase {

    /**
     * The same string is the intent's data, the URL handed to onPageFinished and the text looked
     * for on the history screen, so all three checks match one value.
     */
    private static final String URL = "https://example.org/visited";

    @Test
    public void aVisitedPageShowsInTheHistoryScreen() throws Exception {
        // An ACTION_VIEW intent with a URL makes the current page a WebPage, which the cast on the
        // next line relies on.
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        WebView web = (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
        // Robolectric's WebView never finishes a load by itself, so the test calls the client's
        // onPageFinished directly; the history row counted below is expected to come from this
        // call.
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertTrue(settle(() -> LitePal.count(HistorySql.class) == 1));

        // Leaving for "m:history" replaces the WebPage, so the condition also requires that the
        // current page is no longer a WebPage before it looks for the URL text.
        Mg.INSTANCE.loadAsync("m:history");
        assertTrue(settle(() -> !(activity.getPageFragment().getCurrentPage() instanceof WebPage) && current(activity) != null
                && shown(current(activity), URL) != null));

        // With no bookmarks the bookmark page shows its empty text, and no folder row or check box.
        load(activity, "m:bookmark");
        assertTrue(settle(() -> shown(current(activity), activity.getString(cn.obsavan.jusou.R.string.没有书签)) != null));
        // Zero check boxes anywhere on the current view means no row offers selection while the
        // list is empty.
        assertEquals(0, shownCount(current(activity), android.widget.CheckBox.class));
        assertEquals(View.GONE, find(current(activity), FvBookmark.class).getListFolder().getVisibility());
        // Its header's add and search buttons each show their own image.
        assertTrue(settle(() -> {
            android.widget.ImageView add = current(activity).findViewById(cn.obsavan.jusou.R.id.btnAdd);
            android.widget.ImageView search = current(activity).findViewById(cn.obsavan.jusou.R.id.btnSearch);
            // Drawables loaded from the same resource normally share one ConstantState, so
            // different states show that the two buttons carry different images.
            return add.isShown() && search.isShown() && add.getDrawable() != null && search.getDrawable() != null
                    && add.getDrawable().getConstantState() != search.getDrawable().getConstantState();
        }));
    }

    @Test
    public void aBookmarkAddedFromTheMenuShowsInItsFolder() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        // Opening the menu waits until the WebView has loaded a URL, so the bookmark added later
        // has a page to record.
        assertTrue(settle(() -> shadowOf((WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb()).getLastLoadedUrl() != null));
        cn.obsavan.apps.extend.mk._zhuti.nav.QvNav nav = find(activity.getPageFragment().getView(), cn.obsavan.apps.extend.mk._zhuti.nav.QvNav.class);
        // The fifth child of the navigation bar is the one whose click is expected to bring up the
        // BottomCaiDan menu checked below.
        nav.getChildAt(4).performClick();
        assertTrue(settle(() -> menu(activity) != null && menu(activity).getView() != null
                && shown(menu(activity).getView(), activity.getString(cn.obsavan.jusou.R.string.添加书签)) != null));
        // getLatestDialog returns the last dialog shown, so comparing identity with this snapshot
        // tells when a new dialog has opened.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(menu(activity).getView(), activity.getString(cn.obsavan.jusou.R.string.添加书签));
        assertTrue(settle(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.obsavan.jusou.R.id.td0) != null));
        android.app.Dialog editor = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) editor.findViewById(cn.obsavan.jusou.R.id.td0)).setText("Saved page");
        editor.findViewById(cn.obsavan.jusou.R.id.btn0).performClick();
        assertTrue(settle(() -> LitePal.count(cn.obsavan.apps.sql.Bookmark.class) == 1));

        Mg.INSTANCE.loadAsync("m:bookmark");
        assertTrue(settle(() -> !(activity.getPageFragment().getCurrentPage() instanceof WebPage) && current(activity) != null
                && shown(current(activity), "Saved page") != null));
    }

    @Test
    public void theEditorOpenedFromABookmarksMenuMovesItIntoAnotherFolder() throws Exception {
        // The markup holds a folder named Target that is empty and a link Page A outside it; the
        // lookups by name at the end rely on both becoming Bookmark rows.
        cn.obsavan.apps.utils.DataUtils.INSTANCE.importBookmarksHtml(
                "<dl><dt><h3>Target</h3><dl></dl></dt><dt><a href=\"https://example.org/a\">Page A</a></dt></dl>");
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Mg.INSTANCE.loadAsync("m:bookmark");
        assertTrue(settle(() -> current(activity) != null && shown(current(activity), "Page A") != null));
        View row = shown(current(activity), "Page A");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        row.performLongClick();
        assertTrue(settle(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before));
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "排序/批量编辑");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        assertTrue(settle(() -> shadowOf(activity).peekNextStartedActivity() != null));

        // The host's part: the system starts the activity the intent names.
        cn.obsavan.ativitity.BookmarkEditorActivity editor = org.robolectric.Robolectric.buildActivity(
                cn.obsavan.ativitity.BookmarkEditorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View screen = editor.getWindow().getDecorView();
        assertTrue(settle(() -> shown(screen, "Page A") != null));
        View item = shown(screen, "Page A");
        while (item.findViewById(cn.obsavan.jusou.R.id.check) == null) item = (View) item.getParent();
        item.findViewById(cn.obsavan.jusou.R.id.check).performClick();
        android.app.Dialog none = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((View) shown(screen, editor.getString(cn.obsavan.jusou.R.string.移动至)).getParent()).performClick();
        assertTrue(settle(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != none));
        android.app.Dialog folders = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(settle(() -> shown(folders.getWindow().getDecorView(), "Target") != null));
        clickText(folders.getWindow().getDecorView(), "Target");
        ((View) folders.findViewById(cn.obsavan.jusou.R.id.listView).getParent()).findViewById(cn.obsavan.jusou.R.id.btn0).performClick();
        long target = LitePal.where("name=?", "Target").findFirst(cn.obsavan.apps.sql.Bookmark.class).getId();
        // A moved bookmark keeps its row but its catalog must now equal the Target folder's id.
        assertTrue(settle(() -> LitePal.where("name=?", "Page A").findFirst(cn.obsavan.apps.sql.Bookmark.class).getCatalog() == target));
        // Once Page A has left the folder being edited, its label disappears from the editor
        // screen.
        assertTrue(settle(() -> shown(screen, "Page A") == null));
    }

    /**
     * Looks for the BottomCaiDan among the page fragment's child fragments; the conditions that
     * use it check for null first, since the menu may not be there yet.
     */
    private static cn.obsavan.theme.def.BottomCaiDan menu(MainActivity activity) {
        return find(activity.getPageFragment().getChildFragmentManager(), cn.obsavan.theme.def.BottomCaiDan.class);
    }
}
