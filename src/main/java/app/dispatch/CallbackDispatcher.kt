package app.dispatch

import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.inputmethod.InputContentInfo

import androidx.core.view.a0_2

import cn.obsavan.apps.App
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import cn.obsavan.apps.extend.filechooser.KrMain
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.extend.mk._shuju.LieBiao.ListAttrPanel
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvBookmark
import cn.obsavan.page.fv.FvDownload
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvExtendShop
import cn.obsavan.page.fv.FvPageInfo
import cn.obsavan.page.ivue.dlna.DlnaDialog
import cn.obsavan.page.ivue.dlna.DlnaManager
import cn.obsavan.theme.def.BottomChuangKou
import cn.obsavan.utils.download.DownloadManager

import com.google.android.cameraview.l_2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.n_2
import com.google.android.exoplayer2.r_2
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.mediacodec.d_2
import com.google.android.exoplayer2.util.ListenerSet

import adapter.ListAdapter

import org.fourthline.cling.android.AndroidUpnpService
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextAction
import org.mozilla.javascript.tools.shell.Global

import playback.DownloadSetPage

import com.google.android.exoplayer2.metadata.Metadata

import com.google.android.exoplayer2.drm.DrmSessionEventListener

import listmenu.ListMenu

import codemenu.CodeMenu

import codeaction.CodeAction

/**
 * 委托出相关的回调，kind值相同的回调会回调到相同的目标
 */
