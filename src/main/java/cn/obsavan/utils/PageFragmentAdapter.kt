package cn.obsavan.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter over a plain fragment list. itemPosition is what getItemPosition answers for
 * every fragment; -2 (POSITION_NONE) makes notifyDataSetChanged rebuild all pages.
 */
class PageFragmentAdapter(fm: FragmentManager, private val itemPosition: Int) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val fragments = ArrayList<Fragment>()

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getItemPosition(`object`: Any): Int = itemPosition
}
