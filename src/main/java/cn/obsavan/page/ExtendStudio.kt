/*
 * Hosts the editor for one extension record, found by the itemId argument. The drawer's file tree
 * lists the extension's folder, and tapping a file opens it and closes the drawer. openFile calls
 * refresh on the current editor before swapping in a new KR view chosen by the file's ending.
 * Save, Run, pausing and switching files all go through that same refresh first. The toolbar's
 * click dispatches on view id, and the More menu is a small list whose item clicks go to
 * ExtendStudioClickListener.
 */
package cn.obsavan.page

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import butterknife.ButterKnife
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListItemFactory
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.filechooser.CodeEditorPage
import cn.obsavan.apps.extend.filechooser.KrJian
import cn.obsavan.apps.extend.filechooser.KrMain
import cn.obsavan.apps.extend.filechooser.KrMk
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.UDialog
import org.litepal.LitePal

/**
 * The extension editor ("qr:<id>?file=<path>"): the extension's files in a drawer, and the file
 * being edited in the content frame, each kind in its own editor (main.eon, .mk modules, .jian
 * scripts, .e3v layouts, other text).
 */
class ExtendStudio : Page() {
    lateinit var studioDrawer: DrawerLayout
    lateinit var listFile: TreeFileList
    lateinit var contentFrame: FrameLayout
    lateinit var ttPath: TextView
    lateinit var ttName: TextView
    lateinit var headXian: View
    lateinit var btnJianEditMode: ImageView

    /**
     * Null when no record has the given id. In that case openFile and click return at once, so no
     * editor is ever shown.
     */
    var extendSql: KuoZhanSql? = null
    var editor: KR? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.page_extend_studio, container, false)
        ButterKnife.bind(this, root)
        val args = requireArguments()
        val id = args.getLong("itemId")
        extendSql = LitePal.find(KuoZhanSql::class.java, id)
        ttName.text = extendSql?.name ?: ""
        // Long presses and items of type 0 are passed over. The handler returns false in every
        // case.
        listFile.clickListener = { long, item, _ ->
            if (!long && item.type != 0) {
                openFile(item.path)
                studioDrawer.closeDrawer(Gravity.START)
            }
            false
        }
        listFile.loadFolder(AppData.getExtensionDir(id))
        // Without an editFile argument, the studio opens main.eon.
        openFile(args.getString("editFile") ?: "main.eon")
        return root
    }

    /** Saves the open file, then shows path (relative to the extension) in its editor. */
    fun openFile(path: String) {
        val sql = extendSql ?: return
        editor?.refresh()
        val fileData = KR.FileData(sql.id, path)
        val ctx = requireContext()
        // The endings are checked in this order. For example, "x/a.jian" gets KrJian, and
        // "x/notes.txt" falls through to CodeEditorPage.
        val view: KR = when {
            fileData.path.endsWith("main.eon") -> KrMain(ctx, fileData, sql.id)
            fileData.path.endsWith(".mk") -> KrMk(ctx, fileData)
            fileData.path.endsWith(".jian") -> KrJian(ctx, fileData) { DiaUtils.showText(it) }
            fileData.path.endsWith(".e3v") -> EvLayoutView(ctx, fileData)
            else -> CodeEditorPage(ctx, fileData)
        }
        editor = view
        contentFrame.removeAllViews()
        // The two -1 values are MATCH_PARENT for width and height, so the editor fills the frame.
        contentFrame.addView(view as View, -1, -1)
        // The title shows the path with the extension's root prefix removed.
        ttPath.text = fileData.path.removePrefix(fileData.root)
    }

    fun click(v: View) {
        val sql = extendSql ?: return
        when (v.id) {
            R.id.btnMenu -> studioDrawer.openDrawer(Gravity.START)
            R.id.btnSave -> {
                editor?.refresh()
                App.echo("已保存")
            }
            R.id.btnRun -> {
                editor?.refresh()
                // Run saves first, so the extension is loaded with the current edits. It is loaded
                // by the qm: address built from the record id.
                Mg.loadAsync("qm:${sql.id}")
            }
            // With no editor open, this shows the extension's folder instead of a file path.
            R.id.btnFileLocaltion -> DiaUtils.showText(editor?.getCurrentPath() ?: AppData.getExtensionDir(sql.id))
            R.id.btnMore -> showMoreMenu(v, sql)
        }
    }

    private fun showMoreMenu(v: View, sql: KuoZhanSql) {
        val list = EdListView(requireContext())
        list.setBackgroundResource(R.drawable.bg_r6)
        // The five action rows come first and the enable row last, so the list's item order is
        // fixed here. The enable row carries the record's enable flag as text.
        for (name in listOf(R.string.设为默认主题, R.string.生成口令, R.string.生成EON, R.string.重载该插件, R.string.重载应用主题)) {
            list.addItem(EdListItemFactory.createItem("", App.getStringRes(name), 16))
        }
        list.addItem(EdListItem(14, App.getStringRes(R.string.启用), sql.enable.toString()))
        val dialog = UDialog(requireActivity())
        // The menu is 180dp wide and -2 (wrap content) high, placed at the screen position of the
        // tapped button.
        dialog.showAtPosition(list, ViewUtils.dpToPx(180), -2, ViewUtils.getScreenX(v).toFloat(), ViewUtils.getScreenY(v).toFloat())
        list.nAdapter?.onItemClickListener = ExtendStudioClickListener(list, dialog, sql.id, this)
    }

    /**
     * Saving on pause keeps the edits when the page is left or the app goes to the background.
     */
    override fun onPause() {
        editor?.refresh()
        super.onPause()
    }
}
