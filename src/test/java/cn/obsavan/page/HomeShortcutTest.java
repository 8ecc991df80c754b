/*
 * Edits the home page's shortcut grid through its UI and checks both the grid and the LitePal
 * table of HomeItemSql rows. Both tests switch the page into edit mode before acting and check
 * what the grid shows only after leaving edit mode.
 */
package cn.obsavan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.AppTestCase;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;

public class HomeShortcutTest extends AppTestCase {

    @Test
    public void aShortcutAddedOnTheHomePageShowsInTheGrid() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        HomePage home = (HomePage) activity.getPageFragment().getCurrentPage();
        home.setEditMode(true);
        shown(home.getView(), "扩展");
        RecyclerView grid = home.listView;
        Dialog before = ShadowDialog.getLatestDialog();
        // In edit mode the last grid position is clicked; a new dialog, the add menu, must appear
        // before its 创建网页 entry is chosen.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != before));
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), "创建网页");
        // Waits for the editor dialog, recognised by its tdName field.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().findViewById(R.id.tdName) != null));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.tdName)).setText("新站");
        ((EditText) editor.findViewById(R.id.tdUrl)).setText("https://example.org/new");
        editor.findViewById(R.id.btnComplete).performClick();
        home.setEditMode(false);
        assertTrue(settle(() -> shown(home.getView(), "新站") != null));
    }

    @Test
    public void theDeleteMarkDeletesTheShortcut() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        HomePage home = (HomePage) activity.getPageFragment().getCurrentPage();
        home.setEditMode(true);
        shown(home.getView(), "扩展");
        cn.obsavan.apps.sql.HomeItemSql first = home.getItems().get(0);
        // Row count before deleting, so the check below expects exactly one fewer stored shortcut,
        // for example 8 rows becoming 7.
        int stored = LitePal.count(cn.obsavan.apps.sql.HomeItemSql.class);
        home.listView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        assertFalse(home.getItems().contains(first));
        assertEquals(stored - 1, LitePal.count(cn.obsavan.apps.sql.HomeItemSql.class));
        home.setEditMode(false);
        // Once out of edit mode no view may show the deleted shortcut's name.
        assertNull(shown(home.getView(), first.getName()));
    }
}
