/*
 * Maps item types to row layouts through addItemType. getDefItemViewType reads the type from items
 * that implement MultiItemEntity, and BaseItemAdapter inflates the layout that getLayoutId gives
 * for that type.
 */
package adapter;

import android.util.SparseIntArray;

import java.util.List;

/** A BaseItemAdapter whose rows take the layout added for their item's type. */
public abstract class MultiTypeListAdapter<T, VH extends BaseViewHolder> extends BaseItemAdapter<T, VH> {

    private final SparseIntArray layouts = new SparseIntArray();

    public MultiTypeListAdapter(List<T> data) {
        super(0, data);
    }

    public void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        return item instanceof MultiItemEntity ? ((MultiItemEntity) item).getItemType() : 0;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // A type with no layout added, including 0 for items that are not MultiItemEntity, falls
        // back to layoutResId, which this constructor sets to 0.
        return layouts.get(viewType, layoutResId);
    }
}
