/*
 * Shows the current page's cookie and address as rows in a list, placed inside the view it
 * extends. The page is found from the "lp" entry of the items passed to onItemsChanged. The
 * adapter, empty view and click listener are set up in init, before the list is installed as the
 * content and the title is set. Tapping a row opens a dialog whose first button copies that row's
 * message text.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils.copyText

/**
 * 页面信息：显示页面的 Cookie 与地址
 */

@SuppressLint("ViewConstructor")
class FvPageInfo(context:Context, attrs:AttributeSet? = null,style:Int = 0):ExtendHeadView(context, null){
    companion object{
        /**
         * Shows the tapped row's msg with two buttons. Only index 0 ("复制") does anything: it
         * copies the text. Any other answer closes the dialog with no action.
         */
        fun showItemMenu(info:FvPageInfo, adapter:ListAdapter, view:View, i:Int){
            val item=info.lv.getItem(i)!!
            DiaUtils.showTextWithButtons(item.msg,"复制","取消"){
                if(it==0){
                    // Looks up the row again by the same position when the button is pressed,
                    // rather than reusing the item read above.
                    val item2=info.lv.getItem(i)!!
                    copyText(info.context, item2.msg)
                }
            }
        }
    }

    val lv=ListView(context,null)

    init {
        lv.setupAdapter(R.layout.o_tt_auto_h3)
        with(lv.nAdapter){
            // The empty view and the click listener are attached only when nAdapter is not null.
            this?.let {
                val text=App.getStringRes(R.string.无内容)
                val emptyView=View.inflate(context,R.layout.f_error,null) as TextView
                emptyView.text=text
                it.setEmptyView(emptyView)
            }
            this?.setOnItemClickListener { adapter, view, position -> showItemMenu(this@FvPageInfo,adapter,view,position) }
        }

        setView(lv)
        setName(App.getStringRes(R.string.页面信息))
    }

    /**
     * Does nothing for a null or empty list, or when no item has a == "lp". Otherwise it clears
     * the list first, so each call replaces the rows instead of appending. For example, [(a="lp",
     * v="x")] looks up page "x".
     */
    override fun onItemsChanged(list: List<OItem>?){
        if(!list.isNullOrEmpty()){
            val itemLp=list.firstOrNull { it.a == "lp" }?.v
            itemLp ?: return

            lv.clear()
            App.withBrowserTab {
                // The cookie row is added from inside the callback, so where it lands relative to
                // the address row depends on when the callback runs.
                it.getCurrentWp()?.getPageContentBySign(itemLp,"cookie"){
                    lv.add(ListItem("Cookie",it))
                }

                val page= it.getCurrentWp()?.findPage(itemLp)
                // An address row is added only when the found page is a WebPage.
                if(page is WebPage)
                {
                    val url=page.url
                    lv.add(ListItem("地址",url))
                }
            }
        }
    }

}
