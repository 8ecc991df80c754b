/*
 * On choice 0, requests file read-write permission and passes FvBackupsZipAction to open the
 * backup file picker.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.utils.pw.Pw

internal class FvBackupsZipChoice(
    private val page: BackupsPage,
    private val view: View,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i==0) {
            Pw.requestFileReadWrite(
                FvBackupsZipAction(page, view)
            )
        }
    }
}