class CallbackDispatcher(val target: Any, val kind: Int) : 
    CommitContentListener,
    ListMenu.ListItemLongClickListener,
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemLongClickListener,
    ListAdapter.ItemDownloadListener,
    DlnaManager.DlnaListener,
    l_2.a_2,
    ListenerSet.Event<Any>,
    MediaCodecUtil.f,
    CodeMenu.CodeActionListener,
    ContextAction
{
    override fun onDownloadClick(l: ListAdapter, view: View, it: Int) {
        target as FvDownload

        //点击下载项
        val item = target.listDownloadIng.getItem(it) ?: return

        // The state is read from the displayed button text, so it is compared against the same
        // localized strings.
        if (item.button == App.getStringRes(R.string.暂停)){
            //点击了暂停
            //取消下载
            if (item.id == DownloadManager.currentTask?.taskId) {
                DownloadManager.currentTask?.m3u8Task?.fail()
                DownloadManager.currentTask?.downloadTask?.pause()
            }
            val message = Message()
            message.what = 5
            // arg1 holds an Int, so the id goes through toInt().
            message.arg1 = item.id.toInt()
            DownloadManager.handler.sendMessage(message)

            //修改按钮为继续
            item.button = target.getStringRes(R.string.继续)
            //修改信息为暂停
            item.msg = target.getStringRes(R.string.暂停)
        } else if(item.button==App.getStringRes(R.string.重试) || item.button == App.getStringRes(R.string.继续)){
            DownloadManager.sendPauseMessage(item.id)
        }

        // The row is redrawn after its button and msg change.
        target.listDownloadIng.re(it)
    }

    override fun b(codecInfo: Any): Int {
        val format = target as n_2
        val d_ = codecInfo as d_2
        return try {
            // Returns 1 or 0 for the check result, and -1 when the decoder query fails.
            if (d_.e(format)){ 1 } else { 0 }
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            -1
        }
    }

    override fun onItemLongClick(d: ListAdapter, view: View, i: Int): Boolean {
        return when(kind){
            8 -> {
                target as FvExtend
                target.showItemMenu(target.listView!!.getDownX(), view.getY(), target.listView!!, i)
                // Kind 8 shows its own menu and reports the event as not consumed.
                false
            }
            else -> FvExtendShop.onLeftItemLongClick(target as FvExtendShop, d, view, i)
        }
    }

    override fun onItemClick(d: ListAdapter, view: View, it: Int) {
        when(kind){
            3 -> QrTabMianBan.showChildItemMenu(target as QrTabMianBan, d, view, it)
            4 -> ListAttrPanel.onItemClicked(target as ListAttrPanel, d, view, it)
            2 -> KrMain.onListItemClick(target as KrMain, d, view, it)
            5 -> {
                target as FvBookmark
                val item = target.listView.getItem(it)

                if(item!=null){
                    // Datatype 15 opens the folder in place. Any other item is opened as a
                    // bookmark, and the listener is told.
                    if(item.datatype==15){
                        target.loadFolder(item.id)
                    } else {
                        DataUtils.openBookmarkById(item.id)
                        target.onOpenPageListener?.invoke()
                    }
                }
            }
            7 -> {
                target as FvE3Help
                // Position 0 enters search mode. Other rows leave it only while btnMore is hidden,
                // then get selected.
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
            } else -> BottomChuangKou.onListItemClick(target as BottomChuangKou, d, view, it)
        }
    }

    override fun commitContent(info: InputContent, flags: Int, opts: Bundle?): Boolean {
        var opts = opts

        val view = target as View

        val SDK_INT = android.os.Build.VERSION.SDK_INT
        // Permission is requested only on API 25+ with the read-grant flag set. If the request
        // fails, false is returned and the content is not accepted.
        if (SDK_INT >= 25 && (flags and androidx.core.view.inputmethod.InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                info.impl.requestPermission()
            } catch (e: Exception) {
                return false // return false if failed
            }

            val contentInfo = info.impl.getInputContentInfo() as InputContentInfo

            // A copy is made, so the caller's Bundle never gets the extra.
            opts = if (opts == null) Bundle() else Bundle(opts)

            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }

        val clip = android.content.ClipData(info.impl.getDescription(), android
                .content.ClipData.Item(info.impl.getContentUri()))

        var contentCompatBuilder: androidx.core.view.c_2.b_2 =
            if (SDK_INT >= 31) androidx.core.view.c_2.a_2(clip, 2) else androidx.core.view.c_2.c_3(clip, 2)

        contentCompatBuilder.b(info.impl.getLinkUri())
        contentCompatBuilder.a(opts)

        // Success is reported only when a0_2.m returns null.
        return a0_2.m(view, contentCompatBuilder.build()) == null
    }

    override fun refreshDevices() {
        target as DlnaDialog
        if (target.controlPoint == null) {
            // The control point is fetched once and kept after it is found.
            val s: AndroidUpnpService? = DlnaManager.getInstance(target.getCtx()).upnpService
            if (s != null) {
                target.controlPoint = s.controlPoint
            }
        }

        val size = DlnaManager.getInstance(target.getCtx()).devices.size
        if(size==0){
            /*没有发现媒体设备*/
            // 无发现设备，重新扫描
            if(target.lastRefreshTime+1000>System.currentTimeMillis()){
                // If the last refresh was under 1000 ms ago (e.g. lastRefreshTime 10000, now
                // 10800), it scans again and returns before the progress views are reset.
                target.startSearch()
                return
            } else {
                App.echo("没有发现设备")
            }
        } else {
            //存在发现的设备
            App.echo("共发现"+size+"个设备，点击设备名选择投屏设备。")
            // The first found device becomes the default selection.
            target.selectedDevice = DlnaManager.getInstance(target.getCtx()).devices[0]

            val player = target.dlnaPlayer!!
            player.controlPoint = target.controlPoint
            player.device = target.selectedDevice
            target.tt_device.text = target.selectedDevice!!.details.friendlyName
        }
        target.mRoot.findViewById<View>(R.id.refreshdeviceing).visibility = View.GONE
        target.mRoot.findViewById<View>(R.id.refreshdevice).visibility = View.VISIBLE
    }

    override fun invoke(listener: Any) {
        when(kind){
            14 -> {
                target as DownloadSetPage
                listener as Player.Listener
                listener.onPlaybackParametersChanged(target.playbackParameters)
            }
            15 -> {
                target as r_2
                listener as Player.Listener
                listener.onMediaMetadataChanged(target)
            }
            16 -> {
                target as Metadata
                listener as Player.Listener
                listener.onMetadata(target)
            }
            else -> {
                target as DrmSessionEventListener.Session
                (listener as DrmSessionEventListener).onDrmSessionReleased(target)
            }
        }
    }

    override fun onCodeAction(view: View, action: CodeAction) {
        CodeEditor.onCodeAction(target as CodeEditor, view, action)
    }

    override fun f() {
        (target as com.google.android.cameraview.f).B()
    }

    override fun run(context: Context?): Any? {
        return Global.a(target as Global, context)
    }

}
