/*
 * Re-renders a tag's name from an edited ParamDef. The name may stay equal to eobj's, though that
 * name is already shown; a new name must not match any child's text and must pass the identifier
 * check, or a message is echoed. Only ttName's text is set here.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.text.Html
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.utils.ExtUtils
import jian.syntax.ParamDef

class ParamNameEditCallback(
    private val eobj: ParamDef,
    private val tagView: JianTagView,
    private val ttName: TextView
) : (ParamDef) -> Unit {
    override fun invoke(p1: ParamDef) {
        if (
            eobj.paramName == p1.paramName ||
            !tagView.containsName(p1.paramName)
        ) {
            if (ExtUtils.isValidIdentifier(p1.paramName)) {
                ttName.text = Html.fromHtml(p1.toHtmlStr())
            } else {
                App.echo("名称 ${p1.paramName} 无效，不可包含特殊字符！")
            }
        } else {
            App.echo("参数名不可重复")
        }
    }
}
