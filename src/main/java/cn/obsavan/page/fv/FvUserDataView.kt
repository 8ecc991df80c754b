/*
 * Shows two tabs, bookmarks at index 0 and history at index 1, with a shared toolbar of add,
 * search and sort buttons. Both lists forward their page-open events to this view's own
 * onOpenPageListener. Text typed in the search field filters whichever tab is active, and
 * switching tabs clears the search. The back key first closes the search field and then moves up
 * through bookmark folders before it is let through.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.list.ClickDispatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils

class FvUserDataView(context: Context) : ExtendManageView(context) {

    val listBookmark = FvBookmark(context)
    val listHistory = FvHistory(context)

    init {
        addPage(App.getStringRes(R.string.书签), listBookmark, 0)
        addPage(App.getStringRes(R.string.历史), listHistory, 1)
        listBookmark.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }
        listHistory.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }
    }

    /**
     * Returning true means the back press was consumed. The search field is checked first, then
     * folder navigation, and the history tab never intercepts.
     */
    override val isBackIntercepted: Boolean get() = when {
        tdSearch.visibility == View.VISIBLE -> {
            tdSearch.setText("")
            DimenUtils.toggleKeyboard(context, tdSearch, true)
            tdSearch.visibility = View.GONE
            true
        }
        curPageIndex == 0 -> {
            val listV = listBookmark
            // Go up one level: the second-to-last entry of the folder path is the parent folder
            if (listV.curFolderId != 0) {
                // Example: with a folder path of [root, A, B], size - 2 is 1, so the list moves to
                // A. A null item or a null id falls back to 0, the root.
                listV.upList(listV.listFolder.getItem(listV.listFolder.list.size - 2)?.id?:0)
                true
            } else false
        }
        else -> false
    }

    /**
     * Reloads both lists with their current folder and search key, so an open folder or an active
     * filter survives a restart.
     */
    override fun onStart() {
        listBookmark.upList(listBookmark.curFolderId)
        listHistory.search(listHistory.searchKey)
    }

    override fun onItemsChanged(mSelections: List<OItem>?) {
        // Only exactly one selection is used. Null, empty or multiple selections leave the list as
        // it is.
        if(mSelections?.size == 1)
            listBookmark.upList(mSelections[0].v.toInt())
    }

    override fun getLayout(): Int = R.layout.fv_userdata

    /**
     * Kotlin runs property initializers and init blocks in the order they are written. These views
     * therefore do not exist yet during the first init block, which does not touch them, and they
     * must stay above the second init block, which does.
     */
    val frameBtnAdd = findViewById<View>(R.id.frameBtn)
    val btnAdd = findViewById<ImageView>(R.id.btnAdd)
    val btnSearch = findViewById<ImageView>(R.id.btnSearch)
    val btnSort = findViewById<ImageView>(R.id.btnSort)
    val tdSearch = findViewById<EditText>(R.id.tdSearch)
    val btnSearchClose = findViewById<View>(R.id.btnSearchClose)

    init {
        // The add button and the search-close button both use code 14, but through different
        // dispatcher classes.
        btnAdd.setOnClickListener(EditorClickDispatcherC(this, 14))
        btnSearchClose.setOnClickListener(ClickDispatcher(this, 14))
        btnSearch.setOnClickListener(DialogClickListener(this, 4))
        // Sorting has no handler: onPageChanged keeps btnSort hidden on both tabs.
        btnSort.setOnClickListener(null)
        tdSearch.setOnKeyListener(KeyEnterListener(this, 1))
        tdSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Filters on every keystroke. A page index other than 0 or 1 filters nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val keyword = s.toString()
                when {
                    curPageIndex == 0 -> {
                        listBookmark.search(keyword)
                    }
                    curPageIndex == 1 -> {
                        listHistory.search(keyword)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onPageChanged(index: Int) {
        App.joinArgs("onPageChagne", mViewPager.childCount)
        // The lists are reset to an empty key only if a search was open, so a tab switch never
        // leaves a filter on a hidden list.
        if(tdSearch.visibility == View.VISIBLE){
            tdSearch.setText("")
            listBookmark.search("")
            listHistory.search("")
        }
        tdSearch.visibility = View.GONE
        btnSearchClose.visibility = View.GONE
        // Makes the same keyboard call as the back-key path uses when it closes the search.
        DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
        btnSearch.setImageResource(R.mipmap.sousuo)
        // The add button appears only on the bookmark tab. Search appears on both tabs and sort on
        // neither.
        if(index == 0){
            btnSort.visibility = View.GONE
            btnSearch.visibility = View.VISIBLE
            btnAdd.visibility = View.VISIBLE
        }else{
            btnSearch.visibility = View.VISIBLE
            btnAdd.visibility = View.GONE
            btnSort.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun showBookmarkMenu(p: FvUserDataView, view:View){
            // The menu opens only on the bookmark tab. On the history tab this call does nothing.
            if(p.curPageIndex == 0){
                DiaUtils.showRadioStrings(view.x, view.y,
                    BookmarkMenuListener(p),
                    App.getStringRes(R.string.新建文件夹),
                    App.getStringRes(R.string.创建书签),
                    App.getStringRes(R.string.导出书签),
                    App.getStringRes(R.string.导入书签)
                )
            }

        }
    }
}
