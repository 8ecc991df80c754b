/*
 * Hosts a swipeable pager with a sliding tab strip bound to it, where each page is a PageEntry in
 * the adapter's list. add appends an entry and refreshes both the adapter and the tabs. When a new
 * page is selected, the listener records its index, passes edge flags to setSwipeBack and
 * setSwipeForward, and, only if loadOnSelect is true, loads an EV page once through the owner's
 * pageProgressCallback. Setting loadState to 1 means later selections of that page skip the load.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager

import androidx.viewpager.widget.ViewPager

import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageEntry

@SuppressLint("ViewConstructor")
class QvTabLayoutH(context: Context, val mkv:QvTabLayout) : FrameLayout(context) {
    lateinit var mPager: MViewPager
    lateinit var mTab: SlidingTabLayout


    /**
     * 页面适配器
     */
    lateinit var mPagerAdapter: PageAdapter
    /**
     * Index of the last selected page; onPageSelected returns early when it receives this same
     * index, and setPos assigns it before switching tabs.
     */
    var cutItemIndex = 0
    /**
     * Defaults to false, so selecting a page does not call onLoad until this is set.
     */
    var loadOnSelect = false

    init {
        View.inflate(context, R.layout.mk_layout_tab_v_h, this)
        mPager = findViewById(R.id.qn_pager)
        mTab = findViewById(R.id.qn_tab)
        mPager.overScrollMode = View.OVER_SCROLL_NEVER;

        mPagerAdapter = PageAdapter()
        mPager.adapter = mPagerAdapter
        mPager.setSlide(true)

        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
            }

            override fun onPageScrollStateChanged(i: Int) {

            }

            override fun onPageSelected(i: Int) {
                if (cutItemIndex == i) {
                    return
                }
                cutItemIndex = i
                setSwipeBack(cutItemIndex == 0)
                // Example: with 3 pages, selecting index 2 passes true here and false to
                // setSwipeBack.
                setSwipeForward(cutItemIndex ==  mPagerAdapter.list.size -1)

                val pm = mPagerAdapter.getPage(i)
                val page: View? = pm.view
                // A loadState of 1 marks a page as already loaded; any other value lets an EV page
                // load here.
                if (pm.loadState != 1) {
                    if (loadOnSelect) {
                        if (page is EV) {
                            pm.loadState = 1
                            App.log("onload sxxxx")
                            page.onLoad(mkv.pageProgressCallback)
                        }
                    }

                }

            }

        })
        mTab.setViewPager(mPager)
    }

    /**
     * The entry is added to the adapter first so the tab strip finds the new page when it
     * rebuilds.
     */
    fun add(view: View, title: String) {
        mPagerAdapter.list.add(PageEntry(view, title))
        mPagerAdapter.update()
        mTab.notifyDataSetChanged()
    }

    fun setPos(pos:Int) {

        // Bounds are checked against the tab strip's child count, not the adapter list; negative
        // or out-of-range positions are ignored.
        if (mTab.childCount <= pos || pos < 0) {
            return
        }
        cutItemIndex = pos
        mTab.setCurrentTab(pos)
    }




    fun setSwipeForward(boolean:Boolean) {

    }

    fun setSwipeBack(boolean:Boolean) {

    }

}
