package cn.obsavan.page.ivue.viewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One page of a view pager: its view, its tab name, the list kind and page number it shows, and
 * whether its content was loaded (loadState 1).
 */
class PageEntry(val view: View, val name: String? = null) {
    var type = 0
    var page = 1
    var loadState = 0
}

/** Pager adapter over plain views; the pages are shown in list order. */
class PageAdapter : PagerAdapter() {
    val list = ArrayList<PageEntry>()

    fun getPage(index: Int): PageEntry = list[index]

    fun update() = notifyDataSetChanged()

    override fun getCount(): Int = list.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = list[position].view
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int =
        if (list.any { it.view === obj }) POSITION_UNCHANGED else POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? = list[position].name
}
