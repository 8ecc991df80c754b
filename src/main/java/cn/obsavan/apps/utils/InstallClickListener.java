/*
 * The constructor fixes the route. The Function2 form sets type 1 and the HostContext form sets
 * type 0, so type always matches what target holds and onClick's casts line up.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function2;
import app.tasks.HostContext;

public final class InstallClickListener implements View.OnClickListener {
    public final int type;
    public final Dialog dialog;
    public final Object target;

    public InstallClickListener(Dialog dialog, Function2 callback) {
        this.type = 1;
        this.dialog = dialog;
        this.target = callback;
    }

    /**
     * The argument order differs from the other constructor; the two overloads are told apart by
     * the type of their first parameter.
     */
    public InstallClickListener(HostContext hostContext, Dialog dialog) {
        this.type = 0;
        this.target = hostContext;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // Here target holds the HostContext, which only this type's constructor stores.
                DiaUtils$put$2$1.onButtonClick((HostContext) this.target, this.dialog, view);
                return;
            // Only type 1 reaches this branch, and its target is the Function2 callback.
            default:
                ExtendUtils$installCheck$1$1.onButtonClick(this.dialog, (Function2) this.target, view);
                return;
        }
    }
}
