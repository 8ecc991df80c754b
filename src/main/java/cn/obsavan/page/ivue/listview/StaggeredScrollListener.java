package cn.obsavan.page.ivue.listview;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager;

import org.jetbrains.annotations.NotNull;

/**
 * Every scroll state change is forwarded to manager.invalidateSpanAssignments(), whatever the state value; the recyclerView
 * argument is not read.
 */
public final class StaggeredScrollListener extends RecyclerView.OnScrollListener {

    public final IStaggeredGridLayoutManager manager;

    public StaggeredScrollListener(IStaggeredGridLayoutManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScrollStateChanged(@NotNull final RecyclerView recyclerView, int state) {
        this.manager.invalidateSpanAssignments();
    }
}
