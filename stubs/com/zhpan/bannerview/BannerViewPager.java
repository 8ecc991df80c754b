// Stand-in for BannerViewPager (com.zhpan.bannerview, not served here), with the member names its
// caller uses: a ViewPager2 of pages from the adapter, a row of indicator dots, automatic
// turning every bannerManager.getBannerOptions().interval milliseconds, and a page style (4: the neighbouring pages show at the
// sides). It stops turning while the activity is paused.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout implements LifecycleEventObserver {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    /** Indicator: style (4 draws bars, else dots), slide mode, checked and normal colours. */
    public static class IndicatorOptions {
        /**
         * slideMode is kept but never read here. The dots change colour at once on each new page,
         * where the library animates them by slide mode.
         */
        public int indicatorStyle, slideMode, checkedSliderColor = 0xFF666666, normalSliderColor = 0xFFCCCCCC;
    }

    /** Turning interval in milliseconds, and the indicator's options. */
    public static class Options {
        public int interval = 3000;
        public final IndicatorOptions indicatorOptions = new IndicatorOptions();
    }

    public static class BannerManager {
        private final Options options = new Options();

        public Options getBannerOptions() {
            return options;
        }
    }

    public final BannerManager bannerManager = new BannerManager();
    public BaseBannerAdapter<T> adapter;

    private final ViewPager2 pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlay;
    private boolean looping;
    private int pageStyle;
    private OnPageClickListener clickListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            // The library pages on endlessly when looping. This stub wraps from the last page back
            // to page 0 with a visible backward scroll, and it keeps reposting even with fewer
            // than two pages.
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, bannerManager.getBannerOptions().interval);
        }
    };

    public BannerViewPager(Context context) {
        super(context);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                paintIndicator(position);
            }
        });
    }

    /** Turns the pages by themselves, or stops doing so. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) startLoop(); else stopLoop();
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        clickListener = listener;
        if (adapter != null) adapter.clickListener = listener;
    }

    /** Page style: 0 one page, 4 the neighbouring pages show at the sides. */
    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    /** The indicator's visibility (View.VISIBLE, INVISIBLE or GONE). */
    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    /** Sets the pager up with the adapter and the chosen style. */
    public void create() {
        if (adapter == null) return;
        adapter.clickListener = clickListener;
        pager.setAdapter(adapter);
        View inner = pager.getChildAt(0);
        // Style 4 is the only page style this stub draws. Putting 30 dp of padding at each side of
        // the pager's inner RecyclerView, with clipping off, lets the neighbouring pages show. The
        // library's other styles, such as scaled side pages, fall back to one page.
        if (pageStyle == 4 && inner instanceof RecyclerView) {
            int side = dp(30);
            inner.setPadding(side, 0, side, 0);
            ((RecyclerView) inner).setClipToPadding(false);
            pager.setOffscreenPageLimit(1);
        }
        buildIndicator();
        if (autoPlay) startLoop();
    }

    /** Shows these pages from the first. */
    public void refreshData(List<? extends T> list) {
        if (adapter == null) return;
        adapter.data.clear();
        adapter.data.addAll(list);
        adapter.notifyDataSetChanged();
        buildIndicator();
        pager.setCurrentItem(0, false);
        if (autoPlay) startLoop();
    }

    /** Stops turning the pages. */
    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(turn);
    }

    private void startLoop() {
        if (looping || adapter == null) return;
        looping = true;
        handler.postDelayed(turn, bannerManager.getBannerOptions().interval);
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count < 2) return;
        for (int k = 0; k < count; k++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bannerManager.getBannerOptions().indicatorOptions.indicatorStyle == 4 ? dp(12) : dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, lp);
        }
        paintIndicator(pager.getCurrentItem());
    }

    private void paintIndicator(int current) {
        for (int k = 0; k < indicator.getChildCount(); k++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(3));
            shape.setColor(k == current ? bannerManager.getBannerOptions().indicatorOptions.checkedSliderColor : bannerManager.getBannerOptions().indicatorOptions.normalSliderColor);
            indicator.getChildAt(k).setBackground(shape);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) stopLoop();
        else if (event == Lifecycle.Event.ON_RESUME && autoPlay) startLoop();
    }
}
