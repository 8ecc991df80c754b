/*
 * Routes every click through a switch on actionId: case 0 reads E3DebugView.DEFAULT_MARGIN, case 1
 * reads JianIfBlockView.DEFAULT_INDEX, and the view argument is not used.
 */
package cn.obsavan.apps.extend;

import android.view.View;

import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianIfBlockView;

/**
 * One listener class whose behaviour is chosen by actionId. The two shared instances use ids 0
 * and 1.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int actionId;

    public static final ActionClickListener DEBUG_ACTION = new ActionClickListener(0);
    public static final ActionClickListener SELECT_ACTION = new ActionClickListener(1);

    public ActionClickListener(int action) {
        actionId = action;
    }

    @Override
    public final void onClick(View view) {
        // Any id other than 0 and 1 matches no case, so clicks on a listener built with it have no
        // effect.
        switch (actionId) {
            case 0: {
                int DEFAULT_MARGIN = E3DebugView.DEFAULT_MARGIN;
                break;
            }
            case 1: {
                int DEFAULT_INDEX = JianIfBlockView.DEFAULT_INDEX;
                break;
            }
        }
    }
}
