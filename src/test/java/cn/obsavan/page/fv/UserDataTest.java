package cn.obsavan.page.fv;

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

    private static final String URL = "https://example.org/visited";

    private static View current(MainActivity activity) {
        return activity.getPageFragment().getCurrentPage() == null ? null : activity.getPageFragment().getCurrentPage().getView();
    }

    @Test
    public void aVisitedPageShowsInTheHistoryScreen() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        WebView web = (WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb();
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertTrue(settle(() -> LitePal.count(HistorySql.class) == 1));

        Mg.INSTANCE.loadAsync("m:history");
        assertTrue(settle(() -> !(activity.getPageFragment().getCurrentPage() instanceof WebPage) && current(activity) != null
                && shown(current(activity), URL) != null));
    }

    @Test
    public void aBookmarkAddedFromTheMenuShowsInItsFolder() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        assertTrue(settle(() -> shadowOf((WebView) ((WebPage) activity.getPageFragment().getCurrentPage()).getMWeb()).getLastLoadedUrl() != null));
        cn.obsavan.apps.extend.mk._zhuti.nav.QvNav nav = find(activity.getPageFragment().getView(), cn.obsavan.apps.extend.mk._zhuti.nav.QvNav.class);
        nav.getChildAt(4).performClick();
        assertTrue(settle(() -> menu(activity) != null && menu(activity).getView() != null
                && shown(menu(activity).getView(), activity.getString(cn.obsavan.jusou.R.string.添加书签)) != null));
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

    private static cn.obsavan.theme.def.BottomCaiDan menu(MainActivity activity) {
        return menu(activity.getPageFragment().getChildFragmentManager());
    }

    private static cn.obsavan.theme.def.BottomCaiDan menu(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            if (!f.isAdded()) continue;
            if (f instanceof cn.obsavan.theme.def.BottomCaiDan) return (cn.obsavan.theme.def.BottomCaiDan) f;
            cn.obsavan.theme.def.BottomCaiDan child = menu(f.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
