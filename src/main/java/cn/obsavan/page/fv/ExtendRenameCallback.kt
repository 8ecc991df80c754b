/*
 * Takes a typed name and installs the zip at "google/tz" under that name, but only if the name is
 * non-blank and no KuoZhanSql row already uses it. ExtendDeletedCallback then refreshes the list
 * and deletes that zip. A blank or taken name gets a message instead.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.FileUtils
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

class ExtendRenameCallback(private val name:Ref.ObjectRef<String>,private val extend:FvExtend): (String) -> Unit {
    override fun invoke(td: String) {
        val msg = if (td.trim().isEmpty()) {
            App.getStringRes(R.string.名称不可为空)
        } else {
            // Creation goes ahead only when no KuoZhanSql row carries the typed name.
            if (LitePal.where("name=?",td).count(KuoZhanSql::class.java)==0) {
                // Install errors are printed, logged through joinArgs and shown as text.
                try {

                    val file = FileUtils.getFile(extend.context, "google/tz")
                    ExtendUtils.installZipAs(file,td, false,ExtendDeletedCallback(extend,file))

                } catch (e:Exception){
                    e.printStackTrace()
                    App.joinArgs("error")
                    DiaUtils.showText(e.toString())
                }
                // Returning here skips the final message dialog on the install path.
                return
            }else "名称冲突"
        }
        DiaUtils.showText(msg)
    }
}
