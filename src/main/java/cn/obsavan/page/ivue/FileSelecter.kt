/*
 * Shows a bottom-sheet file browser that reports a chosen path to listener. The constructor keeps
 * the non-empty suffix filters, builds and shows the sheet, then loads the start directory.
 * loadDir rebuilds the whole list through addItem: a parent entry (type 0), then subdirectories
 * (type 1), then matching files (type 2). Clicking type 0 or 1 reloads the list if that path can
 * be listed, and type 2 asks for confirmation, then dismisses and reports the path. The complete
 * button dismisses and reports "".
 */
package cn.obsavan.page.ivue

import adapter.ListAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.pw.Pw
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File

class FileSelecter constructor(
    private val context: Context,
    private val listener: (String) -> Unit,
    ss: Array<out String?>) {

    companion object {

        @JvmStatic
        fun show(context: Context, s: String?, event: (String) -> Unit) {
            // The single suffix becomes a one-element filter array; when it is null or empty,
            // every file is listed.
            Pw.requestFileReadWrite { FileSelecter(context, event, arrayOf(s)) }
        }

        @JvmStatic
        fun show(ctx: Context, l: (String) -> Unit, vararg suffix: String?) {
            Pw.requestFileReadWrite { FileSelecter(ctx, l, suffix) }
        }
    }

    private var filters = mutableListOf<String>()
    val dialog: BottomSheetDialog
    private val listView: ListView
    private var parentPath: String?=null

    init {
        ss.forEach {
            if (!it.isNullOrEmpty()) {
                filters.add(it)
            }
        }
        val view = View.inflate(context, R.layout.widget_fileselector, null)
        dialog = BottomSheetDialog(context)
        dialog.setContentView(view)
        view.findViewById<View>(R.id.complete).setOnClickListener {
            dialog.dismiss()
            listener.invoke("")
        }

        listView = view.findViewById(R.id.list)
        listView.setupAdapter(R.layout.o_it_left)
        listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, _, i ->
            val item = listView.getItem(i) ?: return@OnItemClickListener
            // t2 holds the kind set by addItem: 0 parent, 1 directory, 2 file.
            when (item.t2) {
                1, 0 -> {
                    // listFiles returns null for a path that can't be listed as a directory, so
                    // the current list stays and a message is shown instead.
                    if (File(item.url).listFiles() != null) {
                        loadDir(item.url ?: "")
                    } else {
                        App.echo(App.getStringRes(R.string.没有了))
                    }
                }
                2 -> {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.选中) + " > " + item.name) {
                        dialog.dismiss()
                        listener.invoke(item.url ?: "")
                    }
                }
                else -> {}
            }
        }

        // The Material bottom-sheet container exists once setContentView has run; making it
        // non-hideable stops a drag from hiding the sheet.
        val view2 = dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)!!
        val b = BottomSheetBehavior.from(view2)
        b.isHideable = false

        try {
            // If the parent isn't a ViewGroup, the cast fails and is only printed, so the default
            // background stays.
            val parent = view.parent as ViewGroup
            parent.setBackgroundResource(R.color.touming)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        dialog.show()

        // The start directory comes from the "fileSelector" preference and falls back to
        // AppData.sdcardPath.
        loadDir(SetupPrefs.getString2("fileSelector", AppData.sdcardPath))
    }

    /**
     * Example: "/sdcard/Download/" is trimmed to "/sdcard/Download", and the parent entry is
     * "/sdcard". For "/sdcard", the cut at index 0 gives an empty parent, so no parent entry is
     * added.
     */
    private fun loadDir(path: String) {
        // Returning early keeps the current list and avoids substring(-1) on an empty path.
        if (path.isEmpty()) return
        parentPath = null
        listView.clear()

        var cp = path

        if (cp.substring(cp.length-1) == "/") {
            cp = cp.substring(0,cp.length-1)
        }

        val si = cp.lastIndexOf("/")
        if (si != -1) {
            parentPath = cp.substring(0,si)
            if (!StringUtils.isEmpty(parentPath)) {
                parentPath?.let { addItem(it, 0) }
            }
        }

        val list = ArrayList<String>()
        val files = File(cp).listFiles()
        val files2 = ArrayList<File>()
        if(files != null && files.isNotEmpty()) {
            files2.addAll(files)
        }
        // Both groups keep this sorted order: directories are added inside the loop, while files
        // are collected and added after it.
        files2.sortWith(FileSortComparator)

        files2.forEach {

            when {
                it.isFile -> {
                    if (filters.size == 0) {
                        list.add(it.path)
                    } else {
                        // A file is added once for each filter its suffix ends with, so
                        // overlapping filters can list it more than once.
                        filters.forEach { f ->
                            if (UrlHelper.getFileSuffix(it.path)?.endsWith(f) == true) {
                                list.add(it.path)
                            }
                        }
                    }
                }
                it.isDirectory -> {
                    // hidden directories are skipped
                    if (!it.path.contains("/.")) {
                        addItem(it.path, 1)
                    }
                }
            }
        }
        list.forEach {
            addItem(it, 2)
        }
    }

    /**
     * The label is the text after the last "/", taken after anything from "?" onward is cut off.
     * For example, "/sdcard/a.mp4?x=1" gives "a.mp4". Kind 0 replaces the label, and a kind other
     * than 0 to 2 gets no icon.
     */
    private fun addItem(s: String, b: Int) {
        val item = ListItem()
        val name = try {
            var path = if (s.contains("?")) {
                s.substring(0, s.indexOf("?"))
            } else {
                s
            }
            val indexOf = path.lastIndexOf("/")
            if (indexOf != -1) path = path.substring(indexOf + 1)
            path

        } catch (e: java.lang.Exception) {
            null
        }
        item.name = name ?: ""
        item.url = s
        when (b) {
            1 -> item.imgId = R.mipmap.mulu
            2 -> item.imgId = R.mipmap.wenjian
            0 -> {
                item.name = "上级"
                item.imgId = R.mipmap.houtui
            }
        }
        item.t2 = b
        listView.add(item)
    }

}
