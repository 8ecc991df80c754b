/*
 * Keeps a stack of Page fragments in a swipeable pager. It adds new pages either directly or after
 * loading them hidden, and turns edge swipes into in-page back and forward navigation. WebPage,
 * QmPage and preloaded pages wait in mCurrentPage until their view-complete listener or the
 * CountdownTimer finish callback runs; whichever runs first clears mCurrentPage, so the other
 * one's identity check fails and it does nothing. currentPage returns that pending page ahead of
 * the pager's selected item, so navigation and slide state target it while it loads. mLock guards
 * the adapter's page list, and isReady gates work until onCreateView has built the adapter and
 * pager.
 */
package cn.obsavan.theme.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.item.OItem
import cn.obsavan.jusou.R
import cn.obsavan.page.QmPage
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.vp.PageViewPagerAdapter
import cn.obsavan.theme.app.vp.PageViewPager
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.PageSlideHelper
import androidx.viewpager.widget.ViewPager
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs
import cn.obsavan.toolutils.ViewUtils

class Wp : ThemeBaseFragment() {

    private lateinit var mRoot : View
    private lateinit var mVp : PageViewPager

    private lateinit var mBackImage : ImageView
    private lateinit var mForwardImage : ImageView

    /**
     * Set to 35dp in onCreateView; both arrow images rest at a negative margin of this width and
     * count as fully revealed when their margin reaches 0.
     */
    private var mMarginWidth : Int = 0

    /**
     * Written only by updateSlideState and read by onSlide to decide whether a swipe may reveal
     * the back (left) or forward (right) arrow.
     */
    private var mCanGoBack : Boolean = false
    private var mCanGoForward : Boolean = false

    lateinit var nAdapter : PageViewPagerAdapter

    /**
     * This is the write half of a reentrant lock, so the thread holding it can lock it again;
     * updateSlideState relies on this when it reads currentPage.
     */
    val mLock = ReentrantReadWriteLock().writeLock()

    // page that is loading in the background and not yet shown in the pager
    var mCurrentPage : Page? = null

    val viewPager: PageViewPager
        get() = mVp

    val backImage: ImageView
        get() = mBackImage

    val forwardImage : ImageView
        get() = mForwardImage

    /**
     * Shared by preLoadPage and addPage; each call cancels the earlier countdown and replaces its
     * listener, so only the newest pending page can be committed by the timer.
     */
    var mBackstageTimer: CountdownTimer? = null

    // loads the page hidden in preFrame, then moves it into the pager when it is ready or the timer runs out
    fun preLoadPage(pp : Page) {

        // Before onCreateView there is no adapter or pager, so the request is dropped.
        if(!isReady()) return

        // Marking pp as pending before notifying the browser tab lets currentPage resolve to pp
        // from this point on.
        mCurrentPage = pp

        App.withBrowserTab{ it.getContentFragment()?.let { it1 ->
            it1.currentPage = it.getCurrentPage()
            it1.upRecord()
        } }

        pp.isPreLoad = 1
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.preFrame, pp)
        ft.hide(pp)
        // commitNow adds pp at once, so the later pp.isAdded checks already see it as added.
        ft.commitNow()

        if (mBackstageTimer == null)
            mBackstageTimer = CountdownTimer()
        else
            mBackstageTimer!!.cancel2()

        mBackstageTimer?.listener = (object :
            CountdownTimer.CountdownListener {
            override fun count(i: Int) {

            }
            override fun finish() {
                App.runWithActivity{
                    // Both the timer and the view-complete listener run this block; the first
                    // clears mCurrentPage, so the second fails the pp == mCurrentPage test and
                    // skips the move.
                    if (pp.isAdded && pp == mCurrentPage) {
                        clearCurrentPage(null)
                        // pp is removed from preFrame before the adapter adds it, so the same
                        // fragment instance is not attached in two places.
                        val ft2 = childFragmentManager.beginTransaction()
                        ft2.remove(pp)
                        ft2.commit()
                        mLock.lock()
                        nAdapter.addPage(pp)
                        mLock.unlock()
                        viewPager.currentItem = 0
                    }
                }
            }
        })

        mBackstageTimer?.schedule(1, 300)

        // Same move as the timer's finish, run as soon as pp reports its view is built.
        pp.initViewCompleteListener = {
            if (pp.isAdded && pp == mCurrentPage) {
                clearCurrentPage(null)
                val ft2 = childFragmentManager.beginTransaction()
                ft2.remove(pp)
                ft2.commit()

                mLock.lock()
                nAdapter.addPage(pp)
                mLock.unlock()
                viewPager.currentItem = 0
            }
        }

