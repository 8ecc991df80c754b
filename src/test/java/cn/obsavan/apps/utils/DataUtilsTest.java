/*
 * Works the bookmark and history tables through DataUtils and reads the rows back with LitePal.
 * The bookmark test imports a nested bookmarks file twice, checks folder links and fields, and
 * exports from the root. It then deletes everything and reimports the export to get the same tree.
 * The history test shows that a repeat visit within a minute adds no row, while an older one does.
 */
package cn.obsavan.apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.sql.HistorySql;

import org.junit.Test;
import org.litepal.LitePal;

/** The tables that App.onCreate opens, worked through DataUtils as the screens call it. */
public class DataUtilsTest extends AppTestCase {

    /**
     * Holds five entries: folder Work with link A (with an icon) and folder Deep, which holds B
     * with a blank type attribute; an empty <dt>; and link C at the top level.
     */
    private static final String FILE = "<dl><dt><h3>Work</h3><dl>"
            + "<dt><a href=\"https://example.org/a\" icon=\"https://example.org/a.ico\">A</a></dt>"
            + "<dt><h3>Deep</h3><dl><dt><a href=\"https://example.org/b\" type=\" \">B</a></dt></dl></dt>"
            + "</dl></dt><dt></dt><dt><a href=\"https://example.org/c\">C</a></dt></dl>";

    private static Bookmark named(String name) {
        return LitePal.where("name=?", name).findFirst(Bookmark.class);
    }

    @Test
    public void bookmarksImportListExportAndDelete() {
        DataUtils.INSTANCE.importBookmarksHtml(FILE);
        DataUtils.INSTANCE.importBookmarksHtml(FILE);
        // A second import of the same file adds no rows, so the count stays at the five entries.
        assertEquals(5, LitePal.count(Bookmark.class));
        Bookmark work = named("Work");
        Bookmark deep = named("Deep");
        assertEquals(15, work.getType());
        // A child's catalog is its folder's id, and the top level uses catalog 0, as C shows.
        assertEquals(work.getId(), deep.getCatalog());
        assertEquals(deep.getId(), named("B").getCatalog());
        assertEquals(2, named("B").getType());
        assertEquals(0, named("C").getCatalog());
        assertEquals("https://example.org/a.ico", named("A").getImg());
        // Built from catalog 0, the tree's first node is Work, and Work's first child is Deep.
        assertEquals("Deep", DataUtils.INSTANCE.buildFolderTree(0, new cn.obsavan.page.ivue.listview.treelist.TreeListItem())
                .get(0).getChild().get(0).getName());

        // Exported from the root before anything is deleted, so the HTML holds the whole tree.
        String html = DataUtils.INSTANCE.exportBookmarksHtml(0);
        DataUtils.INSTANCE.deleteBookmark(work);
        // Deleting the folder Work also removes A, Deep and B, leaving only C.
        assertEquals(1, LitePal.count(Bookmark.class));
        DataUtils.INSTANCE.deleteBookmark(named("C"));
        DataUtils.INSTANCE.importBookmarksHtml(html);
        assertEquals(5, LitePal.count(Bookmark.class));
        // Reimported rows get new ids, so the folder link is checked by looking both rows up by
        // name.
        assertEquals(named("Deep").getId(), named("B").getCatalog());
        assertEquals("https://example.org/b", named("B").getUrl());
    }

    @Test
    public void aVisitWithinAMinuteOfTheLastOneKeepsOneHistoryRow() throws Exception {
        DataUtils.INSTANCE.addHistory("Page", "https://example.org/");
        assertTrue(settle(() -> LitePal.count(HistorySql.class) == 1));
        // The repeat "Page" visit adds no row, since the later "Page" count is 2 after one more
        // visit. The "Other" visit to the same address does add one, making the count 2.
        DataUtils.INSTANCE.addHistory("Page", "https://example.org/");
        DataUtils.INSTANCE.addHistory("Other", "https://example.org/");
        assertTrue(settle(() -> LitePal.count(HistorySql.class) == 2));
        HistorySql old = LitePal.where("name=?", "Page").findFirst(HistorySql.class);
        // Moving the stored visit 61 s back puts it outside the one-minute window, so the next
        // "Page" visit makes a new row: 3 in all, 2 named "Page".
        old.setTime(System.currentTimeMillis() - 61_000);
        old.save();
        DataUtils.INSTANCE.addHistory("Page", "https://example.org/");
        assertTrue(settle(() -> LitePal.count(HistorySql.class) == 3));
        List<HistorySql> rows = LitePal.where("name=?", "Page").find(HistorySql.class);
        assertEquals(2, rows.size());
    }
}
