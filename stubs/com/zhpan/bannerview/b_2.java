// Stand-in for the banner library's page adapter (BannerViewPager is not served here): pages are
// made from the layout that l() names and bound through k().
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import s9.a_2;

public abstract class b_2<T> extends RecyclerView.Adapter<a_2<T>> {
    final List<T> data = new ArrayList<>();
    BannerViewPager.OnPageClickListener clickListener;

    /** Binds one page; pageSize is the number of pages. */
    protected abstract void k(a_2<T> holder, T data, int position, int pageSize);

    /** The layout of a page of this view type. */
    protected abstract int l(int viewType);

    @NonNull
    @Override
    public a_2<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(l(viewType), parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new a_2<>(view);
    }

    @Override
    public void onBindViewHolder(@NonNull a_2<T> holder, int position) {
        k(holder, data.get(position), position, data.size());
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (clickListener != null && pos != RecyclerView.NO_POSITION) clickListener.onPageClick(v, pos);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
