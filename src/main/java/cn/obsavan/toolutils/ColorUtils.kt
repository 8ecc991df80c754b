/*
 * Turns colour names, resource ids and hex strings into ARGB ints, and ARGB ints back into hex
 * text. parseColor first checks a fixed table of short names. Some names map to hex literals and
 * some to app or platform colour resources through resolveColor. Anything else falls back to
 * Color.parseColor. resolveColor reads resources through the application context from
 * Utils.getApp().
 */
package cn.obsavan.toolutils

import android.graphics.Color
import androidx.core.content.ContextCompat
import cn.obsavan.jusou.R
import com.blankj.utilcode.util.Utils

object ColorUtils {
    @JvmField
    val fletAttrs: IntArray = intArrayOf(
        R.attr.fletBackground,
        R.attr.fletPadding,
        R.attr.fletPaddingBottom,
        R.attr.fletPaddingLeft,
        R.attr.fletPaddingRight,
        R.attr.fletPaddingTop,
        R.attr.fletTextAppearance
    )

    /**
     * Takes a colour resource id, not a theme attribute, and returns its ARGB value; an unknown id
     * makes getColor throw.
     */
    fun resolveColor(attr: Int) : Int {
        return ContextCompat.getColor(Utils.getApp(), attr)
    }

    fun parseColor(colorString: String) : Int {
        // Every table key is at most three characters, so longer input such as "#FF0000" skips the
        // table; a short string not in it, e.g. "red", still reaches Color.parseColor below.
        if (colorString.length <= 3) {
            when(colorString) {
                "红色" -> return resolveColor(android.R.color.holo_red_dark)
                "黄色" -> return Color.parseColor("#F2BD00")
                "绿色" -> return resolveColor(R.color.kuanlv)
                "蓝色" -> return Color.parseColor("#0000FF")
                "黑色" -> return Color.parseColor("#000000")
                "白色" -> return resolveColor(android.R.color.white)
                "灰色" -> return Color.parseColor("#808080")
                "橙色" -> return Color.parseColor("#FFA500")
                "紫色" -> return Color.parseColor("#800080")
                "粉红色" -> return Color.parseColor("#FFC0CB")
                "天蓝色" -> return Color.parseColor("#87CEEB")
                "金色" -> return Color.parseColor("#FFD700")
                "青色" -> return Color.parseColor("#00FFFF")
                "棕色" -> return Color.parseColor("#A52A2A")
                "靛青色" -> return Color.parseColor("#4B0082")
                "底色" -> return resolveColor(R.color.back)
                "名称色" -> return resolveColor(R.color.name)
                "正文色" -> return resolveColor(R.color.text)
                "标题色" -> return resolveColor(R.color.title)
                "提示色" -> return resolveColor(R.color.msg)
                "底色2" -> return resolveColor(R.color.back2)
            }
        }

        // Unparseable input, e.g. "#F00", makes Color.parseColor throw, and -0x1 (0xFFFFFFFF,
        // opaque white) is returned instead.
        return try {
            Color.parseColor(colorString)
        } catch (e: Exception) {
            -0x1
        }
    }

    /** True for colours a dark text reads well on: perceived brightness of at least half. */
    fun isLight(color: Int): Boolean =
        (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 >= 0.5

    /** "#rrggbb", the alpha left out. */
    fun toRgbHex(color: Int): String = String.format("#%06x", color and 0xFFFFFF)

    /** "#aarrggbb". */
    fun toArgbHex(color: Int): String = String.format("#%08x", color)
}
