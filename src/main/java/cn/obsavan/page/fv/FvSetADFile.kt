/*
 * A settings page that shows the lines of one ad-filter rule file as a list and lets the user add,
 * edit, delete, clear and export them. onItemsChanged picks the file from the id of the single
 * item it receives, and loadFile reads it inside App.runOnFixedThread and swaps the lines into
 * listView inside App.post. Changes made from the menus go through saveFile, which rewrites
 * filePath from the list and queues FvSetADFileUpdateTask to reimport the rules. ID, filePath,
 * adFile and listStr are read directly by FvSetADFileItemMenu and the update task.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.ad.AdFile
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileIOUtils
import org.litepal.LitePal
import java.io.File

class FvSetADFile(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : ExtendHeadView(context,null) {

    /**
     * Holds one ListItem per non-blank line of the file, with the line text as its name; listStr
     * and saveFile turn it back into file text.
     */
    val listView = ListView(context,null)

    // 0 is the custom rule file, -1 until a list has been opened
    var ID = 0
    var sql : AdSql? = null
    /**
     * Set only when a load's result is applied, so while a new load runs it still names the
     * previous file, and saveFile writes there.
     */
    var filePath = ""
    /**
     * Menu actions call this with ?., so when it is null the list and file still change but no
     * rule is added or cleared.
     */
    var adFile : AdFile? = null


    init {

        listView.setupAdapter(R.layout.fv_set_ad_file_item)
        listView.nAdapter?.let {
            it.onItemClickListener = AdapterListener(this,3)
        }

        setName(App.getStringRes(R.string.广告过滤))

        setView(listView)
        setBtnFrameVisible(true)
        val btn = btn1 as ImageView
        btn.visibility = View.VISIBLE
        // The menu opens at the button's own x and y.
        btn.setOnClickListener {
            showMenu(this,it)
        }

        ID = -1
        filePath = ""

    }

    override fun onResume() {
    }

    override fun onItemsChanged(items: List<OItem>?) {
        // Only a selection of exactly one item is handled; its v is parsed as the id, so "0" opens
        // the custom rule file and "7" opens the file named by AdSql row 7.
        if(items!!.size != 1)return
        ID = items[0].v.toInt()
        var name = ""
        if(ID == 0){
            loadFile(AdManager.customRulePath)
            name = App.getStringRes(R.string.自定义标记规则)
        } else {
            // A missing row returns before the name, list or adFile change, so the previous file
            // stays shown.
            val sql = LitePal.find(AdSql::class.java,ID.toLong()) ?: return
            loadFile(AppData.adblockDir + sql.name)
            name = sql.name
        }

        setName(name)
        adFile = AdManager.findFile(ID)


    }

    val listStr : String
        get() {
            // Each name is followed by a newline, so names "a" and "b" give "a\nb\n", and an empty
            // list gives "".
            val sb = StringBuilder()
            for(i in listView.list){
                sb.append(i.name);sb.append("\n");
            }
            return sb.toString()
        }

    /**
     * Builds the same text as listStr and writes it on the calling thread before queueing the
     * reimport.
     */
    fun saveFile(){
        val sb = StringBuilder()
        for(i in listView.list){
            sb.append(i.name);sb.append("\n");
        }
        FileUtils.writeText(filePath,sb.toString())
        App.runOnFixedThread(FvSetADFileUpdateTask(this))
    }

    /**
     * True from the start of a read until its lines are applied; pendingPath is the latest path
     * asked for.
     */
    var loading = false
    private var pendingPath = ""

    /**
     * filePath is updated together with the shown list; a path requested while a load is running
     * is read once that load has finished.
     */
    fun loadFile(path : String){
        // Recorded before the loading check, so a later call replaces any path still waiting:
        // loading a, then c, then b while a is read leads to b being read next and c never.
        pendingPath = path
        if(loading)return
        loading = true
        App.runOnFixedThread {
            val list = ArrayList<ListItem>()
            File(path).forEachLine{
                // Whitespace-only lines are dropped; other lines are kept untrimmed.
                if(it.trim().isNotEmpty()){
                    list.add(ListItem(it))
                }
                // keep reading
                false
            }
            App.post {
                listView.list.clear()
                listView.list.addAll(list)
                listView.re()
                filePath = path
                loading = false
                // Runs after loading is cleared so the follow-up call is not stopped by the guard.
                if(pendingPath != path) loadFile(pendingPath)
            }
        }
    }


    companion object{
        fun showMenu(page : FvSetADFile,v : View){
            // itd follows the order of the url array below: 0 add, 1 export, 2 delete all.
            val o : (Int) -> Unit = menu@{itd : Int  ->
                when(itd){
                    0->{
                        DiaUtils.showInputDialog(App.getStringRes(R.string.添加规则)){
                            if(it.length > 0){
                                page.listView.add(ListItem(it))
                                page.saveFile()
                                page.adFile?.addRule(it)
                            }
                        }
                    }
                    2->{
                        DiaUtils.showConfirmText(App.getStringRes(R.string.清空数据确认)){
                            // Only a result of 0 clears the list, the file and the AdFile's rules.
                            if(it == 0){
                                page.listView.clear()
                                page.saveFile()
                                page.adFile?.clear()
                            }
                        }
                    }
                    1 -> {
                        // With an empty list no export dialog opens.
                        if(page.listView.size() == 0)return@menu
                        var listUrl = page.filePath
                        if(listUrl.contains("?")){
                            // For example "/x/easy.txt?v=2" becomes "/x/easy.txt", and the name
                            // below becomes "easy.txt".
                            listUrl = StringUtils.substringBeforeFirst(listUrl,"?") ?: listUrl
                        }
                        var name = StringUtils.substringAfterLast(listUrl,"/")
                        val dir = AppData.downloadDir
                        // Rows with an id above 0 use the stored name; id 0 keeps the name taken
                        // from the path.
                        if(page.ID > 0){
                            val sql = LitePal.find(AdSql::class.java,page.ID.toLong())
                            if(sql != null){
                                name = sql.name
                            }
                        }

                        DiaUtils.showInputWithHints(App.getStringRes(R.string.导出文件),
                                App.getStringRes(R.string.文件名),
                                App.getStringRes(R.string.导出目录),
                                name,
                                dir,
                                App.getStringRes(R.string.确定),App.getStringRes(R.string.取消),
                                android.text.InputType.TYPE_CLASS_TEXT){ f, d ->
                            if(f.isNotEmpty() && d.isNotEmpty()){
                                Pw.requestFileReadWrite {
                                    val dir = File(d)
                                    if(!dir.exists()){
                                        dir.mkdirs()
                                    } else if(!dir.isDirectory){
                                    }
                                    // Input "rules" in "/sdcard/dl" becomes
                                    // "/sdcard/dl/rules.txt"; a name already ending in ".txt" is
                                    // kept.
                                    val dd = if(!d.endsWith("/"))"$d/" else d
                                    val dda = if(!f.endsWith(".txt"))"$f.txt" else f

                                    // listStr is read when the write runs, not when the dialog
                                    // opened.
                                    val tv = if(FileIOUtils.writeFileFromString(dd+dda,page.listStr)){
                                        App.getStringRes(R.string.写出文件完毕) +"  " + dd + " " + dda
                                    } else {
                                        App.getStringRes(R.string.写出文件失败)
                                    }

                                    App.echo(tv)
                                }

                            } else{
                                App.echoResource(R.string.值不可为空)
                            }
                        }
                    }


                    else->{}
                }
            }

            val url = arrayOf(App.getStringRes(R.string.添加规则),App.getStringRes(R.string.导出文件),App.getStringRes(R.string.删除所有))

            DiaUtils.showRadioStrings(v.x,v.y,o,*url)
        }
    }

}
