/*
 * Caches each child view it finds by id, so a row searches its view tree once per id, and every
 * setter returns the holder so calls can be chained. The adapter field is set only by
 * ListAdapter.bindRowListeners when a data row is made. BaseItemAdapter makes header, footer and
 * empty rows without that call, so child clicks in those rows reach no listener.
 */
package adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a ListAdapter: finds its views once and sets text, images, visibility and checks;
 * addOnClickListener makes child views report to the adapter's child click listener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id and kept for the holder's life, so a row that is reused for another item
     * keeps the same view objects.
     */
    private final SparseArray<View> views = new SparseArray<>();
    ListAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * The cast is unchecked, so the caller's declared type decides; asking for a TextView with an
     * ImageView's id fails with ClassCastException only where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(int id, int color) {
        TextView view = getView(id);
        view.setTextColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int id, int color) {
        getView(id).setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setImageResource(int id, int res) {
        ImageView view = getView(id);
        view.setImageResource(res);
        return this;
    }

    /** Visible, or invisible but still taking its space. */
    public BaseViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** Visible, or gone. */
    public BaseViewHolder setGone(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setChecked(int id, boolean checked) {
        ((Checkable) getView(id)).setChecked(checked);
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int id, CompoundButton.OnCheckedChangeListener listener) {
        ((CompoundButton) getView(id)).setOnCheckedChangeListener(listener);
        return this;
    }

    /** Clicks on these child views go to the adapter's child click listener with this row's position. */
    public BaseViewHolder addOnClickListener(int... ids) {
        // An id with no view in this row is skipped rather than failing.
        for (int id : ids) {
            View view = getView(id);
            if (view == null) continue;
            view.setOnClickListener(v -> {
                // The position is read at click time, so it follows moves made after binding:
                // adapter position 3 with one header row is reported as item 2. Nothing is
                // reported while the adapter is unset or the row has no position, as while it is
                // being removed.
                int bindPos = getBindingAdapterPosition();
                int pos = adapter == null || bindPos == RecyclerView.NO_POSITION ? RecyclerView.NO_POSITION
                        : bindPos - adapter.getHeaderLayoutCount();
                if (adapter != null && adapter.onItemChildClickListener != null && pos != RecyclerView.NO_POSITION) {
                    adapter.onItemChildClickListener.onItemChildClick(adapter, v, pos);
                }
            });
        }
        return this;
    }
}
