/*
 * Serves Page fragments from a mutable list to a FragmentPagerAdapter that resumes only the
 * current fragment; callers change pages and notify, and getItemPosition lets removed pages be
 * destroyed.
 */
package cn.obsavan.theme.app.vp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.obsavan.theme.app.Page

class PageViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    val pages = mutableListOf<Page>()

    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }

    /**
     * Identity match: pages still listed report their current index, and removed ones get
     * POSITION_NONE so ViewPager destroys them.
     */
    override fun getItemPosition(obj: Any): Int {
        pages.forEachIndexed { index, it ->
            if(obj === it) return index
        }
        return POSITION_NONE
    }

    /**
     * Ids follow each page's hashCode, not its index, so a page keeps its id when earlier pages
     * are removed.
     */
    override fun getItemId(position: Int): Long {
        return pages[position].hashCode().toLong()
    }

    fun addPage(page: Page){
        pages.add(page)
        notifyDataSetChanged()
    }

    // 清除超过count的缓存页面
    fun trimPages(count: Int){
        if(this.count<count)return
        // Keeps count+1 pages, e.g. five pages trimmed with 2 leave three.
        while(pages.size>count+1){
            pages.removeAt(pages.size-1)
        }
        notifyDataSetChanged()
    }
}
