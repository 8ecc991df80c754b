package adapter;

/** An item of a MultiTypeListAdapter: its type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
