/*
 * Routes list callbacks (item click, long click and download-button click) to a single target
 * object, which is cast to whatever type the callback and kind expect. onItemClick picks a handler
 * by kind (2, 3, 5, 7 or 10); any other kind does nothing. onItemLongClick and onDownloadClick
 * ignore kind and always cast to FvExtendShop and FvDownload. A target whose type doesn't match
 * its kind throws ClassCastException on the first callback.
 */
package app.dispatch

import android.os.Message
import android.view.View


import cn.obsavan.apps.App
import cn.obsavan.apps.extend.filechooser.KrMain
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvBookmark
import cn.obsavan.page.fv.FvDownload
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvExtendShop
import cn.obsavan.page.fv.FvPageInfo
import cn.obsavan.utils.download.DownloadManager


import adapter.ListAdapter








/**
 * 委托出相关的回调，kind值相同的回调会回调到相同的目标
 */
class CallbackDispatcher(val target: Any, val kind: Int) : 
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemLongClickListener,
    ListAdapter.ItemDownloadListener
{
    // Acts on the row's current button label. R.string.暂停 stops the row and relabels it, while 重试
    // or 继续 asks DownloadManager to start it. A null item returns before anything changes.
    override fun onDownloadClick(l: ListAdapter, view: View, it: Int) {
        target as FvDownload

        //点击下载项
        val item = target.listDownloadIng.getItem(it) ?: return

        if (item.button == App.getStringRes(R.string.暂停)){
            //点击了暂停
            //取消下载
            if (item.id.toLong() == DownloadManager.currentTask?.taskId) {
                // Only the task DownloadManager is currently running is stopped directly. For
                // every paused id, the what=5 message below is also posted to
                // DownloadManager.handler.
                DownloadManager.currentTask?.m3u8Task?.fail()
                DownloadManager.currentTask?.downloadTask?.cancel()
            }
            val message = Message()
            message.what = 5
            // The id is narrowed to Int here, while the comparisons above and the start call use
            // Long.
            message.arg1 = item.id.toInt()
            DownloadManager.handler.sendMessage(message)

            //修改按钮为继续
            item.button = target.getStringRes(R.string.继续)
            //修改信息为暂停
            item.msg = target.getStringRes(R.string.暂停)
        } else if(item.button==App.getStringRes(R.string.重试) || item.button == App.getStringRes(R.string.继续)){
            DownloadManager.sendStartMessage(item.id.toLong())
        }

        // Redraws the row so the new button and message labels show.
        target.listDownloadIng.re(it)
    }

    // Every kind falls into else, so the target must be an FvExtendShop.
    override fun onItemLongClick(d: ListAdapter, view: View, i: Int): Boolean {
        return when(kind){
            else -> (target as FvExtendShop).onLeftItemLongClick(d, view, i)
        }
    }

    override fun onItemClick(d: ListAdapter, view: View, it: Int) {
        when(kind){
            3 -> (target as QrTabMianBan).showChildItemMenu(d, view, it)
            2 -> (target as KrMain).onListItemClick(d, view, it)
            5 -> {
                target as FvBookmark
                val item = target.listView.getItem(it)

                if(item!=null){
                    // A datatype 15 item reloads the list under its id. Any other item opens the
                    // bookmark and then notifies onOpenPageListener.
                    if(item.datatype==15){
                        target.upList(item.id)
                    } else {
                        DataUtils.openBookmarkById(item.id)
                        target.onOpenPageListener?.invoke()
                    }
                }
            }
            7 -> {
                target as FvE3Help
                // Position 0 turns search mode on. Any other position turns it off only while
                // btnMore is GONE, then selects that position.
                if (it == 0) {
                    target.setSearchMode(true)
                } else {
                    if (target.btnMore.visibility == View.GONE){
                        target.setSearchMode(false)
                    }
                    target.select(it)
                }
            }
            10 -> {
                FvPageInfo.showItemMenu(target as FvPageInfo, d, view, it)
            }
        }
    }
}
