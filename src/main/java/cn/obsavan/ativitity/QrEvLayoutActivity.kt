/*
 * Hosts a layout editor view for one file. onCreate builds an EvLayoutView from the qid and
 * qfilePath extras, creates a run task for that id and loads the file through it. onStart then
 * loads the layout code into the view once. finish hands the edited layout back to the caller as a
 * temporary sign in the resultTmpSign extra, with result code 12. Pause and destroy are forwarded
 * to the task whenever it exists.
 */
package cn.obsavan.ativitity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.tasks.HostContext
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import com.gyf.immersionbar.ImmersionBar

class QrEvLayoutActivity:HostContext() {

    lateinit var root: EvLayoutView
    private lateinit var data: TaskData
    /**
     * Set on the first successful layout load so that later onStart calls skip reloading.
     */
    private var layoutLoaded = false
    lateinit var task: ERunManager.ETaskData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_ev_layout)
        App.setActivity(this)

        ColorUtils.isLight(App.getColor(R.color.back)).also {
            ImmersionBar.with(this)
                .statusBarDarkFont(it, 0.2f)
                .navigationBarDarkIcon(it, 0.2f)
                .fitsSystemWindows(true)
                .apply { barParams.statusBarColor = App.getColor(R.color.back) }
                .init()
        }

        // A missing path becomes an empty string and a missing id becomes 0; the same id goes into
        // the view's file data and into createTask.
        val path = intent.getStringExtra("qfilePath")?:""
        val id = intent.getLongExtra("qid",0L)
        root = EvLayoutView(this, KR.FileData(id, path))
        addContentView(root,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
        // If createTask or loadFile throws E3Exception, task or data stays uninitialized, a dialog
        // finishes the activity, and the lifecycle methods below test isInitialized before use.
        try {
            task = ERunManager.createTask(id)
            data = task.loadFile(path,LoadFailureListener())
            root.findViewById<View>(R.id.btnBack).setOnClickListener(EditorClickDispatcherC(this,6))
        }catch (e:E3Exception){
            DiaUtils.showTextOk("加载编辑器失败 $e"){
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Default layout code used when no codeTmpSign extra is passed; it is resolved on every
        // onStart, even when the early return below skips loading.
        val code = intent.getStringExtra("codeTmpSign")?.let {
            Mg.resolveSign(it)
        } ?:">线性面板.宽度(-1).方向(\"垂直\").高度(-1)"

        // onStart runs on every return to the foreground, but the layout is loaded from the
        // intent only once, and only when the file data was loaded.
        if (!::data.isInitialized || layoutLoaded) return
        layoutLoaded = true
        root.loadLayout(code,data)
        root.setPath(intent.getStringExtra("path")?:"")
    }

    class LoadFailureListener: E3Interpreter.ErrorHandler() {
        override fun onError(e: E3Exception) {
            DiaUtils.showText("加载失败 \n $e")
        }

    }

    override fun finish() {

        // Only a sign travels in the intent, not the layout data itself; the caller resolves it
        // the same way onStart resolves codeTmpSign through Mg.resolveSign.
        val sign = Mg.newTmpSign(root.getLayoutData())


        intent.putExtra("resultTmpSign", sign)
        // The activity's own launch intent is returned, so the caller also gets back the extras it
        // passed in.
        this.setResult(12,intent)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::task.isInitialized) task.onPageKill()

    }



    override fun onPause() {
        super.onPause()
        if (::task.isInitialized) task.onPagePause()
    }



    override fun onResume() {
        super.onResume()
        // only checks that the task has been created
        if (::task.isInitialized) task
    }

    companion object{
        const val RESULT_NONE = 0
    }

}
