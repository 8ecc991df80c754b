/*
 * Binds MkVarListItem rows into a list that can be reordered by dragging. Each row is indented by
 * its level and shows a name label and a value colored by its value type. When onValueChanged is
 * set and the value view is an EditText, edits are reported through a ValueTextWatcher. The
 * watcher is kept in the value view's tag so a reused row can detach it before rebinding.
 * onItemMove swaps the entries in the backing data so the data order follows the drag.
 */
package cn.obsavan.apps.extend.kr.mk_card;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.e3.app.ColorPalette;
import cn.obsavan.jusou.R;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import adapter.BaseViewHolder;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function2;
import cn.obsavan.toolutils.ViewUtils;

public final class MkVarListAdapter extends adapter.BaseItemAdapter<MkVarListItem, MyItemBaseViewHolder> implements drag.DragCallback.DragListener {

    /**
     * Receives the new text and the row's layout position; while it is null, binding attaches no
     * watcher.
     */
    @Nullable
    public Function2<? super String, ? super Integer, Unit> onValueChanged;

    @Override
    public void onItemMove(int i, int i2) {
        // Swaps the two entries in the backing list and then notifies the move so the displayed
        // rows follow.
        Collections.swap(data, i, i2);
        notifyItemMoved(i, i2);
    }

    public MkVarListAdapter(int i, @NotNull List<MkVarListItem> list) {
        super(i, list);
        App.Companion companion = App.Companion;
        companion.getColor(R.color.back);
        companion.getColor(R.color.back2);
    }

    @Override
    protected void convert(MyItemBaseViewHolder baseHolder, MkVarListItem item) {
        int accentColor;

        // A null holder or item skips binding and leaves the row as it was.
        if (baseHolder == null || item == null) {
            return;
        }

        baseHolder.getLayoutPosition();
        // Indent nested items by their level
        if (item.getLevel() == 0) {
            baseHolder.getView(R.id.ttMargin).setPadding(0, 0, 0, 0);
        } else {
            // Indents by 15dp per level, converted to pixels; e.g. level 2 pads by 30dp.
            baseHolder.getView(R.id.ttMargin).setPadding(ViewUtils.dpToPx(item.getLevel() * 15), 0, 0, 0);
        }

        TextView nameView = (TextView) baseHolder.getView(R.id.name);
        TextView valueView = (TextView) baseHolder.getView(R.id.value);

        // A non-empty name becomes "x = " for type 0 and "x * = " for any other type; an empty
        // name hides the label.
        if (item.getName().length() > 0) {
            if (item.getType() == 0) {
                nameView.setText(item.getName());
            } else {
                nameView.setText(item.getName() + " *");
            }

            nameView.setText(nameView.getText() + " = ");

            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
            nameView.setText("");
        }
        // Detaching the old watcher before setText stops the bound value from firing
        // onValueChanged, and it keeps watchers from stacking up each time a row is rebound.
        Object oldWatcher = valueView.getTag(R.id.value);
        if (oldWatcher instanceof TextWatcher) {
            valueView.removeTextChangedListener((TextWatcher) oldWatcher);
            valueView.setTag(R.id.value, null);
        }
        valueView.setText(item.getValue());

        // Value types 5 and 12 use the primary color, 6 uses the error color, and every other type
        // uses the accent color.
        if (item.getValueType() != 5) {
            if (item.getValueType() == 6) {
                accentColor = ColorPalette.errorColor;
            } else if (item.getValueType() != 12) {
                accentColor = ColorPalette.accentColor;
            } else {
                accentColor = ColorPalette.primaryColor;
            }
        } else {
            accentColor = ColorPalette.primaryColor;
        }
        valueView.setTextColor(accentColor);



        // The watcher is attached after setText, so binding itself never reports a change.
        if (onValueChanged != null) {
            View view = baseHolder.getView(R.id.value);
            if (view instanceof EditText) {
                ValueTextWatcher watcher = new ValueTextWatcher(this, baseHolder);
                ((EditText) view).addTextChangedListener(watcher);
                view.setTag(R.id.value, watcher);
            }
        }
        // Registers the value view and five buttons by id for click handling.
        baseHolder.addOnClickListener(R.id.value, R.id.btnPut, R.id.btnDown, R.id.btnMore, R.id.btnDelete, R.id.btnUp);
    }
}
