/*
 * Tests a ListView set up with the small check-item layout: an item whose check value is false
 * shows a visible, unticked CheckBox, and ticking it reports true once through the adapter's
 * setOnItemChecked callback.
 */
package cn.obsavan.toolutils.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import cn.obsavan.AppTestCase;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rows of the check lists, bound from each item's values by view id name. */
public class ItemAdapterTest extends AppTestCase {

    @Test
    public void aCheckBoxRowShowsItsBooleanAndReportsATick() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        ListView list = new ListView(activity, null);
        // The list becomes the activity's content so it is laid out and its rows can be found as
        // shown.
        activity.setContentView(list);
        list.setupAdapter(R.layout.diautils_check_mini_item, 1, false);
        ListItem2 item = new ListItem2("甲");
        item.putValue("check", false);
        list.set(Collections.singletonList(item));
        List<Boolean> ticks = new ArrayList<>();
        // The callback is set after the item is bound, so the list below expects a single entry
        // from the tick alone.
        list.getNAdapter().setOnItemChecked((checked, position) -> { ticks.add(checked); return kotlin.Unit.INSTANCE; });
        assertTrue(settle(() -> find(list, CheckBox.class) != null && shown(list, "甲") != null));
        CheckBox box = find(list, CheckBox.class);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());
        box.setChecked(true);
        // Exactly one report of true shows the tick was passed on once with its new state.
        assertEquals(Collections.singletonList(true), ticks);
    }
}
