package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the app's recycler adapters: row click, long click and child click listeners, and
 * the load-more hook. Rows are BaseViewHolders; BaseItemAdapter adds the data and the row layout.
 */
public abstract class ListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ListAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ListAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(ListAdapter adapter, View view, int position);
    }

    /** A row's download button (R.id.button), delivered as its child click. */
    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(ListAdapter adapter, View view, int position);
    }

    public interface ItemDownloadListener extends OnItemChildClickListener {
        void onDownloadClick(ListAdapter adapter, View view, int position);

        @Override
        default void onItemChildClick(ListAdapter adapter, View view, int position) {
            onDownloadClick(adapter, view, position);
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public OnItemChildClickListener onItemChildClickListener;
    public OnItemChildLongClickListener onItemChildLongClickListener;
    public RequestLoadMoreListener loadMoreListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Rows above the data (0 or 1); positions handed to listeners count from the first item. */
    public int getHeaderLayoutCount() {
        return 0;
    }

    /** Wires a new row's click and long click to the listeners set at the time of the click. */
    protected void bindRowListeners(final BaseViewHolder holder) {
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
            if (onItemClickListener != null && pos >= 0) {
                onItemClickListener.onItemClick(this, v, pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
            return onItemLongClickListener != null && pos != RecyclerView.NO_POSITION
                    && onItemLongClickListener.onItemLongClick(this, v, pos);
        });
    }
}
