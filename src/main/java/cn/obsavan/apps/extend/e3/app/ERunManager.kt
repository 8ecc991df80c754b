/*
 * Keeps a registry of running extension tasks keyed by small integer ids, and builds the script
 * views, dialogs and log popups that those tasks use. createTask builds an ETaskData, whose
 * constructor loads the extension's database record, reads its main.eon settings and stamps its
 * last-use time. The task is then stored under the lowest free id from 1 to 10000. Each loadFile
 * call on a task raises its refCount and each onPageKill lowers it; at zero the task's float
 * buttons are removed from the page and the task leaves the registry. runScript and runOnView run
 * code through E3Interpreter with a screen position, and showLog lists ExceptionLog entries in a
 * popup.
 */
package cn.obsavan.apps.extend.e3.app

import cn.obsavan.apps.extend.e3.app.appclass.NativeFunction
import android.app.Dialog
import android.content.Context
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.appclass.E3Fun
import cn.obsavan.apps.extend.e3.app.appclass.MFun
import cn.obsavan.apps.extend.e3.plugin.FloatBtn
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.EvButton
import cn.obsavan.apps.extend.e3v.EvCardView
import cn.obsavan.apps.extend.e3v.EvCheckbox
import cn.obsavan.apps.extend.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3v.EvEditView
import cn.obsavan.apps.extend.e3v.EvImageView
import cn.obsavan.apps.extend.e3v.EvLinearLayout
import cn.obsavan.apps.extend.e3v.EvListView
import cn.obsavan.apps.extend.e3v.EvScrollView
import cn.obsavan.apps.extend.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3v.EvTextView
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.system.EFrameLayout
import cn.obsavan.apps.extend.e3v.system.ERadioButton
import cn.obsavan.apps.extend.e3v.system.ERadioGroup
import cn.obsavan.apps.extend.e3v.system.ERelativeLayout
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk._zhuti.menu.QvMenu
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.card.MaterialCardView
import java.text.SimpleDateFormat
import java.util.Date
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import org.litepal.LitePal

object ERunManager {
    /**
     * Keys are the ids handed out by createTask; an entry is removed only by onPageKill once its
     * refCount reaches zero.
     */
    val tasks = HashMap<Int,ETaskData>()

    var mFun = MFun()
    private var e3Fun = E3Fun()

    /**
     * Returns the same shared instance that runner exposes.
     */
    fun getE3Fun():E3Fun{
        return e3Fun
    }

    /** Runs the built-in functions a script calls by name (E3Fun's members). */
    val runner: NativeFunction
        get() = e3Fun

    /**
     * Unknown ids give an empty string rather than null.
     */
    fun getTaskText(id:Int):String{
        return tasks[id]?.text ?: ""
    }

    /**
     * Any id other than an unregistered -1 is looked up directly, so an unknown id returns null
     * and a registered -1 task is returned like any other.
     */
    fun getTask(id:Int): ETaskData? {
        // id -1 without a registered task gets a temporary, unregistered one
        if (id == -1 && !tasks.containsKey(-1)) {
            // The temporary task is not stored, so each call builds a new one; its sqlId of -1
            // makes init skip the database lookup.
            return ETaskData(-1)
        }
        return tasks[id]
    }

    /**
     * The argument is the extension's database id. The task is constructed before a slot is
     * searched, so a missing extension throws from init before anything is registered. Slots are
     * scanned from 1 upward: with ids 1 and 3 taken, the new task gets 2.
     */
    fun createTask(id:Long):ETaskData
    {
        val task = ETaskData(id)
        for (i in 1..10000) {
            if (tasks[i] == null) {
                task.id = i
                tasks[i] = task
                return task
            }
        }
        // Reached only when all 10000 slots are occupied.
        throw E3Exception(-1,"无法申请进程")
    }

    class ETaskData(sqlId:Long){
        @JvmField
        val sqlId = sqlId
        @JvmField
        var id = -1
        @JvmField
        var sign = ""
        @JvmField
        var name = ""

        /**
         * Property initializers run in declaration order, so this path is already set when init
         * reads main.eon from it.
         */
        @JvmField
        var dirPath = AppData.getExtensionDir(sqlId)
        @JvmField
        var extras = HashMap<String,Any>()

        @JvmField
        var floatBtns = ArrayList<FloatBtn>()
        class DialogRef(var dialog:Dialog? = null)
        /**
         * Filled by createDialog and emptied only by dismissDialogs, so dialogs closed by other
         * means stay listed until then.
         */
        var dialogs = ArrayList<DialogRef>()
        var text = ""

        var searchPage = ""
        var autoCompleteAddress:Boolean = false

