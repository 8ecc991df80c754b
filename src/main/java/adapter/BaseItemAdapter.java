package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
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
    /** Views above and below the items, each stacked in one row; null until the first is added. */
    private LinearLayout headerLayout, footerLayout;
    private boolean headerWithEmpty, footerWithEmpty;
    /** Load more: on, asked and not yet answered, or told that no more pages come. */
    private boolean loadMoreEnabled = true, loadingMore, loadMoreEnded;
    private RecyclerView recyclerView;

    public BaseItemAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public BaseItemAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(VH helper, T item);

    public android.content.Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> list) {
        data = list == null ? new ArrayList<>() : list;
        loadingMore = false;
        loadMoreEnded = false;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        boolean wasEmpty = showsEmpty();
        data.add(item);
        if (wasEmpty) notifyDataSetChanged();
        else notifyItemInserted(data.size() - 1 + getHeaderLayoutCount());
    }

    public void addData(Collection<? extends T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        if (showsEmpty()) notifyDataSetChanged();
        else notifyItemRemoved(position + getHeaderLayoutCount());
    }

    /** Shown as the only row while the list is empty. */
    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        return emptyView != null && data.isEmpty();
    }

    public void addHeaderView(View view) {
        headerLayout = addToRow(headerLayout, view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerLayout = addToRow(footerLayout, view);
        notifyDataSetChanged();
    }

    private LinearLayout addToRow(LinearLayout row, View view) {
        if (row == null) {
            row = new LinearLayout(view.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ViewGroup old = (ViewGroup) view.getParent();
        if (old != null) old.removeView(view);
        row.addView(view);
        return row;
    }

    /** Whether the header and footer still show while the empty view stands for the items. */
    public void setHeaderFooterEmpty(boolean header, boolean footer) {
        headerWithEmpty = header;
        footerWithEmpty = footer;
        notifyDataSetChanged();
    }

    @Override
    public int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 && (!showsEmpty() || headerWithEmpty) ? 1 : 0;
    }

    private int getFooterLayoutCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 && (!showsEmpty() || footerWithEmpty) ? 1 : 0;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener);
        this.recyclerView = recyclerView;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        loadingMore = false;
        loadMoreEnded = false;
    }

    /** No more pages; the list asks again only after setEnableLoadMore or setNewData. */
    public void loadMoreEnd(boolean gone) {
        loadingMore = false;
        loadMoreEnded = true;
    }

    /** The page failed; the next time the last item shows, it is asked for again. */
    public void loadMoreFail() {
        loadingMore = false;
    }

    /** Turns load more off while all items fit on the screen. */
    public void disableLoadMoreIfNotFullPage() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.post(() -> {
            if (manager.findFirstCompletelyVisibleItemPosition() == 0
                    && manager.findLastCompletelyVisibleItemPosition() == getItemCount() - 1) {
                setEnableLoadMore(false);
            }
        });
    }

    /** The view with this id in the row at position, or null when that row is not laid out. */
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        if (recyclerView == null) return null;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position + getHeaderLayoutCount());
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + (showsEmpty() ? 1 : data.size()) + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header) return HEADER_VIEW;
        int items = showsEmpty() ? 1 : data.size();
        if (position >= header + items) return FOOTER_VIEW;
        return showsEmpty() ? EMPTY_VIEW : getDefItemViewType(position - header);
    }

    /** The view type of the item at this index of the data. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW || viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
            View fixed = viewType == EMPTY_VIEW ? emptyView : viewType == HEADER_VIEW ? headerLayout : footerLayout;
            ViewGroup old = (ViewGroup) fixed.getParent();
            if (old != null) old.removeView(fixed);
            return new BaseViewHolder(fixed);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        BaseViewHolder holder = createHolder(view);
        bindRowListeners(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW) return;
        position -= getHeaderLayoutCount();
        convert((VH) holder, data.get(position));
        if (position == data.size() - 1 && loadMoreListener != null && loadMoreEnabled && !loadingMore && !loadMoreEnded) {
            loadingMore = true;
            loadMoreListener.onLoadMoreRequested();
        }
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
    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;
}
