/*
 * Stores three untyped values and, on a click, casts them for one of three button handlers chosen
 * by type. Type 0 reads them as Activity, EditText and Dialog. Type 1 reads them as
 * TouchDismissDialog, Function1 and CodeEditor. Every other type reads TouchDismissDialog,
 * Function1 and TreeFileList. Callers must pass the values in the order the chosen branch casts
 * them.
 */
package cn.obsavan.apps.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import cn.obsavan.apps.extend.e3v.codeer.CodeEditor;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;
import cn.obsavan.utils.UDialog;

import kotlin.jvm.functions.Function1;
public final class MultiActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiActionClickListener(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                Widget$editHomeItem$1$1.onButtonClick((Activity) this.first, (EditText) this.second, (Dialog) this.third, view);
                return;
            case 1:
                Widget$showCodeEditer$1$1.onButtonClick((UDialog.TouchDismissDialog) this.first, (Function1) this.second, (CodeEditor) this.third, view);
                return;
            // Any type other than 0 or 1 ends here; for example type 2 with a CodeEditor as third
            // value fails the TreeFileList cast.
            default:
                Widget$3.onConfirmClick((UDialog.TouchDismissDialog) this.first, (Function1) this.second, (TreeFileList) this.third, view);
                return;
        }
    }
}
