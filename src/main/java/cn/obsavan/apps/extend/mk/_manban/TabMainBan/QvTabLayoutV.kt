/*
 * Shows a vertical tab list beside a frame that holds one page at a time. Clicking a list item
 * calls setPos, which highlights and scrolls to that item, swaps the frame's child for the
 * matching entry in pages, and loads an EV page the first time it is shown. setPos checks the
 * position only against the list size, so pages needs at least as many entries as the list.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import adapter.ListAdapter
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import butterknife.ButterKnife

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils

import cn.obsavan.page.ivue.viewpager.PageEntry

import java.util.ArrayList

class QvTabLayoutV(
    context: Context,
    val mkv: QvTabLayout
) : FrameLayout(context) {

    lateinit var mTabList: ListView
    lateinit var mFrame: FrameLayout

    var currentPos = 0
    val pages = ArrayList<PageEntry>()

    init {
        View.inflate(context, R.layout.mk_layout_tab_v_v, this)
        ButterKnife.bind(this, this)
        mTabList = findViewById(R.id.listLeft)
        mFrame = findViewById(R.id.frameFrame)

        mTabList.setupAdapter(R.layout.mk_layout_tab_v_v_item)
        mTabList.nAdapter?.selectedTextColor = App.getColor(R.color.kuanlv)
        mTabList.nAdapter?.normalTextColor = App.getColor(R.color.text)

        mTabList.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, _, pos ->
            setPos(pos)
        }
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }

    fun setPos(pos:Int) {

        if (mTabList.size() <= pos || pos < 0) {
            return
        }
        // A call from any other thread is reposted to the UI thread with the same position and
        // then returns, because the view changes below run on the UI thread.
        if (!DimenUtils.isMainThread()) {
            App.runOnUi{
                setPos(pos)
            }
            return
        }

        currentPos = pos
        mTabList.setSelected(pos)
        mTabList.scrollToPosition(pos)

        // Only the selected page stays attached; the previous page is detached from the frame but
        // kept in pages.
        mFrame.removeAllViews()
        mFrame.addView(pages[pos].view)



        val entry = pages[pos]
        val page = entry.view
        // Non-EV pages are shown without any load step.
        if (page is EV) {
            // loadState 为 1 表示页面已加载
            if (entry.loadState != 1) {
                entry.loadState = 1
                page.onLoad(mkv.pageProgressCallback)
            }
        }
    }
}
