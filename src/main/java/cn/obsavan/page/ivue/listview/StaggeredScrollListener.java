package cn.obsavan.page.ivue.listview;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager;

import org.jetbrains.annotations.NotNull;

/**
 * Every callback of a is forwarded to manager.e1(), whatever the state value; the recyclerView
 * argument is not read.
 */
public final class StaggeredScrollListener extends RecyclerView.t_2 {

    public final IStaggeredGridLayoutManager manager;

    public StaggeredScrollListener(IStaggeredGridLayoutManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(@NotNull final RecyclerView recyclerView, int state) {
        this.manager.e1();
    }
}
