/*
 * Measures and selects a TagListView built in code and never attached to a window; the activity
 * only supplies a context and resources. Selecting one tag clears the one before it. The measured
 * height is the first child's height plus vertical padding, capped by an AT_MOST spec, and a
 * wrapped width is the first child's width plus horizontal padding.
 */
package cn.obsavan.page.ivue.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.obsavan.AppTestCase;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.jusou.R;
import cn.wellalix.widget.listview.ListItem;

import java.util.Arrays;

import org.junit.Test;

/** The flow of tags that the 流标签 module and the tag dialogs show. */
public class TagListViewTest extends AppTestCase {

    @Test
    public void onlyTheLastTagSetSelectedStaysSelectedAndTheHeightHoldsThePaddingWithinItsSpec() {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
        TagListView tags = new TagListView(activity);
        // The item layout is loaded before the items are added, and each tag is built from it.
        tags.loadStyle(R.layout.o_tag);
        tags.addItems(Arrays.asList(new ListItem("甲"), new ListItem("乙")));
        tags.setSelected(0);
        tags.setSelected(1);
        assertFalse(tags.getList().get(0).isSelected());
        assertTrue(tags.getList().get(1).isSelected());

        tags.setPadding(0, 10, 0, 10);
        // With an exact width of 1000 and no height limit, the expected height is the first
        // child's height plus 10 above and 10 below, that is row + 20.
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        tags.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rowHeight = tags.getChildAt(0).getMeasuredHeight();
        assertEquals(rowHeight + 20, tags.getMeasuredHeight());
        // Under an AT_MOST spec of row height the padding no longer fits, and the view reports
        // exactly the limit rather than row + 20.
        tags.measure(width, View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.AT_MOST));
        assertEquals(rowHeight, tags.getMeasuredHeight());

        // Wrapped, the width holds the widest row and the padding beside it.
        TagListView wrapped = new TagListView(activity);
        wrapped.loadStyle(R.layout.o_tag_bold);
        wrapped.addItem(new ListItem("甲"));
        wrapped.setPadding(15, 0, 25, 0);
        wrapped.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Left and right padding of 15 and 25 add 40 to the single child's width.
        assertEquals(wrapped.getChildAt(0).getMeasuredWidth() + 40, wrapped.getMeasuredWidth());

        // With an item layout that has no name view, the selection still moves.
        TagListView plain = new TagListView(activity);
        plain.loadStyle(R.layout.f_error);
        plain.addItems(Arrays.asList(new ListItem("甲"), new ListItem("乙")));
        plain.setSelected(0);
        plain.setSelected(1);
        assertFalse(plain.getList().get(0).isSelected());
        assertTrue(plain.getList().get(1).isSelected());
    }
}
