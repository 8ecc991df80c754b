/*
 * Shows find-in-page progress as match/total, turning the zero-based ordinal into one-based, e.g.
 * 1/3 for the first of three matches.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.webkit.WebView
import android.widget.TextView

//搜索栏监听，显示当前匹配序号/匹配总数
class FindResultListener (private val message:TextView):WebView.FindListener{
    override fun onFindResultReceived(activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean) {
        message.text = ((if (numberOfMatches > 0) (activeMatchOrdinal + 1).toString() else activeMatchOrdinal.toString()) + "/" + numberOfMatches)
    }

}
