/*
 * ViewPager that turns off overscroll, can be told to stop intercepting swipes, and reports every
 * touch to an outside listener. It also catches exceptions thrown by the base class's touch,
 * drawing and child-order code instead of crashing.
 */
package cn.obsavan.page.ivue.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * app实用类-MViewPager.java
 */
public class MViewPager extends androidx.viewpager.widget.ViewPager {

    public MViewPager(Context context) {
        super(context);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public boolean slideEnabled = true;

    public void setSlide(boolean slide) {
        this.slideEnabled = slide;
    }

    public OnTouchListener touchListener;

    /**
     * The listener is kept here and not passed to super, so dispatchTouchEvent calls it for every
     * event and its return value consumes nothing.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(MViewPager.this, ev);
        }
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception e){
            // If dispatch throws, the event counts as handled and goes no further.
            return true;
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getChildDrawingOrder(final int childCount, final int i) {
        try {
            return super.getChildDrawingOrder(childCount, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback draws child i at position i, in plain index order.
        return i;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // With sliding off, the pager never takes over a gesture from its children.
        if (!slideEnabled || ev == null) return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
