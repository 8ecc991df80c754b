/*
 * Adds an edited ParamDef as a new tag only if its name is not already shown by any child and
 * passes the identifier check; otherwise it echoes an error message instead.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.utils.ExtUtils
import jian.syntax.ParamDef

class AddParamCallback(
    private val tagView: JianTagView
) : (ParamDef) -> Unit {
    override fun invoke(p1: ParamDef) {
        if (tagView.containsName(p1.paramName)) {
            App.echo("参数名不可重复")
        } else {
            if (ExtUtils.isValidIdentifier(p1.paramName)) {
                tagView.appendItem(p1)
            } else {
                App.echo("名称 ${p1.paramName} 无效，不可包含特殊字符！")
            }
        }
    }
}
