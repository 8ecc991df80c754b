package cn.obsavan.page

import cn.obsavan.apps.conf.AppConfigUtils

/** Confirmation of 设为默认主题: choice 0 makes the studio's extension the app theme. */
internal class ExtendStudioClickAction(private val studio: ExtendStudio) : (Int) -> Unit {
    override fun invoke(which: Int) {
        if (which == 0) AppConfigUtils.setTheme((studio.extendSql ?: return).id.toInt())
    }
}
