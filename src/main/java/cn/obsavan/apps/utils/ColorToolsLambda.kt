/*
 * Shows a color picker dialog and reports the picked color through listener. invoke seeds the
 * picker with defaultColor and the alpha setting, then subscribes an observer that repaints the
 * swatch TextView and stores each reported color in an IntRef. That IntRef goes to
 * ColorToolsButtonsCallback along with the dialog. Tapping the swatch opens a text input whose hex
 * value is pushed back into the picker.
 */
package cn.obsavan.apps.utils

import app.tasks.HostContext
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import kotlin.jvm.internal.Ref
import top.defaults.colorpicker.ColorObserver
import top.defaults.colorpicker.ColorPickerView
import cn.obsavan.toolutils.ColorUtils
internal class ColorToolsLambda(
    private val defaultColor: Int,
    private val enableAlpha: Boolean,
    private val listener: (color: Int) -> Unit
) : (HostContext) -> Unit {

    companion object {
        /**
         * A '#' is added when missing, and only 7 or 9 characters are accepted, the #RRGGBB and
         * #AARRGGBB forms that Color.parseColor reads. For example, "ff8800" becomes "#ff8800" and
         * is applied, while "f80" shows the invalid message.
         */
        private fun onColorClick(view: TextView, colorPickerView: ColorPickerView, v: View) {
            DiaUtils.showInputText(App.getStringRes(R.string.颜色), view.text.toString(), view.text.toString()) { td ->
                var tt = td
                if (!tt.startsWith("#")) tt = "#$tt"
                if (tt.length == 7 || tt.length == 9){
                    try {
                        val clr = Color.parseColor(tt)
                        colorPickerView.setInitialColor(clr)
                    }catch (e: Exception){}
                }else App.echo(App.getStringRes(R.string.字体无效))
            }
        }
    }

    override operator fun invoke(ctx: HostContext) {
        val tView = android.view.View.inflate(ctx, R.layout.diautils_color_select, null)

        val colorPickerView = tView.findViewById<ColorPickerView>(R.id.colorPickerView)
        val tColor = tView.findViewById<TextView>(R.id.vColor)
        tColor.setOnClickListener {
            onColorClick(tColor, colorPickerView, it)
        }
        val defColor = Ref.IntRef()
        colorPickerView.setInitialColor(defaultColor)
        colorPickerView.setEnabledAlpha(enableAlpha)
        // The swatch text color follows ColorUtils.isLight of the new color, and the hex text
        // includes alpha only when enableAlpha is set.
        colorPickerView.subscribe(ColorObserver { s, _, _ ->
            tColor.setBackgroundColor(s)
            tColor.setTextColor(App.getColor(if(ColorUtils.isLight(s)) R.color.name else R.color.bai))
            tColor.text = if(enableAlpha) ColorUtils.toArgbHex(s) else ColorUtils.toRgbHex(s)

            defColor.element = s
        })

        val btns = ColorToolsButtonsCallback(tView, listener, defColor)
        val dialog = android.app.AlertDialog.Builder(ctx).create()
        // AlertDialog installs its own layout when shown, so the content view is set after show.
        dialog.show()
        dialog.setContentView(tView)
        ctx.windowManager.defaultDisplay
        dialog.setOnDismissListener(DialogDismissListener(dialog))
        val window = dialog.window
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        btns.invoke(dialog, ctx)
    }
}
