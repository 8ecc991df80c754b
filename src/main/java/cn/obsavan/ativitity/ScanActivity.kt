/*
 * Shows a scanner view and returns the decoded text to the caller in the result extra with result
 * code 11. The text comes either from a live scan or from a picture picked from local storage. The
 * view's callback is the one exit path for both sources: onActivityResult passes the picked file
 * to parseFile, and a parse that throws still calls the callback with an empty string.
 */
package cn.obsavan.ativitity

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherD
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvCusScan
import app.tasks.HostContext
import app.list.ClickDispatcher
import com.gyf.immersionbar.ImmersionBar

class ScanActivity: HostContext() {

    private lateinit var mZxingView: FvCusScan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        App.setActivity(this)

        ImmersionBar.with(this)
            .statusBarDarkFont(false, 0.2f)
            .navigationBarDarkIcon(false, 0.2f)
            .fitsSystemWindows(false)
            .apply { barParams.statusBarColor = this@ScanActivity.getColor(android.R.color.black) }
            .init()
        mZxingView = findViewById(R.id.zxingview)
        // Ties the scanner to this activity's lifecycle before the callback is set.
        mZxingView.synchLifeStart(this)
        mZxingView.callback = {
            val i = Intent()
            i.putExtra("result", it)
            setResult(11, i)
            finish()
        }
        findViewById<View>(R.id.btnBack).setOnClickListener(ClickDispatcher(this, 8))

        findViewById<View>(R.id.btnLocalPic).setOnClickListener(
            EditorClickDispatcherD(
                this,
                9
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only the first selected path is parsed, even if the picker returns several.
            val paths: ArrayList<String> = data!!.getStringArrayListExtra(
                "extra_result_selection_path"
            )!!
            val path: String = paths[0]
            try {
                mZxingView.parseFile(path)
            } catch (e: Exception) {
                e.printStackTrace()
                mZxingView.callback?.invoke("")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // mZxingView is assigned partway through onCreate, so destroy may run before it is
            // set.
            if (::mZxingView.isInitialized) {
                mZxingView.onDestroy()
            }
        }catch (e: Exception) {
        }
    }

    companion object {
        const val RESULT_NONE = 0
    }
}
