/*
 * Appends a page for the given view and title to the owner's pager adapter and tab strip,
 * refreshing the adapter after each step; the HostContext argument is unused.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import android.view.View

import app.tasks.HostContext

import cn.obsavan.page.ivue.viewpager.PageEntry

internal class AddTabCallback(
    private val owner: QvTabLayoutH,
    private val mk: View,
    private val name: String
) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        owner.mPagerAdapter.list.add(PageEntry(mk, name))
        owner.mPagerAdapter.update()

        owner.mTab.addTab(name)
        owner.mPagerAdapter.update()
    }

}
