/*
 * Shows one folder at a time in a ListView: an optional parent row, then subdirectories, then
 * files, each row tagged in t2 with its kind. Clicking a directory or the parent row reloads the
 * list through loadDirectory, and clicking a file passes its full path to pathListener. Only
 * loadDirectory sets parentPath, which both the back button and the parent row read, so a folder
 * must be loaded before either does anything.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.UrlHelper
import java.io.File
import java.util.Collections

class FileSelectView(context: Context, attr: AttributeSet? = null, style: Int = 0) : LinearLayout(context,attr) {
    companion object{
        const val PARENT_TYPE = 0
    }
    val DIR_TYPE = 1
    val FILE_TYPE = 2

    var parentPath: String? = null
    val listView: ListView
    var pathListener: ((String) -> Unit)?=null
    /**
     * File suffixes to keep; when the list is empty, every file is listed.
     */
    var filters = mutableListOf<String>()

    init {
        val v = View.inflate(context,R.layout.widget_dia_sel_files,this)
        v.findViewById<View>(R.id.btnBack).setOnClickListener {
            if (parentPath==null)
                return@setOnClickListener
            loadDirectory(parentPath!!)
        }
        listView = v.findViewById<ListView>(R.id.list)
        listView.setupAdapter(R.layout.o_it_left)
        listView.nAdapter?.setOnItemClickListener { _, _, pos ->
            val it2 = listView.getItem(pos) ?: return@setOnItemClickListener
            if(it2.t2==DIR_TYPE){
                loadDirectory(it2.url)
            }else if(it2.t2==FILE_TYPE && pathListener!=null){

                pathListener!!.invoke(it2.url)
            }else if(it2.t2== PARENT_TYPE){
                // The parent row is skipped when parentPath is empty, while the back button only
                // checks for null.
                if(!StringUtils.isEmpty(parentPath)) loadDirectory(parentPath !!)
            }
        }
    }

    fun addItem(str:String,tp:Int){
        val item = ListItem()
        var bn:String?=null
        try {
            // The display name is the last path segment with any query removed, e.g.
            // "/sdcard/Music/a.mp3?x=1" gives "a.mp3".
            bn = if(str.contains("?")) str.substring(0, str.indexOf("?")) else str
            var iv = bn.lastIndexOf("/")
            if(iv!= - 1){
                bn = bn.substring(iv+1)
            }
        }catch (e:Exception){
            bn = null
        }
        item.name = bn?:""

        item.url = str
        when (tp) {
            DIR_TYPE -> item.imgId = R.mipmap.mulu
            FILE_TYPE -> item.imgId = R.mipmap.wenjian
            0 -> {
                item.name = "上级"
                item.imgId = R.mipmap.houtui
            }
        }
        item.t2 = tp
        listView.add(item)
    }

    fun loadDirectory(path:String):Boolean{
        var tmp = path
        if(path.endsWith("/")){
            tmp = path.substring(0,path.length - 1)
        }
        val file = File(tmp)
        // listFiles returns null when the path is not a readable directory; then false is returned
        // and the current rows and parentPath stay as they were.
        val files = file.listFiles()?.toMutableList()?: return false
        parentPath = null
        listView.clear()

        //加入父目录
        var iv = tmp.lastIndexOf("/")
        if(iv!= - 1){
            // The parent is everything before the last slash, e.g. "/sdcard/Music/" is trimmed to
            // "/sdcard/Music" and gives "/sdcard"; for "/sdcard" it is empty and no parent row is
            // added.
            parentPath = tmp.substring(0,iv)

            if(!StringUtils.isEmpty(parentPath))
                addItem(parentPath!!,0)
        }

        val fileLists = mutableListOf<String>()
        val filesTmp = mutableListOf<File>()
        filesTmp.addAll(files)
        // Directories come first and entries are in name order, so both the directory rows and the
        // later file rows keep name order.
        Collections.sort<File>(filesTmp, FileTreeComparator)
        //加入目录
        for (i in filesTmp){
            if(i.isFile){
                if(filters.size==0) {
                    fileLists.add(i.path)
                }else{
                    for (it in filters){
                        if(UrlHelper.getFileSuffix(i.path)?.endsWith(it) == true)
                            fileLists.add(i.path)
                    }

                }

            }else if(i.isDirectory){
                // Paths containing "/." are left out, which hides dot-directories and everything
                // below them.
                if(!i.path.contains("/.")) addItem(i.path, DIR_TYPE)
            }
        }

        //加入文件
        for (i in fileLists){
            addItem(i, FILE_TYPE)
        }


        return true
    }
}
