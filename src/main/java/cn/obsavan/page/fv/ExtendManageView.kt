/*
 * A tabbed container. Each added page pairs a view with a title in a PageAdapter shown by an
 * MViewPager, and a SlidingTabLayout bound to that pager shows the tabs. Pages go through addPage
 * so that the adapter list and the tab titles stay in the same order, since getCurPageName reads
 * the title at the pager's current index. Dialog state passes down to pages that are LocalVueFrame
 * views, and onPause clears pages, tabs and child views. Subclasses may swap the layout and
 * override onPageChanged.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageEntry
import androidx.core.view.NestedScrollingChild
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.obsavan.page.local.LocalVueFrame

open class ExtendManageView(context: Context) : LocalVueFrame(context, null) {

    var mName: TextView? = null
    lateinit var mTabLayout: SlidingTabLayout
    lateinit var mViewPager: MViewPager
    lateinit var nPageAdapter: PageAdapter
    /**
     * curPageIndex is written by setCurPage and reset to 0 in onPause; it is never read back from
     * the pager.
     */
    var curPageIndex = 0

    init {
        inflate(context, getLayout(), this)

        mName = findViewById(R.id.ttName)
        mTabLayout = findViewById(R.id.tab)
        mViewPager = findViewById(R.id.viewPager)
        nPageAdapter = PageAdapter()
        mViewPager.adapter = nPageAdapter
        mViewPager.addOnPageChangeListener(PageChangeListener(this))
        // The tab layout is bound only after the pager has its adapter.
        mTabLayout.setViewPager(mViewPager)

        // With bottomNavPadding set, the pager is padded by the navigation bar height; otherwise
        // any bottom padding is cleared.
        if (AppConfigUtils.bottomNavPadding){
            mViewPager.setPadding(0, 0,0, context.resources.getDimension(R.dimen.navHeight).toInt())
        } else {
            mViewPager.setPadding(0,0,0,0)
        }

    }

    open fun getLayout(): Int{
        return R.layout.fv_extend_manage
    }

    /**
     * This drops every child view, including the inflated layout, empties the page list and
     * refreshes the tabs. Pages must therefore be added again before reuse, and mTabLayout and
     * mViewPager still point at the detached views.
     */
    override fun onPause() {
        this.removeAllViews()
        curPageIndex = 0
        nPageAdapter.list.clear()
        mTabLayout.notifyDataSetChanged()
        mViewPager.removeAllViews()
    }

    fun getCurPageName(): String?{
        val index  = mViewPager.currentItem
        // The result may be null, as the String? return type allows.
        return mTabLayout.getTabTitle(index)
    }

    fun addPage(s: String, view: View, extra: Int) {
        val page = PageEntry(view, s)
        page.type = extra
        // The page is added and the adapter refreshed before the tab is appended, so tab n always
        // titles page n.
        nPageAdapter.list.add(page)
        nPageAdapter.update()
        mTabLayout.addTab(s)
    }

    /**
     * Scroll containers are switched directly; any other view is searched only when it is a
     * SwipeRefreshLayout with exactly two children, and then only its nested-scrolling children recurse.
     */
    fun setNestedScrollEnabledRecursive(view: View?, enabled: Boolean) {
        if (view == null) return
        if (view is RecyclerView) {
            view.isNestedScrollingEnabled = enabled
        } else if (view is NestedScrollView) {
            view.isNestedScrollingEnabled = enabled
        } else if (view is ScrollView) {
            view.isNestedScrollingEnabled = enabled
        } else if (view is SwipeRefreshLayout && view.childCount == 2 ){
            val children = view.children
            children.forEach {
                // RecyclerView and NestedScrollView implement this androidx interface and are
                // switched by the branches above, while a framework ScrollView child does not and
                // is skipped. For example, a SwipeRefreshLayout holding its progress circle and a
                // RecyclerView switches only the RecyclerView.
                if(it is NestedScrollingChild){
                    setNestedScrollEnabledRecursive(it, enabled)
                }
            }
        }
    }

    fun setCurPage(index: Int){
        curPageIndex = index
        val tabLayout = mTabLayout
        // The tab index is written directly, then the pager bound to the tab layout scrolls to the
        // same index; if that pager is null, only the fields change.
        tabLayout.mCurrentTab = index
        // move the tab layout's pager to the page with a smooth scroll
        tabLayout.mViewPager?.setCurrentItem(index, true)
        App.log("change tag end")
    }

    open fun onPageChanged(i: Int){ }

    override fun setIsDialog(b: Boolean) {
        super.setIsDialog(b)
        // Only pages whose view is a LocalVueFrame receive the flag; other page views are left
        // alone.
        nPageAdapter.list.forEach {
            if (it.view is LocalVueFrame) (it.view as LocalVueFrame).setIsDialog(b)
        }
    }

    fun getAddButton(): ImageView {
        return findViewById(R.id.btnAdd)
    }

    fun setName(s: String?) {
        mName?.text = s
    }

}
