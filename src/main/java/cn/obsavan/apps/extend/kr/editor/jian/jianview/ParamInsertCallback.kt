/*
 * Inserts a new ParamDef tag near position pos after the same duplicate-name and identifier checks
 * as AddParamCallback, echoing an error when either check fails. Position 0 stays 0, and any other
 * pos is reduced by one, so pos 4 inserts at index 3.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.utils.ExtUtils
import jian.syntax.ParamDef

class ParamInsertCallback(
    private val tagView: JianTagView,
    private val pos: Int
) : (ParamDef) -> Unit {
    override fun invoke(p1: ParamDef) {
        if (tagView.containsName(p1.paramName)) {
            App.echo("参数名不可重复")
        } else {
            if (ExtUtils.isValidIdentifier(p1.paramName)) {
                tagView.insertView(
                    when (pos) {
                        0 -> pos
                        else -> pos - 1
                    }, p1
                )
            } else {
                App.echo("名称 ${p1.paramName} 无效，不可包含特殊字符！")
            }
        }
    }
}
