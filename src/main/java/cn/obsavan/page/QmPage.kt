/*
 * A page that runs one extension file inside a task kept by ERunManager. `create` puts ids, path,
 * key and optional page data into the arguments, passing the page data through an in-memory cache
 * under a random key. `onCreateView` reuses or creates the task, loads the file while collecting
 * errors, builds PAGE_URL and PAGE_NAME, restores page data, and picks the view from the URL's
 * suffix; any failure is shown as an error TextView. Pause, resume and destroy are passed on to
 * both the content view and the task, and `fromEon` picks the start file from an extension's
 * main.eon.
 */
package cn.obsavan.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.E3DebugView
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.ExceptionLog
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.ev.EVPageDataItem
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvStateBar
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils

import java.util.ArrayList

import com.blankj.utilcode.util.CacheMemoryStaticUtils

class QmPage: Page() {
    /**
     * Null until `onCreateView` has loaded the file, so the lifecycle callbacks reach it with
     * `?.`.
     */
    var runner: TaskData?=null
    /**
     * Set only for MK views and interpreted views that are EV; an E3DebugView leaves it null, so
     * back, pause and bookmark calls skip it.
     */
    var contentView:EV?=null

    /**
     * The saved state copies the arguments, which include the superDataSign that `onCreateView`
     * posts into them after its first run, so a recreated page resolves its data through the sign.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        outState.putLong("id",requireArguments().getLong("id"))
        outState.putString("filePath",requireArguments().getString("filePath"))
        outState.putInt("taskId",requireArguments().getInt("taskId"))

        val sds = requireArguments().getString("superDataSign")
        if(!sds.isNullOrEmpty()){
            outState.putString("superDataSign",requireArguments().getString("superDataSign"))
        }

        val keys = requireArguments().getString("KEY")
        if(!keys.isNullOrEmpty()){
            outState.putString("KEY",requireArguments().getString("KEY"))
        }

        outState.putLong("ddd",4564564545L)
        outState.putString("这是自己重新改的 QMPAGE","嗯嗯嗯嗯嗯嗯嗯嗯")

        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        upProgress(30)
        // Saved state takes precedence over the original arguments when the page is recreated.
        val bundle = savedInstanceState ?: requireArguments()
        val taskId = bundle.getInt("taskId")
        var task:ERunManager.ETaskData
        // A task already registered under this taskId is reused; otherwise a new one is created
        // from the extension id.
        if(ERunManager.tasks.containsKey(taskId)){
            task = ERunManager.getTask(taskId)!!
        }else{
            try {
                task = ERunManager.createTask(bundle.getLong("id"))
            }catch (e:Exception){
                return (View.inflate(inflater.context,R.layout.f_error,null) as TextView)
                    .apply { text = e.toString() }
            }
        }
        val exc = ArrayList<String>()
        val ec = LoadErrorCollector(exc)

        val filePath = bundle.getString("filePath") ?: return (View.inflate(inflater.context,R.layout.f_error,null) as TextView)
            .apply { text = "打开文件失败" }

        // Errors reported while loading go into `exc` and are appended to whichever error view is
        // shown later.
        val loaded = task.loadFile(filePath,ec)
        this.runner = loaded


        loaded.setVarValue("KEY",bundle.getString("KEY") ?: "")

        PAGE_NAME = task.name

        var df = runner!!.filePath
        val dr = AppData.getExtensionDir(runner!!.taskId)
        // Strips the extension directory so the URL holds a relative path, e.g. taskId 7, dir
        // "/d/7/", file "/d/7/a/home.mk" gives "qm:7?file=a/home.mk".
        if(df.startsWith(dr)){
            df = df.substring(dr.length)
        }
        PAGE_URL = "qm:"+runner!!.taskId+"?file="+ df

        val extendUid = runner?.taskUid
        // A uid longer than 30 characters replaces that URL with the uid and the unstripped
        // filePath argument.
        if(extendUid != null && extendUid.length > 30){
            PAGE_URL = "qm:"+extendUid+"/"+bundle.getString("filePath")
        }

        var superData:EVPageDataItem?=null

        // page data handed over in memory by create(); it is kept afterwards as a sign so it survives recreation
        val sd = bundle.getString("superdata_memory")
        // The cache entry and its bundle key are removed after one read, so a later call with the
        // same bundle takes the sign path below.
        if(sd != null){
            superData = CacheMemoryStaticUtils.get<EVPageDataItem>(sd)
            bundle.remove("superdata_memory")
            CacheMemoryStaticUtils.remove(sd)
            App.post {
                bundle.putString("superDataSign",
                    Mg.newTmpSign(superData.toString())
                )
            }
        }else{
            val sds = bundle.getString("superDataSign","")
            // A sign that fails to resolve, or resolves to an empty string, leaves the page
            // without data.
            if(sds != null && sds.isNotEmpty()){
                try {
                    val s = Mg.resolveSign(sds)
                    if(s.isNotEmpty()){
                        superData = EVPageDataItem(s)
                    }
                }catch (e:Exception){}
            }
        }

        if(superData != null){
            // The title key "标题" is checked before "title"; only a non-empty String renames the
            // page.
            val title = superData!!.get("标题") ?: superData!!.get("title")
            if(title is String && title.isNotEmpty()){
                PAGE_NAME = title
                upUi()
            }

            runner!!.pageData = superData!!
        }

        try {
            // The view type is chosen by the URL's suffix, ignoring case.
            if(PAGE_URL.endsWith(".mk",true)){
                upProgress(30)
                val view = MKView(inflater.context, runner!!)
                contentView = view
                return view
            }else if(PAGE_URL.endsWith(".e3",true)
                || PAGE_URL.endsWith(".jian",true)){

                return E3DebugView(inflater.context,runner!!)

            }else if(PAGE_URL.endsWith(".e3v",true)){

                // For view definitions, a state bar is placed at the top and the interpreted view
                // is laid out below it.
                val rl = RelativeLayout(inflater.context).apply {
                    isClickable = true
                }

                rl.addView(
                    FvStateBar(inflater.context).apply {
                        id = R.id.statebar
                        setBackgroundColor(App.getColor(R.color.back))
                    }
                )

                val code = FileIOUtils.readFile2String(FileUtils.getFileByPath(runner!!.filePath), "utf-8")

                val v = E3Interpreter(runner!!,false)
                    .loadView(code) as View
                v.id = R.id.content
                if(v is EV){
                    contentView = v
                }

                // The view is added before its layout params are cast, because `addView` gives it
                // RelativeLayout params when it has none.
                rl.addView(v)

                (v.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.BELOW,R.id.statebar)
                }
                (v as E3V).upViewData(true)

                return rl
            }
        }catch (e:Exception){
            // The message includes both the exception and every load error collected in `exc`.
            e.printStackTrace()
            upProgress(100)
            var es = ""
            exc.forEach {
                es +="$it\n"
            }
            return (View.inflate(inflater.context,R.layout.f_error,null) as TextView)
                .apply { text = "打开文件失败 ${e} \n${runner!!.filePath} $es" }
        }

        // Reached only when the URL ends with none of the handled suffixes.
        upProgress(100)
        var es = ""
        exc.forEach {
            es +="$it\n"
        }
        return (View.inflate(inflater.context,R.layout.f_error,null) as TextView)
            .apply { text = "打开页面失败 ${runner!!.filePath} \n $es" }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The content view is killed first, then the task found by the runner's scopeId is told
        // that the page has gone.
        contentView?.onKill()
        runner?.apply {
            ERunManager.getTask(scopeId)?.onPageKill()
        }
    }

    /**
     * Echoes each load error to the user and records its text for the error view; `report`
     * discards exception logs.
     */
    class LoadErrorCollector(private val list:ArrayList<String>): E3Interpreter.ErrorHandler(){
        override fun onError(e: E3Exception) {
            App.echo("加载失败 $e")
            list.add(e.toString())
        }

