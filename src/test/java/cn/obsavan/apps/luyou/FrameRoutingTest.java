/*
 * Drives the main activity's page fragment Fp in two ways: by clicking children of the theme's
 * QvNav bar, and by handing route strings to Mg.loadAsync. The test then waits for the sheet,
 * page, dialog or external activity each one brings up. Within a test the frame's tabs and current
 * index carry over from step to step, so each assertion depends on the clicks before it. Sheets
 * are looked up afresh in Fp's child fragment manager, because they close and reopen between
 * steps.
 */
package cn.obsavan.apps.luyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import cn.obsavan.AppTestCase;
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNav;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.dia.FvDiaMg;
import cn.obsavan.page.fv.FvUserDataView;
import cn.obsavan.page.local.LocalPage;
import cn.obsavan.theme.app.Fp;
import cn.obsavan.theme.def.BottomCaiDan;
import cn.obsavan.theme.def.BottomChuangKou;

import org.junit.Test;

/** The frame's sheets, opened from the theme's nav bar, and the routes Mg opens into the frame. */
public class FrameRoutingTest extends AppTestCase {

    @Test
    public void theNavBarOpensTheMenuSheetAndTheWindowListAddsSwitchesAndClosesWindows() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Fp fp = activity.getPageFragment();
        ViewGroup nav = find(fp.getView(), QvNav.class);
        // The nav bar's buttons are reached by child index, so index 4 (menu) and index 3
        // (windows) follow the order of the theme's bar.
        nav.getChildAt(4).performClick();
        assertTrue(settle(() -> find(fp.getChildFragmentManager(), BottomCaiDan.class) != null
                && find(fp.getChildFragmentManager(), BottomCaiDan.class).nAdapter.getList().size() == 2));
        find(fp.getChildFragmentManager(), BottomCaiDan.class).dismiss();

        nav.getChildAt(3).performClick();
        // A fresh start lists exactly one window.
        assertTrue(settle(() -> windows(fp) != null && windows(fp).mList.size() == 1));
        windows(fp).getView().findViewById(R.id.btnAdd).performClick();
        // Adding a window closes the sheet, so windows(fp) returns null, and opens a second tab.
        assertTrue(settle(() -> windows(fp) == null && fp.getTabCount() == 2));
        // The windows button's name label shows the tab count, which reads "2" once the new tab
        // exists.
        assertTrue(settle(() -> "2".contentEquals(((TextView) nav.getChildAt(3).findViewById(R.id.name)).getText())));

        nav.getChildAt(3).performClick();
        // The new window sits at position 1 and is the selected one.
        assertTrue(settle(() -> windows(fp) != null && windows(fp).mList.size() == 2 && windows(fp).mList.getItem(1).isSelected()));
        // Tapping the row at position 0 switches the content back to the first tab.
        windows(fp).mList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(settle(() -> fp.getContentFragment().getCurrentIndex() == 0));

        nav.getChildAt(3).performClick();
        assertTrue(settle(() -> windows(fp) != null && windows(fp).mList.size() == 2));
        // Deleting position 1 removes the second tab. The sheet stays open, and its list is
        // checked without waiting once the tab count has settled.
        windows(fp).delItem(1);
        assertTrue(settle(() -> fp.getTabCount() == 1));
        assertEquals(1, windows(fp).mList.size());
    }

    @Test
    public void eachSchemeOpensItsPageInTheFrame() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        Fp fp = activity.getPageFragment();
        // Each route below opens a different thing: "m:history" a LocalPage holding
        // FvUserDataView, "qr:0" an ExtendStudio page, and ":about" an FvDiaMg dialog fragment.
        Mg.INSTANCE.loadAsync("m:history");
        assertTrue(settle(() -> fp.getCurrentPage() instanceof LocalPage && fp.getCurrentPage().getView() != null
                && find(fp.getCurrentPage().getView(), FvUserDataView.class) != null));
        Mg.INSTANCE.loadAsync("qr:0");
        assertTrue(settle(() -> fp.getCurrentPage() instanceof ExtendStudio && fp.getCurrentPage().getView() != null));
        Mg.INSTANCE.loadAsync(":about");
        // The FvDiaMg counts only once its view has been built and shows the 隐私政策 text.
        assertTrue(settle(() -> find(fp.getChildFragmentManager(), FvDiaMg.class) != null
                && find(fp.getChildFragmentManager(), FvDiaMg.class).getView() != null
                && shown(find(fp.getChildFragmentManager(), FvDiaMg.class).getView(), "隐私政策") != null));
        // A light site address whose sign no installed extension holds is handed to the system.
        Mg.INSTANCE.loadAsync("qm:nosuchsite/index.mk");
        // The hand-off is seen as the next started activity, whose data string must be the address
        // exactly as it was passed.
        assertTrue(settle(() -> shadowOf(activity).peekNextStartedActivity() != null
                && "qm:nosuchsite/index.mk".equals(shadowOf(activity).peekNextStartedActivity().getDataString())));
    }

    /**
     * Returns the window-list sheet currently attached to Fp, or null while it is closed.
     */
    private static BottomChuangKou windows(Fp fp) {
        return find(fp.getChildFragmentManager(), BottomChuangKou.class);
    }


}
