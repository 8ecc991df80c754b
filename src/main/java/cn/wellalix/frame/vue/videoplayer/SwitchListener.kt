package cn.wellalix.frame.vue.videoplayer

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.mk._liu_lan_kuang.QrLiuLanKuang
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.extend.mk._shuju.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvDownload
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvHistory
import cn.obsavan.page.fv.WebScriptPage
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.theme.def.search.FpSoA
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.InputUtils
import cn.obsavan.toolutils.ViewUtils
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import com.google.android.exoplayer2.drm.c_2
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.w
import org.litepal.LitePal
import z4.l0_2
import adapter.ListAdapter

/**
 * Shared listener that forwards each callback to the handler selected by [caseId].
 */
class SwitchListener(
  val target: Any,
  val caseId: Int
) :
  adapter.ListAdapter.OnItemLongClickListener,
  adapter.ListAdapter.OnItemClickListener,
  r4.a_2.a_3,
  ListenerSet.Event<Any>,
  Consumer<Any> {
  /**
   * The target must be an Exception here, and every listener receives that same exception
   * instance.
   */
  override fun accept(listener: Any) { (listener as c_2.a_2).e(target as Exception) }

  override fun c(view: View?, item: o4.a_2) {
    val editor = target as CodeEditor
    // Items whose key ends with "End" only move the cursor, and all other items insert their text.
    if (item.a.endsWith("End")) {
      // move the cursor to the end of the current line
      val s = editor.editText.text.toString()
      // The search starts at the cursor, so when no later newline exists the cursor goes to the
      // end of the text.
      val indexOf = s.indexOf("\n", editor.editText.selectionStart)
      val end = if (indexOf == -1) s.length else indexOf
      editor.editText.setSelection(end)
    } else {
      // Inserts at the selection start without removing any selected text.
      editor.editText.text.insert(editor.editText.selectionStart, item.b)
    }
  }

  override fun onItemClick(adapter: ListAdapter?, view: View, position: Int) {
    // Case ids 0 and 4, and any other unlisted id, fall through to the FpSoA branch.
    when (caseId){
      1 -> QrLiuLanKuang.onListItemClick(target as QrLiuLanKuang, adapter, view, position)
      2 -> QrGunDongMianBan.onListItemClick(target as QrGunDongMianBan, adapter, view, position)
      3 -> QvPuTongLieBiao.onListItemClick(target as QvPuTongLieBiao, adapter, view, position)
      5 -> {
        val fv = target as FvExtend
        InputUtils.hideInput(view.context, view, true)
        fv.showItemMenu(fv.listView.downX, ViewUtils.getScreenY(view).toFloat(), fv.listView, position)
      }
      6 -> {
        val fv = target as FvHistory
        val item: ListItem? = fv.getItem(position)
        if (item != null) {
          // A missing history row only shows a toast, and only rows of type 2 open their url.
          val sql: HistorySql? = LitePal.find(HistorySql::class.java, item.id.toLong())
          if (sql == null) {
            App.echo(App.getStringRes(R.string.空数据))
          } else if (sql.type == 2) {
            Mg.openUrl(sql.url, "", false, false)
          }
          // Runs whether or not the history row was found.
          fv.afterItemClick?.invoke()
        }
      }
      7 -> WebScriptPage.onListItemClick(target as WebScriptPage, adapter, view, position)
      8 -> {
        val tree = target as TreeFileList
        tree.downY = ViewUtils.getScreenY(view).toFloat()
        val item = tree.list.get(position) as TreeListItem
        // the external listener may consume the click
        if (tree.onItemListener?.invoke(false, item, position) != true) {
          if (item.type == 0) {
            if (item.isOpen) {
              tree.closeFolder(position)
            } else {
              tree.openFolder(position)
            }
            // Folders still toggle open or closed even when they cannot be selected.
            if (!tree.selectFolders) {
              return
            }
          } else if (!tree.selectFiles) {
            return
          }
          tree.setSel(position)
        }
      }
      else -> {
        val fp = target as FpSoA
        // Read before setText, which resets the cursor. For example, start 2 and name "abc" put
        // the cursor at 5, and an out-of-range position inserts "" and leaves it at 2.
        val selectionStart = fp.getEditView().selectionStart
        val text = fp.getEditView()
        val s = fp.getEditView().text.toString()
        val name = fp.getListAdapter().getItemOrNull(position)?.name ?: ""
        text.setText(StringUtils.replaceSelection(s, name, fp.getEditView().selectionStart, fp.getEditView().selectionEnd))
        val text1 = fp.getEditView()
        val inserted = fp.getListAdapter().getItemOrNull(position)?.name ?: ""
        text1.setSelection(inserted.length + selectionStart)
      }
    }
  }

  override fun invoke(listener: Any) {
    when(caseId){
      11 -> {
        val info = target as l0_2
        (listener as w.d_2).onPlayerStateChanged(info.l, info.e)
      }
      12 -> (listener as w.d_2).onCues(target as m6.c_2)
      else -> {
        (listener as a5.b_2).onDrmKeysRemoved(target as a5.b_2.a_2)
      }
    }

  }

  override fun onItemLongClick(adapter: ListAdapter?, view: View, position: Int): Boolean {
    // Only case 0 can report the long click as handled; every other id runs the FvDownload handler
    // and returns false.
    return when(caseId){
      0 -> VideoPlayerView.onListItemLongClick(target as VideoPlayerView, adapter, view, position)
      else -> {
        FvDownload.onListItemLongClick(target as FvDownload, adapter, view, position)
        false
      }
    }

  }
}
