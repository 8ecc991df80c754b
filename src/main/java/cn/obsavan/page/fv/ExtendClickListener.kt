/*
 * A click handler that opens a radio-string dialog, using the add-task action from FvDownload and
 * a resource title; DOWNLOAD_CLICK keeps one shared instance for reuse.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
/**
 * Opens the add-download menu at the clicked view's screen position.
 */
class ExtendClickListener constructor(private val kind: Int): View.OnClickListener {
    companion object{
        @JvmField
        val DOWNLOAD_CLICK = ExtendClickListener(1)
    }

    override fun onClick(v: View) {
        // The kind value selects nothing here: every instance, whatever its kind, runs the else
        // branch.
        when(kind){
            else->{
                // The clicked view's screen coordinates are passed as floats to place the dialog.
                DiaUtils.showRadioStrings(
                    ViewUtils.getScreenX(v).toFloat(),
                    ViewUtils.getScreenY(v).toFloat(),
                    FvDownload.AddTaskAction,
                    App.getStringRes(R.string.添加下载任务)
                )
            }
        }
    }
}
