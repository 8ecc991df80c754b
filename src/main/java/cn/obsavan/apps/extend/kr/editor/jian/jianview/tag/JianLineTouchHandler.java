/*
 * Slides a JianLine row's data view sideways between its left and right views in response to a
 * drag. onDown clears the move flags and offset. onMove locks the drag axis once per gesture and,
 * for a horizontal drag, moves the data view by an offset clamped to the side views' widths.
 * onStop picks the new showToolVar and snaps the view to match it. All state lives on the line
 * (moveX, moveStata, showToolVar), so onDown must run first for onMove to decide the axis again.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag;

import android.view.MotionEvent;
import android.view.View;

import cn.obsavan.utils.DimenUtils;

import com.blankj.utilcode.util.TouchUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import cn.obsavan.toolutils.ViewUtils;

public final class JianLineTouchHandler extends TouchUtils.OnTouchUtilsListener {
    public final JianLine line;

    public JianLineTouchHandler(@NotNull JianLine line) {
        this.line = line;
    }

    @Override
    public boolean onDown(@Nullable View view, int i, int i2, @Nullable MotionEvent motionEvent) {
        JianTagViewGroup dataView = this.line.getDataView();
        if (dataView != null) {
            dataView.setMoveView(false);
        }
        this.line.getLeftView().setMoveView(false);
        this.line.getRightView().setMoveView(false);
        // Resetting moveStata to 0 lets the next onMove choose the axis afresh; without it, the
        // previous gesture's lock would carry over.
        this.line.setMoveX(0.0f);
        this.line.setMoveStata(0);
        return true;
    }

    @Override
    public boolean onMove(@Nullable View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, @Nullable MotionEvent motionEvent) {
        JianTagViewGroup dataView;
        // Decide once per gesture whether the drag is horizontal (1) or vertical (-1)
        if (this.line.getMoveStata() == 0) {
            // Equal totals, including both zero, give no direction, so the event is declined and
            // the axis stays undecided.
            if (i6 == i7) {
                this.line.setMoveStata(0);
                return false;
            }
            // i6 wins only when it exceeds 10 and the vertical distance. If neither axis is
            // chosen, the state stays 0 and the event is still reported handled.
            if (Math.abs(i6) > 10 && Math.abs(i6) > Math.abs(i7)) {
                this.line.setMoveStata(1);
            } else if (Math.abs(i7) > 10) {
                this.line.setMoveStata(-1);
            }
        }
        // E.g. i6 = 15 and i7 = 8 lock 1; i6 = 8 and i7 = 12 lock -1; i6 = 8 and i7 = 5 leave 0,
        // so nothing moves yet.
        if (this.line.getMoveStata() == 1) {
            JianTagViewGroup dataView2 = this.line.getDataView();
            if (dataView2 != null) {
                dataView2.setMoveView(true);
            }
            this.line.getLeftView().setMoveView(true);
            this.line.getRightView().setMoveView(true);
            // Stops the parent from taking the drag while the row moves. It is released again at
            // the end of onStop.
            this.line.getParent().requestDisallowInterceptTouchEvent(true);
            this.line.postInvalidate();
            int showToolVar = this.line.getShowToolVar();
            // The base offset depends on the resting state. State 1 starts from minus the right
            // view's width and is capped at 0, state -1 starts from the left view's width and is
            // floored at 0, and state 0 starts from zero. E.g. a right width of 200 with i6 = 50
            // gives -150, while i6 = 300 gives 100, which is capped to 0.
            if (showToolVar != -1) {
                if (showToolVar != 1) {
                    this.line.setMoveX(i6);
                } else {
                    this.line.setMoveX((-this.line.getRightView().getMeasuredWidth()) + i6);
                    if (this.line.getMoveX() > 0.0f) {
                        this.line.setMoveX(0.0f);
                    }
                }
            } else {
                this.line.setMoveX(this.line.getLeftView().getMeasuredWidth() + i6);
                if (this.line.getMoveX() < 0.0f) {
                    this.line.setMoveX(0.0f);
                }
            }
            // Keep the offset within the width of the side tool views
            if (this.line.getMoveX() < 0.0f && Math.abs(this.line.getMoveX()) > this.line.getRightView().getMeasuredWidth()) {
                // E.g. a right width of 200 turns a moveX of -260 into -200; the next check caps
                // positive offsets at the left width the same way.
                this.line.setMoveX(-this.line.getRightView().getMeasuredWidth());
            }
            if (this.line.getMoveX() > 0.0f && this.line.getMoveX() > this.line.getLeftView().getMeasuredWidth()) {
                this.line.setMoveX(this.line.getLeftView().getMeasuredWidth());
            }
            dataView = this.line.getDataView();
            if (dataView != null) {
                // Only the data view is moved; the left and right views keep their positions.
                dataView.setX(this.line.getMoveX());
            }
        }
        return true;
    }

    @Override
    public boolean onStop(@Nullable View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, @Nullable MotionEvent motionEvent) {
        // abs is the final drag distance, which the rules below compare against width thresholds.
        float abs = Math.abs(this.line.getMoveX());
        int showToolVar = this.line.getShowToolVar();
        // From state 0, a leftward offset beyond a fifth of the right width picks 1, and a
        // rightward one beyond a fifth of the left width picks -1. E.g. a right width of 200 and a
        // moveX of -50 give 50 > 40, so the state becomes 1. From 1 or -1, an offset toward the
        // other side returns to 0.
        if (showToolVar != -1) {
            if (showToolVar != 0) {
                if (showToolVar == 1) {
                    if (this.line.getMoveX() > 0.0f) {
                        this.line.setShowToolVar(0);
                    } else if (i4 != 0) {
                        JianLine jianLine = this.line;
                        jianLine.setShowToolVar(abs < ((float) (jianLine.getRightView().getMeasuredWidth() - ViewUtils.dpToPx(10))) ? 0 : 1);
                    }
                }
            } else if (this.line.getMoveX() < 0.0f) {
                if (abs > ((float) (this.line.getRightView().getMeasuredWidth() / 5))) {
                    this.line.setShowToolVar(1);
                }
            } else if (this.line.getMoveX() > 0.0f && abs > ((float) (this.line.getLeftView().getMeasuredWidth() / 5))) {
                this.line.setShowToolVar(-1);
            }
        } else if (this.line.getMoveX() < 0.0f) {
            this.line.setShowToolVar(0);
        } else if (i4 != 0) {
            JianLine jianLine2 = this.line;
            jianLine2.setShowToolVar(abs < ((float) (jianLine2.getLeftView().getMeasuredWidth() - ViewUtils.dpToPx(10))) ? 0 : -1);
        }
        // Snap the data view to the position of the selected tool state
        int showToolVar2 = this.line.getShowToolVar();
        // State -1 puts the view at the left width, 1 at minus the right width, and 0 back at 0;
        // any other value leaves it where it is.
        if (showToolVar2 != -1) {
            if (showToolVar2 != 0) {
                if (showToolVar2 == 1) {
                    JianTagViewGroup dataView = this.line.getDataView();
                    if (dataView != null) {
                        dataView.setX(-this.line.getRightView().getMeasuredWidth());
                    }
                }
            } else {
                JianTagViewGroup dataView2 = this.line.getDataView();
                if (dataView2 != null) {
                    dataView2.setX(0.0f);
                }
            }
        } else {
            JianTagViewGroup dataView3 = this.line.getDataView();
            if (dataView3 != null) {
                dataView3.setX(this.line.getLeftView().getMeasuredWidth());
            }
        }
        // Hands touch interception back to the parent, undoing the request made in onMove.
        this.line.getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }
}
