package cn.obsavan.apps.utils

import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.page.ivue.FileSelectView
import cn.obsavan.utils.UDialog

internal class FileSelectDialogLambda(
    private val root: FileSelectView,
    private val defDir: String,
    private val hzs: Array<String>,
    private val callback: (String) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {
    /**
     * A chosen path dismisses the dialog through FileSelectCallbackLambda. With no stored
     * directory, AppData.sdcardPath is opened.
     */
    override operator fun invoke(dialog: UDialog.TouchDismissDialog) {
        val listener = FileSelectCallbackLambda(dialog, callback)
        // Empty extensions are skipped; filters is appended to, not cleared.
        for (hz in hzs) {
            if (hz.isNotEmpty()) {
                root.filters.add(hz)
            }
        }
        root.pathListener = listener
        // without a given directory, open the last used one
        val dir = if (defDir.isEmpty()) SetupPrefs.getString2("fileSelector", AppData.sdcardPath) else defDir
        root.loadDirectory(dir)
    }
}
