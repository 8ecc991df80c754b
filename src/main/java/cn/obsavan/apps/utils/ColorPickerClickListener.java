/*
 * Passes a click, with the stored HostContext and Dialog, to
 * CatalogInputDialogAction.dismissOnClick when type is 0.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import app.tasks.HostContext;

public final class ColorPickerClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    public ColorPickerClickListener(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            // The casts happen only in this branch; any other type falls out of the switch and
            // ignores the click.
            case 0:
                CatalogInputDialogAction.dismissOnClick((HostContext) this.first, (Dialog) this.second, view);
                return;
        }
    }
}