        override fun report(x: ExceptionLog) {
        }
    }

    override fun addBookmark() {
        val v = contentView
        if(v is MKView){
            v.addBookmark()
        }else{
            App.echoResource(R.string.该页面不支持)
        }
    }

    /**
     * Always reports false, while `goBack` still passes the back action to the content view and
     * returns its result.
     */
    override fun canGoBack(): Boolean = false

    override fun goBack():Boolean = contentView?.onBack() ?: false

    override fun onPause() {
        super.onPause()
        contentView?.onPause()
        runner?.let {
            ERunManager.getTask(it.scopeId)?.onPagePause()
        }
    }

    override fun onResume() {
        super.onResume()
        contentView?.onResume()
        runner?.let {
            // The task is told whether this page's root view is an E3DebugView.
            ERunManager.getTask(it.scopeId)?.onPageResume(view is E3DebugView)
        }
    }

    override fun onStart() {

        // `isLoad` makes loading run once per page, however often onStart is called; an MKView
        // loads with progress callbacks and refreshes its data on the UI thread once progress
        // reaches 100.
        if(!isLoad){
            isLoad = true
            val v = contentView
            if(v is MKView){
                upProgress(50)
                contentView?.onLoad {
                    upProgress(it)
                    if(it == 100){
                        App.runOnUi {
                            contentView?.upViewData(true)
                        }
                    }
                }
            }else{
                upProgress(100)
            }
        }
        super.onStart()

    }

    companion object{
        fun create(id:Long, taskId:Int, filePath:String, superData:EVPageDataItem?, key:String?):QmPage{
            val page = QmPage()
            page.upProgress(10)
            page.arguments = Bundle().apply {
                putLong("id",id)
                putString("filePath",filePath)
                putInt("taskId",taskId)
                if(superData != null){
                    // The cache key is an MD5 of a nanoTime string, so pages created one after
                    // another get different keys.
                    val sd = DimenUtils.getMD5("ddd" + System.nanoTime())
                    CacheMemoryStaticUtils.put(sd, superData)
                    putString("superdata_memory", sd)
                }
                if(key != null){
                    putString("KEY",key)
                }
            }
            return page
        }

        /**
         * Reads the "轻站" section of main.eon and takes the "主页" entry when `key` is null,
         * otherwise "搜索页". It passes taskId 0, so a task is reused only if one is registered under
         * 0.
         */
        fun fromEon(id:Long,key:String?):QmPage?{
            val dir = AppData.getExtensionDir(id)
            try {
                val eon = EONObj(FileIOUtils.readFile2String(dir + "main.eon"))
                    .getEONObj("轻站") ?: throw Exception("该扩展非小程序")
                val url = eon.getStr(if(key == null) "主页" else "搜索页")
                    ?: if(key == null)throw Exception("未定义主页视图") else throw Exception("未定义搜索视图")
                // Constants may be stored as EON text or as an object; they become page data only
                // when there is at least one entry.
                val constObj = when(val o = eon.get("常量")){
                    is String ->EONObj(o)
                    is EONObj -> o
                    else->EONObj()
                }
                if(constObj.datas.size >0){
                    val data = EVPageDataItem()
                    data.data.datas.putAll(constObj.datas)
                    return create(id,0,url,data,key)
                }else
                    return create(id,0,url,null,key)

            }catch (e:Exception){
                // Any failure is shown in a dialog with the extension id, and null is returned.
                DiaUtils.showText("${App.getStringRes(R.string.运行扩展失败)} $id ： $e")
                e.printStackTrace()
            }
            return null
        }
    }



}
