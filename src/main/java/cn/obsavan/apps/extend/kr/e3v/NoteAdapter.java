/*
 * Binds NoteItem objects to list rows by writing each note's text into the ttNotes view.
 */
package cn.obsavan.apps.extend.kr.e3v;

import android.view.View;

import cn.obsavan.jusou.R;

import adapter.BaseViewHolder;
import adapter.BaseItemAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NoteAdapter extends BaseItemAdapter {

    public NoteAdapter(int i, @NotNull List<? extends Object> items) {
        super(i, items);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        NoteItem noteItem = (NoteItem) item;
        // A null holder or a null item leaves the row as it was; an item that is not a NoteItem
        // fails the cast above.
        if (holder != null && noteItem != null) {
            boolean isEmpty = noteItem.text.length() == 0;
            if (isEmpty) {
                // An empty note takes no space in the row.
                holder.getView(R.id.ttNotes).setVisibility(View.GONE);
            } else {
                // Because convert can hide this view, a holder bound again must have it shown
                // before the text is set.
                holder.getView(R.id.ttNotes).setVisibility(View.VISIBLE);
                holder.setText(R.id.ttNotes, noteItem.text);
            }
        }
    }
}