        init{
            val dataList = ArrayList<Any>()
            // A sqlId of 0 or less skips loading entirely, leaving sign, name and the page
            // settings at their defaults.
            if(sqlId > 0) {
                val sql = LitePal.find(KuoZhanSql::class.java,sqlId)
                try {
                    // A missing row is turned into an exception here so that it reaches the same
                    // handler as a failed file read or parse.
                    sql ?: throw Exception("oy")
                    sign = sql.sign
                    name = sql.name

                    val ep = FileIOUtils.readFile2String("${dirPath}main.eon")

                    val eo = EONObj(ep)
                    val zhanD = eo["轻站"]
                    // The settings apply only when the 轻站 entry is an EONObj; missing keys fall
                    // back to an empty page and false.
                    if(zhanD is EONObj){
                        searchPage = zhanD.getStr("搜索页") ?: ""
                        autoCompleteAddress = zhanD.getBoolear("地址补全") ?: false
                    }

                    // Builds an XML fragment of the form <qm><name/><sign/><version/></qm> and
                    // keeps its text in extras under QMINFO.
                    val xmlParser = Parser.xmlParser()
                    val doc = Jsoup.parse("","",xmlParser)
                    val qTag = doc.appendElement("qm")
                    qTag.appendElement("name").appendText(sql.name)
                    qTag.appendElement("sign").appendText(sql.sign)
                    qTag.appendElement("version").appendText(sql.version.toString())

                    extras["QMINFO"] = qTag.toString()

                    // Every task creation for an extension updates and saves its last-use time.
                    sql.syTime = System.currentTimeMillis()
                    sql.save()
                } catch (e:Exception){
                    e.printStackTrace()
                    // Every failure in loading is reported with the same message about the
                    // extension being uninstalled or its path being wrong.
                    throw E3Exception(-1,"扩展已被卸载或地址错误。")
                }
            }
        }

        fun dismissDialogs(dia: Dialog? = null){
            dialogs.forEach {
                if(it.dialog!=null)
                    it.dialog!!.dismiss()
            }
            dialogs.clear()
        }

        /** A new float button of this task, kept in floatBtns and shown on the current page. */
        fun createFloatBtn(): FloatBtn {
            // Uses the current Activity when there is one and falls back to the application
            // context.
            val btn = FloatBtn(App.getAc() ?: App.getContext())
            floatBtns.add(btn)
            App.withBrowserTab { it.getContentFragment()?.addFloatBtn(btn) }
            return btn
        }

        fun onPagePause(state:Boolean = false){
            // Buttons are detached from the page but kept in floatBtns, so that onPageResume can
            // attach them again.
            if(state){
                for(btn in floatBtns){
                    App.withBrowserTab {
                        it.getContentFragment()?.delFloatBtn(btn)
                    }
                }
            }
        }

        /**
         * Counts loadFile calls that have not yet been matched by onPageKill.
         */
        var refCount = 0
        fun loadFile(filePath:String,handler: E3Interpreter.ErrorHandler): TaskData {
            // Relative paths resolve against the extension's directory; the returned TaskData
            // carries this task's registry id.
            val realPath = ExtUtils.resolvePath(filePath, AppData.getExtensionDir(sqlId))
            val tt = TaskData(id, realPath,handler)
            refCount ++
            return tt
        }

        fun onPageResume(state: Boolean) {
            if(state){
                for(btn in floatBtns){
                    App.withBrowserTab {
                        // The parent check keeps a button that is still attached from being added
                        // a second time.
                        if(btn.parent == null)
                            it.getContentFragment()?.addFloatBtn(btn)
                    }
                }
            }
        }

        fun onPageKill() {
            refCount--

            if(refCount == 0){
                App.withBrowserTab {
                    while(floatBtns.size>0) {
                        it.getContentFragment()?.delFloatBtn(floatBtns[0])
                        floatBtns.removeAt(0)
                    }
                }
                tasks.remove(id)
            }

        }

        /**
         * The name 底部对话框 selects a bottom dialog of size w by h; any other name shows a dialog at
         * x,y. For a MaterialCardView with exactly one child, the EV and QvMenu hooks are applied
         * to that child, while the card itself is what gets shown.
         */
        fun createDialog(x:Float,y:Float,name:String,e:View,w:Float,h:Float) {
            var ev = e
            if (e is MaterialCardView) {
                if (e.childCount == 1) {
                    ev = e.getChildAt(0)
                }
            }
            if (name == "底部对话框") {
                Widget.showBottomDialog(e, false,w.toInt(),h.toInt()) {
                    if(ev is EV)
                        // Links the view to its dialog.
                        ev.ev.dialog = it.dialog
                    if(ev is QvMenu)
                        // Closing the menu also dismisses the dialog that holds it.
                        ev.addCloseListener {
                            it.dismiss()
                        }
                    // Tracked so that dismissDialogs can close it. The non-null assertion throws
                    // if the bottom dialog holds no Dialog.
                    dialogs.add(DialogRef(it.dialog!!))
                }
            } else{
                Widget.showUDialog(e, x, y,w.toInt(),h.toInt()) {
                    if(ev is EV)
                        ev.ev.dialog = it
                    if(ev is QvMenu)
                        ev.addCloseListener {
                            it.dismiss()
                        }
                    dialogs.add(DialogRef(it))
                }
            }
        }

        /**
         * Unlike createFloatBtn, this one requires an Activity (the assertion throws otherwise)
         * and tags the button with sqlId under R.id.EID.
         */
        fun createFloat(): FloatBtn {
            val btn = FloatBtn(App.getAc()!!)
            btn.setTag(R.id.EID,sqlId)
            App.withBrowserTab {
                it.getContentFragment()?.addFloatBtn(btn)
            }
            floatBtns.add(btn)
            return btn
        }

    }

