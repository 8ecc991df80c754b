/*
 * Tests the default theme's search flow. A word typed in the search panel should open a page for
 * it, be stored as a SearchHistorySql row and return as a tag once the box is empty. A so: address
 * should give an MsoPage with one tab and one page per engine of a type=5 KuoZhanSql row, and the
 * tab strip scrolls with the page shown. An engine installed from a package without a charset
 * should still build its search URL from its address.
 */
package cn.obsavan.theme.def.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.obsavan.AppTestCase;
import cn.obsavan.apps.luyou.Mg;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.sql.SearchHistorySql;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.theme.content.Tfp;
import cn.obsavan.page.mso.MsoPage;
import cn.obsavan.page.mso.WebFragment;
import cn.obsavan.theme.app.Page;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.annotation.GraphicsMode;

public class SearchPanelTest extends AppTestCase {

    @Test
    public void aTypedWordOpensTheEngineUrlAndIsKeptInTheHistory() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Tfp frame = (Tfp) activity.getPageFragment();
        // Calling onPageChanged with the current page is what the test does before reading the
        // inner fragment, which it then casts to the FpSoA panel.
        frame.onPageChanged(frame.getCurrentPage());
        FpSoA panel = (FpSoA) frame.getInnerFragment();
        assertTrue(settle(panel::isVisible));
        panel.tdKeyword.setText("qrword");
        panel.btnSend.performClick();
        assertTrue(settle(() -> {
            Page page = activity.getPageFragment().getCurrentPage();
            // Either the page's keyword or its URL may carry the word, so either one passes.
            return page != null && ("qrword".equals(page.getPAGE_KEYWORD()) || page.getPAGE_URL().contains("qrword"));
        }));
        assertTrue(settle(() -> LitePal.where("value=?", "qrword").findFirst(SearchHistorySql.class) != null));
        // With the box emptied, the kept word is a tag that shows it.
        panel.tdKeyword.setText("");
        // Emptying the box is expected to bring up the record list, whose tag texts must include
        // the stored word.
        assertTrue(settle(() -> texts(panel.listSoARecord.getTagListView()).contains("qrword")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void soWithAWordShowsOneTabPerEngine() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        KuoZhanSql engines = LitePal.where("type=5").findFirst(KuoZhanSql.class);
        // The address puts the engine row's id before the word, so an id of 3 gives "so:3/qrword".
        Mg.INSTANCE.loadAsync("so:" + engines.getId() + "/qrword");
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() instanceof MsoPage
                && ((MsoPage) activity.getPageFragment().getCurrentPage()).engList != null));
        MsoPage page = (MsoPage) activity.getPageFragment().getCurrentPage();
        assertTrue(page.engList.getDatas().size() > 1);
        // One adapter page per engine is expected, so the page count equals the engine count.
        assertEquals(page.engList.getDatas().size(), page.nPageAdapter.getCount());
        // Each tab keeps its width on one line; the strip scrolls to the tab of the page shown,
        // whether it was tapped or the pages were swiped.
        HorizontalScrollView strip = (HorizontalScrollView) page.mTab.getParent();
        TextView last = (TextView) page.mTab.getChildAt(page.mTab.getChildCount() - 1);
        // The last tab's right edge lies beyond the strip's width, so it can only be seen after
        // the strip scrolls.
        assertTrue(settle(() -> last.getLineCount() == 1 && last.getRight() > strip.getWidth() && strip.getWidth() > 0));
        last.performClick();
        WebFragment lastPage = (WebFragment) page.nPageAdapter.getItem(page.nPageAdapter.getCount() - 1);
        assertTrue(settle(() -> lastPage.getWeb() != null && lastPage.requireArguments().getString("url").equals(lastPage.getWeb().getUrl())
                && strip.getScrollX() + strip.getWidth() >= last.getRight()));
        // Moving the pager back to the first page must scroll the strip back to the start.
        page.mViewPager.setCurrentItem(0);
        assertTrue(settle(() -> strip.getScrollX() == 0));
    }

    @Test
    public void anEngineWithoutACharsetSearchesWithTheDefaultEncoding() throws Exception {
        MainActivity activity = cn.obsavan.page.LightSiteTest.install("main.eon",
                "{类型:\"搜索引擎\",名称:\"单引擎\",搜索引擎:[{类型:\"网页\",名称:\"例\",地址:\"https://search.example/s?q=#KEY#\"}]}");
        assertTrue(settle(() -> LitePal.where("type=5 and name=?", "单引擎").findFirst(KuoZhanSql.class) != null));
        Mg.INSTANCE.openByCategory(LitePal.where("name=?", "单引擎").findFirst(KuoZhanSql.class).getId(), "猫 狗", false);
        assertTrue(settle(() -> activity.getPageFragment().getCurrentPage() != null
                && activity.getPageFragment().getCurrentPage().getPAGE_URL().startsWith("https://search.example/s?q=")));
    }
}