        // Passes the page's boolean through to the pager, so the page can stop the pager from
        // intercepting its touches, e.g. during its own gestures.
        pp.on禁用手势 = {
            viewPager.requestDisallowInterceptTouchEvent(it)
        }

    }

    fun addPage(pp: Page) {
        if (!isReady()) return
        if (!isAdded) return

        // Cancels any countdown left from a previous preLoadPage or addPage so its finish cannot
        // run against the new page state.
        if (mBackstageTimer == null)
            mBackstageTimer = CountdownTimer()
        mBackstageTimer?.cancel2()

        // Animation stays off while the page list changes; both exits below turn it back on.
        viewPager.enableAnim = false

        // Replaces any gesture callback set by preLoadPage with a no-op, so a page added this way
        // never blocks the pager's touch interception.
        pp.on禁用手势 = {

        }

        nAdapter.trimPages(viewPager.currentItem)

        mLock.lock()
        // A fragment that is already added is not inserted again; the lock and animation flag are
        // restored before returning.
        if (pp.isAdded) {
            mLock.unlock()
            viewPager.enableAnim = true
            return
        }

        nAdapter.addPage(pp)

        mLock.unlock()

        // Web and Qm pages stay pending and are revealed later; any other page is shown
        // immediately.
        when(pp) {
            is WebPage -> {

                mCurrentPage = pp

                App.withBrowserTab{ it.getContentFragment()?.let { it1 ->
                    it1.currentPage = it.getCurrentPage()
                    it1.upRecord()
                } }

                mBackstageTimer?.listener = (object :
                    CountdownTimer.CountdownListener {
                    override fun count(i: Int) {

                    }
                    override fun finish() {
                        App.runWithActivity{
                            if (pp == mCurrentPage && pp.isAdded) {
                                clearCurrentPage(null)
                                // Jumps without scrolling to the pager's last index once the timer
                                // finishes and the page is still pending.
                                switchToPage(nAdapter.count - 1, false)
                            }
                        }
                    }
                })

                mBackstageTimer?.schedule(1, 600)

                pp.initViewCompleteListener = {
                    if (pp.isAdded && pp == mCurrentPage) {
                        clearCurrentPage(null)
                        switchToPage(nAdapter.count - 1, false)
                    }
                }
            }
            is QmPage -> {

                mCurrentPage = pp

                App.withBrowserTab{ it.getContentFragment()?.let { it1 ->
                    it1.currentPage = it.getCurrentPage()
                    it1.upRecord()
                } }

                mBackstageTimer?.listener = (object :
                    CountdownTimer.CountdownListener {
                    override fun count(i: Int) {

                    }
                    override fun finish() {
                        // Unlike the WebPage branch, this callback goes through App.post rather
                        // than App.runWithActivity.
                        App.post {
                            if (pp == mCurrentPage && pp.isAdded) {
                                clearCurrentPage(null)
                                switchToPage(nAdapter.count - 1, false)
                            }
                        }
                    }
                })

                mBackstageTimer?.schedule(1, 500)

                pp.initViewCompleteListener = {
                    if (pp.isAdded && pp == mCurrentPage) {
                        clearCurrentPage(null)
                        switchToPage(nAdapter.count - 1, false)
                    }
                }
            }
            else -> {
                if (pp is MsoPage) {
                    // Once an MsoPage's view is built, the arrow and swipe permissions are
                    // recomputed for it.
                    pp.initViewCompleteListener = { updateSlideState() }
                }
                switchToPage(nAdapter.count - 1, false)
                // Drops any page still pending from an earlier preload, so currentPage falls back
                // to the pager's selection.
                resetCurrentPage(null)
                // The pager reports no selection for a window's first page, so the frame learns it here.
                App.withBrowserTab{ it.getContentFragment()?.let { it1 ->
                    it1.currentPage = it.getCurrentPage()
                    it1.upRecord()
                } }
            }
        }
        viewPager.enableAnim = true

    }

    /**
     * Scans the adapter's pages in order and returns the first whose PAGE_SIGN equals sign, or
     * null when none match or the fragment is not ready; finally releases the lock even on the
     * early return.
     */
    fun findPage(sign: String): Page? {
        if (!isReady()) return null

        try {
            mLock.lock()
            for (i in nAdapter.pages) {
                if (i.PAGE_SIGN == sign)
                    return i
            }
            return null
        } finally {
            mLock.unlock()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fp_wp, null)

        mVp = mRoot.findViewById(R.id.vp)

        mBackImage = mRoot.findViewById(R.id.leftImage)
        mForwardImage = mRoot.findViewById(R.id.rightImage)
        nAdapter = PageViewPagerAdapter(childFragmentManager)
        // The pager does not save its own state; onViewStateRestored rebuilds the page list from
        // the child fragments instead.
        viewPager.setSaveEnabled(false)
        viewPager.adapter = nAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(selectedIndex: Int) {

                DimenUtils.toggleKeyboard(viewPager.context, viewPager,true)

                App.withBrowserTab { it.getContentFragment()?.let {  it1 ->
                    it1.setCurrentPage(it.getCurrentPage() ?: return@let)
                } }

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        viewPager.onSlideListener = (object : PageViewPager.SlideListener {
            // A margin of exactly 0 means the user dragged an arrow fully into view, so the
            // matching navigation runs; both arrows are then hidden again at -mMarginWidth.
            override fun onSlideEnd() {

                (forwardImage.layoutParams as FrameLayout.LayoutParams).apply {
                    if (rightMargin == 0) {
                        goForward()
                    }
                    rightMargin = -mMarginWidth
                    forwardImage.layoutParams = this
                }

                (backImage.layoutParams as FrameLayout.LayoutParams).apply {
                    if (leftMargin == 0) {
                        goBack()
                    }
                    leftMargin = -mMarginWidth
                    backImage.layoutParams = this
                }
            }

            override fun onSlide(xOffset: Float, yOffset: Float) {

                // The arrow moves at one third of the finger's offset. Example with mMarginWidth =
                // 105 px: xOffset 150 gives off 50 and rightMargin -55, while xOffset 400 gives
                // off 133 and -105 + 133 = 28, which is clamped to 0 and triggers goForward on
                // slide end.
                val off = (abs(xOffset) / 3).toInt()

                when {
                    // A positive offset reveals the forward arrow and a negative one the back
                    // arrow, each only if updateSlideState allowed it.
                    xOffset > 0 && mCanGoForward -> {

                        (forwardImage.layoutParams as FrameLayout.LayoutParams).apply {
                            rightMargin = -mMarginWidth + off
                            when {
                                rightMargin > 0 -> {
                                    rightMargin = 0
                                }
                            rightMargin < -mMarginWidth -> {
                                rightMargin = -mMarginWidth
                            }
                        }
                        forwardImage.layoutParams = this
                    } }
                    xOffset < 0 && mCanGoBack -> {
                        (backImage.layoutParams as FrameLayout.LayoutParams).apply {
                        leftMargin = -mMarginWidth + off
                        when {
                            leftMargin > 0 -> {
                                leftMargin = 0
                            }
                            leftMargin < -mMarginWidth -> {
                                leftMargin = -mMarginWidth
                            }
                        }
                        backImage.layoutParams = this
                    } }
                    else -> {
                    }
                }
            }
        })

        // Set after the listeners are registered but before any slide can reach them.
        mMarginWidth = ViewUtils.dpToPx(35)
        PageSlideHelper(viewPager, mRoot)

        // Applies the configured animation and offscreen page limit to the new pager.
        reloadPages()

        return mRoot
    }

    override fun onDestroyView() {
        if (isReady()) {
            // Trims the adapter from index 0 and clears the pager's views, but only when
            // onCreateView has run.
            nAdapter.trimPages(0)
            viewPager.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (null != savedInstanceState) {
            // Each Page fragment found in the child manager that is not added is appended to the
            // adapter, then removed from its parent's manager with commitAllowingStateLoss, since
            // this can run after state has been saved.
            val pages: List<Fragment> = childFragmentManager.fragments

            for (f in pages) {
                if (f is Page && !f.isAdded) {
                    mLock.lock()
                    nAdapter.addPage(f)
                    mLock.unlock()
                    if (f.getParentFragment()?.childFragmentManager != null) {
                        val childFragmentManager = f.requireParentFragment().childFragmentManager
                        val ft2 = childFragmentManager.beginTransaction()
                        ft2.remove(f)
                        ft2.commitAllowingStateLoss()
                    }
                }
            }

            nAdapter.notifyDataSetChanged()
            // The saved index defaults to 0 and is applied only when it is below the restored page
            // count.
            val curIdx = savedInstanceState.getInt("curItem", 0)
            if (nAdapter.pages.size > curIdx)
                switchToPage(curIdx, false)
        }
    }

    /**
     * Builds one OItem per page in adapter order, with a = PAGE_NAME and v = PAGE_URL; returns an
     * empty list before the view exists.
     */
    fun getPageItems(): List<OItem> {

        val jumps: MutableList<OItem> = ArrayList()

        if (!isReady()) return jumps

        for (i in nAdapter.pages) {
            val jump = OItem()
            jump.a = i.PAGE_NAME
            jump.v = i.PAGE_URL
            jumps.add(jump)
        }
        return jumps
    }

    fun updateSlideState() {
        if (!isReady()) return

        try {
            mLock.lock()
            // Returning here still runs finally, so the lock is released.
            val wp = currentPage ?: return

            if (wp.PAGE_TOUCHBACK) {
                // Touch mode 3 turns off both pager swiping and both arrows.
                if (AppConfigUtils.pageTouchMode == 3) {
                    viewPager.canToLeft = false
                    viewPager.canToRight = false
                    mCanGoForward = false
                    mCanGoBack = false
                } else {
                    // With animation mode 2 the pager's own swipes stay off and the arrows take
                    // over. Back is allowed unless the first item is selected with nothing
                    // pending, in which case the page's history decides. Forward is allowed unless
                    // the last item is selected, in which case the page's history decides.
                    if (AppConfigUtils.pageAnim == 2) {
                        viewPager.canToLeft = false
                        viewPager.canToRight = false
                        mCanGoBack =
                            if (!this.isReady())
                                false
                            else if (mCurrentPage == null && viewPager.currentItem <= 0)
                                currentPage?.canGoBack() ?: false
                            else
                                true
                        mCanGoForward =
                            if (this.isReady())
                                if (viewPager.currentItem < nAdapter.count - 1)
                                    true
                                else currentPage?.canGoForward() ?: false
                            else false
                    } else {
                        mCanGoBack = wp.canGoBack()
                        mCanGoForward = wp.canGoForward()
                        // The pager may swipe right only when the page has no back history, so an
                        // edge swipe goes to the page first. Example: canGoBack true gives
                        // canToRight false.
                        viewPager.canToRight = !mCanGoBack
                        viewPager.canToLeft = !mCanGoForward
                    }
                }
            }
            else {
                // Pages without PAGE_TOUCHBACK get no swipe navigation at all.
                viewPager.canToLeft = false
                viewPager.canToRight = false
                mCanGoForward = false
                mCanGoBack = false
            }
        } finally {
            mLock.unlock()
        }

    }

    fun reloadPages() {
        if (!isReady()) return

        viewPager.anim = AppConfigUtils.pageAnim
        viewPager.setOffscreenPageLimit(AppConfigUtils.cachePageSize)

        mLock.lock()
        try {
            for (i in nAdapter.pages) {
                i.onReload()
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Returns the pending page if there is one, else the pager's selected page when its index is
     * in range, else null.
     */
    val currentPage: Page?
        get() {
            if (!isReady())
                return null
            try {
                mLock.lock()
                if (mCurrentPage != null) {
                    return mCurrentPage
                }
                if (::mVp.isInitialized && viewPager.currentItem >= 0 && viewPager.currentItem < nAdapter.count) {
                    return nAdapter.pages[viewPager.currentItem]
                }

            } finally {
                mLock.unlock()
            }
            return null
        }


    fun goBack(): Boolean {
        if (!isReady())
            return false
        // With a page pending, back only drops the pending reference and recomputes slide state.
        // It returns false, and the fragment stays wherever it was attached.
        if (mCurrentPage != null) {
            resetCurrentPage(null)
            updateSlideState()
            return false
        } else {
            // The page's own history comes first; only when it cannot go back does the pager move
            // to the previous item, with smooth scrolling.
            if (currentPage?.goBack() == true) {
                return true
            } else {
                if (viewPager.currentItem > 0) {
                    switchToPage(viewPager.currentItem - 1, true)
                    return true
                }
                return false
            }
        }
    }

    fun goForward(): Boolean {
        if (!isReady())
            return false
        // The pager advances only when the page explicitly reports false. A null currentPage makes
        // the comparison false, so nothing moves and false is returned.
        if (currentPage?.goForward() == false) {
            if (viewPager.currentItem < nAdapter.count - 1) {
                switchToPage(viewPager.currentItem + 1, true)
                return true
            }
        }

        return false
    }

    private fun clearCurrentPage(wp: Page?) {
        mCurrentPage = null
    }

    fun resetCurrentPage(wp: Page?) {
        clearCurrentPage(wp)
    }

    /**
     * Out-of-range indices are ignored, and any exception is printed and swallowed. Animation is
     * switched off around setCurrentItem and back on afterwards.
     */
    fun switchToPage(i: Int, smoothScroll: Boolean) {
        if(!isReady()) return

        try {
            mLock.lock()
            App.runWithActivity {
                if (nAdapter.count > i && i >= 0) {
                    viewPager.enableAnim = false
                    viewPager.setCurrentItem(i, smoothScroll)
                    viewPager.enableAnim = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mLock.unlock()
        }
    }

    /**
     * When no page has this sign, nothing happens and callback is never invoked.
     */
    fun getPageContentBySign(pageSign: String, type: String, callback: (String) -> Unit) {
        val pp = findPage(pageSign)
        pp?.getPageContent(type, callback)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Both lateinit fields are assigned only in onCreateView, so this is false before the view is
     * created.
     */
    fun isReady() : Boolean {
        return ::nAdapter.isInitialized && ::mVp.isInitialized
    }
}
