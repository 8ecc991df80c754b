package cn.obsavan.apps.extend;

import android.view.View;

import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianIfBlockView;
import cn.obsavan.apps.extend.mk.MKView;

/**
 * One listener class whose behaviour is chosen by actionId. The three shared instances use ids 0,
 * 1 and 2.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int actionId;

    public static final ActionClickListener DEBUG_ACTION = new ActionClickListener(0);
    public static final ActionClickListener SELECT_ACTION = new ActionClickListener(1);
    public static final ActionClickListener MK_ACTION = new ActionClickListener(2);

    public ActionClickListener(int action) {
        actionId = action;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0: {
                int DEFAULT_MARGIN = E3DebugView.DEFAULT_MARGIN;
                break;
            }
            case 1: {
                int DEFAULT_INDEX = JianIfBlockView.DEFAULT_INDEX;
                break;
            }
            // Every id other than 0 and 1, including the id 2 of MK_ACTION, ends up in
            // MKView.doNothing.
            default: {
                MKView.doNothing(view);
                break;
            }
        }
    }
}
