/*
 * Lists the browser's open windows in a bottom sheet and lets the user add, switch to or close
 * windows by tapping or swiping. onCreateView builds the list and wires the add button, row clicks
 * and swipes. onResume then refills the rows from the content fragment's wpFragments on a
 * background thread and sets the highlight on the UI thread. A row's position is passed straight
 * through as a window index, so the rows must stay in wpFragments order.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.StringUtils
import app.insets.SheetDialogFragment

class BottomChuangKou:SheetDialogFragment() {
    /**
     * Assigned in onCreateView; delItem and the onResume refresh both read it, so they need the
     * view to exist first.
     */
    lateinit var mList: ListView

    /**
     * Called on a left or right swipe with the swiped row's adapter position, which is also passed
     * to delWp as the window index.
     */
    fun delItem(position: Int) {
        mList.list.removeAt(position)
        mList.re()
        // Removing the last row dismisses the sheet, but the window deletion below still runs.
        if (mList.size() == 0) {
            dismiss()
        }


        App.withBrowserTab {
            it.getContentFragment()?.delWp(position)
            val currentIndex =  it.getContentFragment()?.currentIndex!!

            App.runOnUi {

                // Every flag is cleared before one is set, so at most one row is highlighted; an
                // index of -1 or past the end leaves none.
                for (item in mList.list)
                    item.isSelected = false

                if (currentIndex != -1 && currentIndex < mList.size()) {
                    val currentItem = mList.getItem(currentIndex)
                    currentItem!!.isSelected = true
                }
                mList.re()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.dv_chuangkou, null)


        root.findViewById<View>(R.id.btnAdd).setOnClickListener {
            App.withBrowserTab {
                val url = AppConfigUtils.homeUrl
                val page: Page
                // Branch order matters because "m:home" and "m:video" also contain "m:". For
                // example, a home URL of "m:video" reaches Mg.createPage, not LocalPage.
                when {
                    url.contains("m:home") -> {
                        page = HomePage.newInstance("")
                    }
                    url.contains("m:video") -> {
                        page = Mg.createPage(url, "", false)
                            ?: HomePage.newInstance("")
                    }
                    url.contains("m:") -> {
                        page = LocalPage()
                        val bundle = Bundle()
                        bundle.putString("url", url)
                        page.arguments = bundle
                    }
                    else -> {
                        // Any other URL tries Mg.createPage first and becomes a WebPage only when
                        // that returns null.
                        page = Mg.createPage(url, "", false)
                            ?: WebPage.create(url,"",0,"")
                    }
                }

                it.showPage(page,true)
                dismiss()
            }
        }

        mList = root.findViewById(R.id.list)
        mList.setupAdapter(R.layout.dv_chuangkou_item)

        mList.nAdapter?.hideEmptyText = false
        mList.nAdapter!!.normalTextColor = App.getColor(R.color.msg)
        mList.nAdapter!!.selectedTextColor = App.getColor(R.color.select)

        mList.nAdapter?.msgColor = App.getColor(R.color.msg)

        // Dismisses first, then selects the window whose index equals the clicked row.
        mList.nAdapter!!.setOnItemClickListener { adapter, view , position ->
            dismiss()
            App.withBrowserTab { it.getContentFragment()?.selectWp(position) }
        }

        mList.overScrollMode = View.OVER_SCROLL_NEVER

        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            )  = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // 4 and 8 are ItemTouchHelper.LEFT and RIGHT, the two swipe directions enabled in
                // getMovementFlags.
                if (direction == 4 || direction == 8) {
                    val position = viewHolder.adapterPosition
                    delItem(position)
                }
            }
            override fun isItemViewSwipeEnabled()= true

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }
            override fun isLongPressDragEnabled() = false

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Drag flags are 0, so rows can be swiped away but not reordered.
                return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT)
            }
        }).attachToRecyclerView(mList)


        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Sleeps 50 ms on the fixed thread, then reads the windows while holding the content
        // fragment's lock. The unlock is in finally, so the lock is released even if building a
        // row throws.
        App.runOnFixedThread {
            Thread.sleep(50)
            App.withBrowserTab { frag->
                val items = ArrayList<ListItem>()
                try {
                    frag.getContentFragment()?.lock?.lock()
                    frag.getContentFragment()?.wpFragments?.forEach {
                        // A window with no current page gets an empty row so positions stay aligned.
                        val p = it.currentPage
                        items.add(if (p != null) buildListItem(this, p) else ListItem())
                    }
                } finally {
                    frag.getContentFragment()?.lock?.unlock()
                }

                // Falls back to 0 when there is no content fragment; -1 leaves no row selected.
                val selectI = frag.getContentFragment()?.currentIndex ?: 0
                App.runOnUi {
                    mList.clear()
                    for (item in items)
                        mList.add(item)

                    for (item in mList.list)
                        item.isSelected = false

                    if (selectI != -1 && selectI < mList.size()) {
                        val currentItem = mList.getItem(selectI)
                        currentItem!!.isSelected = true
                    }
                    mList.re()
                }
            }
        }
    }

    companion object {
        /**
         * The title is the page keyword if it is non-empty, otherwise PAGE_NAME. The icon is a
         * built-in image for "m:home" and the launcher icon for non-web pages. For web pages it is
         * the StringUtils result, or the whole URL when that result is null, followed by
         * "/favicon.ico".
         */
        private fun buildListItem(pop: BottomChuangKou, page: Page) : ListItem {
            val item = ListItem()
            val k = page.PAGE_KEYWORD
            item.name = if (k.isNotEmpty()) k else page.PAGE_NAME
            item.msg = page.PAGE_URL

            if (page.PAGE_URL == "m:home")
                item.imgId = R.mipmap.chuangkouico_zhuye
            else if(page is WebPage) {
                val surl = StringUtils.substringBeforeFrom(page.PAGE_URL, 9, "/") ?: page.PAGE_URL
                item.img = "$surl/favicon.ico"
            } else {
                item.imgId = R.drawable.ic_launcher_round
            }

            return item
        }
    }
}
