/*
 * Keeps its own list of titles. addTab grows it one tab at a time, and notifyDataSetChanged
 * replaces it from the pager's adapter; either way refreshTabs recreates every tab view. Swipes
 * reach markCurrent through the pager listener, and taps reach it through setCurrentTab.
 * markCurrent restyles the tabs and centres the current one when the strip sits inside a
 * HorizontalScrollView.
 */
package cn.obsavan.page.ivue.slidingtab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip for a ViewPager: one text tab per title. Tapping a tab shows its page, and the shown
 * page's tab is the marked one. Tabs keep their own width; a HorizontalScrollView around the strip
 * scrolls the ones that don't fit, and the marked tab is brought into view.
 */
public class SlidingTabLayout extends LinearLayout {

    public ViewPager mViewPager;
    public int mCurrentTab;
    private final List<String> titles = new ArrayList<>();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentTab = position;
                markCurrent();
            }
        });
        // This uses the titles already held, not the adapter's, so notifyDataSetChanged is needed
        // to take the titles from the pager.
        refreshTabs();
    }

    public List<String> getTitles() {
        return titles;
    }

    public void addTab(String title) {
        titles.add(title);
        refreshTabs();
    }

    /** Takes the titles again from the pager's adapter. */
    public void notifyDataSetChanged() {
        titles.clear();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                // A null page title gives an empty tab rather than being skipped, so each tab
                // index stays equal to its page index.
                titles.add(title == null ? "" : title.toString());
            }
        }
        refreshTabs();
    }

    public String getTabTitle(int index) {
        // An index outside the list gives null rather than throwing.
        return index >= 0 && index < titles.size() ? titles.get(index) : null;
    }

    public void refreshTabs() {
        removeAllViews();
        // This is 10 dp in pixels: at density 3 each tab gets 30 px of side padding and 15 px at
        // top and bottom.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            // The per-iteration copy lets each tab's lambda keep its own position.
            tab.setOnClickListener(v -> setCurrentTab(index));
            addView(tab);
        }
        // The new tab views start unstyled, so the mark has to be applied again.
        markCurrent();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int index) {
        mCurrentTab = index;
        // Moving the pager also marks the tab through its listener. The call below covers the
        // cases with no pager or an index the adapter lacks, where only mCurrentTab and the mark
        // change.
        if (mViewPager != null && mViewPager.getAdapter() != null && index < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(index);
        }
        markCurrent();
    }

    private void markCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because refreshTabs adds only TextViews to this layout.
            TextView tab = (TextView) getChildAt(i);
            boolean current = i == mCurrentTab;
            tab.setSelected(current);
            tab.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(current ? 1f : 0.6f);
            if (current && getParent() instanceof HorizontalScrollView) {
                HorizontalScrollView scroll = (HorizontalScrollView) getParent();
                // Example: a tab at left 500 and width 100 in a 300 px scroll view scrolls to 500
                // - 100 = 400, which puts the tab in the middle.
                tab.post(() -> scroll.smoothScrollTo(tab.getLeft() - (scroll.getWidth() - tab.getWidth()) / 2, 0));
            }
        }
    }
}
