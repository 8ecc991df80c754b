package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A ListAdapter over a list of items, one row layout for all; subclasses bind a row in convert.
 * Rows are made as the holder class that the subclass names (a BaseViewHolder with a View
 * constructor).
 */
public abstract class BaseItemAdapter<T, VH extends BaseViewHolder> extends ListAdapter {

    protected int layoutResId;
    protected List<T> data;
    protected View emptyView;
    /** The context of the list the rows are made in; set when the first row is made. */
    protected android.content.Context mContext;

    public BaseItemAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public BaseItemAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(VH helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> list) {
        data = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void addData(Collection<? extends T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        notifyItemRemoved(position);
    }

    /** Shown as the only row while the list is empty. */
    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        return emptyView != null && data.isEmpty();
    }

    /** The view with this id in the row at position, or null when that row is not laid out. */
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        if (recyclerView == null) return null;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmpty() ? EMPTY_VIEW : super.getItemViewType(position);
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) {
            ViewGroup old = (ViewGroup) emptyView.getParent();
            if (old != null) old.removeView(emptyView);
            return new BaseViewHolder(emptyView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        BaseViewHolder holder = createHolder(view);
        bindRowListeners(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (showsEmpty()) return;
        convert((VH) holder, data.get(position));
        if (position == data.size() - 1 && loadMoreListener != null) loadMoreListener.onLoadMoreRequested();
    }

    private BaseViewHolder createHolder(View view) {
        for (Class<?> c = getClass(); c != null && c != BaseItemAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)
                        && arg != BaseViewHolder.class) {
                    try {
                        Constructor<?> ctor = ((Class<?>) arg).getDeclaredConstructor(View.class);
                        ctor.setAccessible(true);
                        return (BaseViewHolder) ctor.newInstance(view);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot make " + arg, e);
                    }
                }
            }
        }
        return new BaseViewHolder(view);
    }

    private static final int EMPTY_VIEW = 0x10000555;
}
