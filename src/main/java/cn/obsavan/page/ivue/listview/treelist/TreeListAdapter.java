/*
 * Binds TreeListItem rows: each row shows the item's name, a dash string as long as its level, an
 * icon chosen by type, and an optional selection highlight.
 */
package cn.obsavan.page.ivue.listview.treelist;

import android.view.View;

import cn.obsavan.jusou.R;

import adapter.BaseViewHolder;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TreeListAdapter extends adapter.BaseItemAdapter {

    /**
     * Highlight colour for selected rows; 0 leaves row backgrounds as they are.
     */
    public int selectedColor;

    public TreeListAdapter(int layoutId, @NotNull List data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Object obj) {
        final TreeListItem item = (TreeListItem) obj;
        if (helper == null||item==null)return;
        helper.setText(R.id.ttName, item.getName());
        String m = "";
        final int level = item.getLevel();
        // Level 3 gives "---"; a level of 0 or below leaves the indent text empty.
        for (int index = 0; index < level; index++) {
            m+="-";
        }
        helper.setText(R.id.ttMargin,m);
        int src = 0;
        // Type 0 rows show icState (xia when open, you when closed) and register it as a child
        // click target; other types hide it.
        if (item.getType() == 0) {
            helper.setVisible(R.id.icState, true);
            helper.addOnClickListener(R.id.icState);
            helper.setImageResource(R.id.icState, item.isOpen() ? R.mipmap.xia : R.mipmap.you);
            src = R.mipmap.mulu;
        } else {
            helper.setVisible(R.id.icState, false);
            src = R.mipmap.wenjian;
        }
        helper.setImageResource(R.id.icType, src);
        // Unselected rows are set to 0, which is transparent, so a reused row loses an earlier
        // highlight.
        if (selectedColor != 0) {
            View v = helper.getView(R.id.bg);
            if (v != null) {
                if(item.getSel()){
                    v.setBackgroundColor(selectedColor);
                }else{
                    v.setBackgroundColor(0);
                }
            }
        }
    }

}
