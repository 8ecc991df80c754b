/*
 * Builds this fragment's view from a script page file and ties that page to the fragment
 * lifecycle. onCreateView resolves the path, first as given and otherwise joined to the extension
 * directory for the id, then creates an ERunManager task and loads the file through it. A ".mk"
 * file becomes a module view with the KEY variable set, and a ".e3v" file is read as UTF-8 and
 * built by E3Interpreter. Any failure returns an error TextView instead. Later lifecycle calls are
 * forwarded to the loaded view and the task, and onStart triggers onLoad once per created view.
 */
package cn.obsavan.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.jusou.R
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

class SoQmFragment:Fragment() {
    companion object {
        /**
         * onCreateView reads these three values back through requireArguments, so a fragment built
         * without this factory throws there.
         */
        fun newInstance(id: Long, filePath: String, key: String) = SoQmFragment().apply {
            arguments = android.os.Bundle().apply {
                putLong("id", id)
                putString("filePath", filePath)
                putString("KEY", key)
            }
        }
    }

    /**
     * Set only when the resolved path exists; onPause and onDestroyView reach the task through
     * this field.
     */
    var task: ERunManager.ETaskData? = null

    /**
     * Called during onCreateView (30 for ".mk", 100 on failure), so it must be set before the view
     * is created.
     */
    var progressListener: ((Int) -> Unit)? = null
    private var evView: EV? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the existing view instead of loading the page a second time.
        if (savedInstanceState!=null && view!=null)return view

        val filePath = requireArguments().getString("filePath")
        if (filePath==null){
            return View.inflate(inflater.context, R.layout.f_error,null).apply { (this as TextView).text = "打开文件失败" }
        }

        val id = requireArguments().getLong("id")
        val key = requireArguments().getString("KEY")?: ""

        // Any exception from the check counts as not existing, so the relative fallback is tried.
        val exists = try {
            File(filePath).exists()
        } catch (e: Exception) {
            false
        }
        val path = if (exists) {
            filePath
        }else{
            // The two strings are joined as they are, with no separator added, e.g.
            // getExtensionDir(id) followed directly by "a/b.mk".
            AppData.getExtensionDir(id) + filePath
        }
        val pathExist = try {
            File(path).exists()
        } catch (e: Exception) {
            false
        }

        if (pathExist){
            // Stored before loading so lifecycle calls still reach the task if loading throws.
            val task = ERunManager.createTask(id)
            this.task = task
            try {
                // ErrorListener discards interpreter errors; only exceptions thrown out of these
                // calls reach the catch below.
                val body = task.loadFile(path, ErrorListener())
                // The extension match ignores case, so ".MK" is taken as well.
                if (path.endsWith(".mk",true)){
                    progressListener?.invoke(30)
                    body.setVarValue("KEY",key)
                    evView = QvUtils.loadModule(inflater.context, path, body)
                    if(evView is MKV){
                        (evView as MKV).onInit(false)
                    }
                    // If loadModule gave nothing, the error layout shows "404".
                    return evView?.let { it as View } ?: (View.inflate(inflater.context, R.layout.f_error,null) as TextView).apply { text = "404" }
                }else if(path.endsWith(".e3v",true)){
                    val je3 = FileIOUtils.readFile2String(FileUtils.getFileByPath(path), "utf-8")
                    val e3v = E3Interpreter(body, false)
                    // A result that is not a View throws here and ends in the catch block.
                    val view = (e3v.loadView(je3) as View).also { it.id=R.id.content }
                    if(view is EV)evView = view
                    // Assumes RelativeLayout params, and places the page below the status bar
                    // view.
                    val mLayoutParams = view.layoutParams as RelativeLayout.LayoutParams
                    mLayoutParams.addRule(RelativeLayout.BELOW,R.id.statebar)
                    (view as E3V).upViewData(true)
                    return view
                }
            }catch (e:Exception){
                e.printStackTrace()
                // Reports 100 so the host's progress finishes even though loading failed.
                progressListener?.invoke(100)

                val text = "打开文件失败 $e \n${path}"
                return (View.inflate(inflater.context, R.layout.f_error,null) as TextView).also { it.text = text }
            }

            // Reached when the file exists but ends neither in ".mk" nor in ".e3v".
            progressListener?.invoke(100)
            val text = "打开页面失败 $path"
            return (View.inflate(inflater.context, R.layout.f_error,null) as TextView).also { it.text = text }
        }

        return (View.inflate(inflater.context, R.layout.f_error,null) as TextView).also { it.text = "找不到对应的轻站" }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting started lets the next created view run onLoad again.
        evView?.onKill()
        task?.onPageKill()
        started = false
    }

    override fun onPause() {
        super.onPause()
        evView?.onPause()
        task?.onPagePause()
    }

    override fun onResume() {
        super.onResume()
        evView?.onResume()
    }

    private var started = false
    override fun onStart() {
        // onLoad runs on the first start of each created view. A stop followed by a restart does not reload the
        // page.
        if (!started) {
            started = true
            // Progress values reported by the page are passed on to progressListener.
            evView?.onLoad { progressListener?.invoke(it) }
        }
        super.onStart()
    }

    class ErrorListener: E3Interpreter.ErrorHandler(){
        // interpreter errors are ignored here
        override fun onError(e: E3Exception) {

        }
    }
}
