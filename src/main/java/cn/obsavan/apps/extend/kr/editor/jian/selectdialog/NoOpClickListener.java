/*
 * Supplies one shared View.OnClickListener, INSTANCE, whose onClick ignores the view and does
 * nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
}
