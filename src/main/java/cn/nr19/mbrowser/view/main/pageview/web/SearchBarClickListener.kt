/*
 * Handles the search bar's buttons. Up and down step to the previous or next match. Exit clears
 * the search, removes the bar and re-anchors the page content below the status bar.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils

//搜索栏向上或向下匹配
class SearchBarClickListener (
        private val web: WebKt,
        private val context: Context,
        private val searchText: EditText,
        private val page: WebPage
    ):View.OnClickListener{
    override fun onClick(v: View) {
        when(v.id){
            R.id.searchtextUp -> web.findNext(false)
            R.id.searchtextDown -> web.findNext(true)
            //退出搜索
            R.id.searchtextExit -> {
                // Searching for empty text leaves no match highlighted.
                web.findAllAsync("")
                DimenUtils.toggleKeyboard(context, searchText, true)
                if (page.mTextSearceView != null) {
                    page.mRoot.removeView(page.mTextSearceView)
                    page.mTextSearceView = null
                    // The swipe container is used when present, otherwise the frame, so whichever
                    // holds the page goes back under the status bar.
                    var vl: View? = page.mSwipe
                    if (vl == null)
                        vl = page.mFrame
                    if (vl != null) {
                        val params = vl.layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.BELOW, R.id.statebar)
                    }
                }
            }
        }
    }


}
