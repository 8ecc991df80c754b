/*
 * Writes a switched option into the site's settings record. The row is identified by comparing its
 * label with the string resources; an unmatched label changes no field. The record is saved after
 * every call. When sql is null, nothing is written or saved. Turning all scripts off also turns
 * script injection off and updates the row at index 6.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.jusou.R

/**
 * Stores a toggled site option, matched by the label of the switched row.
 */
internal class WebsiteFlagToggle(
    private val `this`: FvWebsiteSetup,
) : Function2<Boolean, Int, Unit> {
    override fun invoke(checked: Boolean, position: Int) {
// Matching is done on the visible label, so the labels must stay equal to these string resources.
val text = this.`this`.lv.list[position].name
        val app = App.Companion
        when {
            (text == app.getStringRes(R.string.强制电脑模式)) -> {
`this`.sql?.pcMode = checked
            }
            (text == app.getStringRes(R.string.强制隐私模式)) -> {
`this`.sql?.invisible = checked
            }
            (text == app.getStringRes(R.string.强制无图模式)) -> {
`this`.sql?.noPic = checked
            }
            (text == app.getStringRes(R.string.禁用全部脚本)) -> {
`this`.sql?.disableJavascript = checked
                // Only switching on forces this; switching all scripts back on leaves
                // disableScriptExtend as it was.
                if (checked) {
`this`.sql?.disableScriptExtend = true
                    // Updates the displayed value of the row at index 6 to match.
                    `this`.lv.setItemValue(6, "true")
                }
            }
            (text == app.getStringRes(R.string.禁用广告过滤)) -> {
`this`.sql?.disableAdblock = checked
            }
            (text == app.getStringRes(R.string.禁止注入脚本)) -> {
`this`.sql?.disableScriptExtend = checked
            }
            (text == app.getStringRes(R.string.禁止唤醒外部应用)) -> {
`this`.sql?.disableOpenThirdApp = checked
            }
            (text == app.getStringRes(R.string.禁用手势前进后退)) -> {
`this`.sql?.disAppTouch = checked
            }
        }
        // Runs even when no label matched, re-saving the unchanged record.
        `this`.sql?.save()
    }
}
