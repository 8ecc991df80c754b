/*
 * Forwards each text change in a list row's value field to the adapter's onValueChanged, passing
 * the new text and the holder's current layout position. The callback is read on every change, so
 * setting or clearing it later takes effect at once. The position is read at event time, so it
 * follows the row after a reorder. The before and after hooks do nothing.
 */
package cn.obsavan.apps.extend.kr.mk_card;

import android.text.Editable;
import android.text.TextWatcher;

import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function2;

public final class ValueTextWatcher implements TextWatcher {

    @NotNull
    public final MkVarListAdapter adapter;

    @NotNull
    public final MyItemBaseViewHolder holder;

    public ValueTextWatcher(@NotNull MkVarListAdapter adapter, @NotNull MyItemBaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void afterTextChanged(@Nullable Editable editable) {
    }

    @Override
    public void beforeTextChanged(@Nullable CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(@Nullable CharSequence charSequence, int i, int i2, int i3) {
        Function2<? super String, ? super Integer, Unit> twoArgFunction = adapter.onValueChanged;
        if (twoArgFunction != null) {
            twoArgFunction.invoke(String.valueOf(charSequence), Integer.valueOf(holder.getLayoutPosition()));
        }
    }
}