    /**
     * Accepts Chinese labels and Android class names alike; an unrecognised type yields null,
     * which callers must handle.
     */
    fun createView(ctx: Context, type:String):E3V? {
        return when(type){
            "线性面板","LinearLayout" -> EvLinearLayout(ctx)
            "RelativeLayout" -> ERelativeLayout(ctx)
            "FrameLayout" -> EFrameLayout(ctx)
            "标签","TextView","文本框" -> EvTextView(ctx)
            "编辑框","EditText" -> EvEditView(ctx)
            "代码编辑框" -> EvCodeEditView(ctx)
            "编辑框2" -> EvEdit2View(ctx)
            "按钮","MaterialButton","Button" -> EvButton(ctx)
            "多选框","MaterialCheckBox","CheckBox" -> EvCheckbox(ctx)
            "开关" -> EvSwitchView(ctx)
            "图片框","ImageView" -> EvImageView(ctx)
            "列表框" -> EvListView(ctx)
            "卡片面板","CardView" -> EvCardView(ctx)
            "滚动面板" -> EvScrollView(ctx)
            "RadioButton" -> ERadioButton(ctx)
            "RadioGroup" -> ERadioGroup(ctx)
            else -> null
        }
    }


    fun runOnView(view: View, content:String, onError: E3Interpreter.ErrorHandler):Any {
        // The view's on-screen position becomes the position used by the script run.
        val x = ViewUtils.getScreenX(view).toFloat()
        val y = ViewUtils.getScreenY(view).toFloat()
        return ERunManager.runScript(x,y,content,onError)
    }

    /**
     * The colour follows the log code in t2: 0 uses the select colour, -1 or -5 use red, and any
     * other code uses the default name colour. Name and time are always drawn in the same colour.
     */
    class LogAdapter(id:Int,data:MutableList<ListItem>): ListItemAdapter(id,data)
    {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            if(holder==null || item==null)return

            holder.setText(R.id.name,item.name)
            holder.setText(R.id.time,item.t)
            var color = App.getColor(R.color.name)

            when(item.t2){
                0 -> color = App.getColor(R.color.select)
                -1,-5 -> {
                    color = App.getColor(R.color.red)

                }
            }
            holder.setTextColor(R.id.name,color)
            holder.setTextColor(R.id.time,color)

        }

    }

    fun showLog(x:Float, y:Float, ls: java.util.ArrayList<ExceptionLog>) {
        if(ls.isEmpty()) {
            App.echo("没有调试数据")
            return
        }
        App.runWithActivity {
            val view = View.inflate(it, R.layout.e3_dia_log,null)
            val lv = view.findViewById<ListView>(R.id.listView)
            lv.bindAdapter(LogAdapter(R.layout.e3_dia_log_item,lv.list))

            for(l in ls){
                var it = ListItem()
                it.name = l.name
                // hh is a 12-hour clock with no AM/PM marker, so 14:05:09 is shown as 02:05:09.
                it.t = SimpleDateFormat("hh:mm:ss").format(Date(l.timestamp))
                it.t2 = l.code
                it.msg = l.message
                it.url = l.detail
                // The trailing dots mark entries that have a message to open.
                if(it.msg.isNotEmpty()){
                    it.name = "${it.name} ..."
                }
                lv.add(it)
            }

            Widget.showUDialog(view,x,y,0,0){dia->
                val btnClear = view.findViewById<View>(R.id.btnClear)
                btnClear.setOnClickListener {
                    // Clears the caller's own list, so later calls to showLog with it report no
                    // data.
                    ls.clear()
                    dia.dismiss()
                }
                val btnBack = view.findViewById<View>(R.id.btnBack)
                btnBack.setOnClickListener {
                    dia.dismiss()
                }
                lv.nAdapter?.setOnItemClickListener { _, _, p ->
                    val item = lv.getItem(p)
                    if(item!=null) {
                        // Entries with detail get a second button; choosing index 1 opens the
                        // detail in the m:code page and closes the log. Without detail only the
                        // message is shown, and an entry with no message does nothing.
                        if (item.url.isNotEmpty()) {
                            DiaUtils.showTextWithButtons(
                                item.msg,
                                App.getStringRes(R.string.确定),
                                App.getStringRes(R.string.源码)
                            ) {
                                if (it == 1) {
                                    Mg.loadAsync("m:code?tmp=${item.url}")
                                    dia.dismiss()
                                }
                            }
                        } else {
                            if(item.msg.isNotEmpty()) {
                                DiaUtils.showText(item.msg)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call builds a fresh TaskData that is never added to tasks. A null result from the
     * interpreter is returned as an empty string.
     */
    fun runScript(x: Float, y:Float, content: String, handler: E3Interpreter.ErrorHandler):Any{
        val data = TaskData(x,y,handler)
        val e = E3Interpreter(data, false)
        val re = e.runCode(content)
        return re ?: ""
    }
}
