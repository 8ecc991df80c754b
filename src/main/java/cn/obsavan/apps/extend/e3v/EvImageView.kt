/*
 * Implements an image widget for the E3V interface. The image address, the tint and the scale
 * style can each be set two ways: through a dedicated annotated method, or through the
 * string-keyed setPar. Both ways run the same steps inside ul, and setPar hands any unhandled key
 * to the E3V default. getPar reads back the stored address and the current ScaleType.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.ViewUtils
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
@SuppressLint("ViewConstructor")
class EvImageView(context: Context) : AppCompatImageView(context), E3V {
    override var ev = EVState()
    /**
     * Set by 设置图片 and by setPar "图片", and returned by getPar; it stays the empty string until an
     * image is first set.
     */
    private var image = ""

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    override fun v(): View = this
    override val typeName get() = "图片框"

    @FrameworkTag
    override fun 对齐(align: String) {
        super.对齐(align)
    }

    @ClickMarker
    override fun 点击() {}

    @FrameworkTag
    fun 设置图片(@ParamName("图片地址") value: String){
        // Stores the converted address before loading it, so getPar "图片" reflects the latest
        // request.
        ul {
            this.image = toStr(value)
            Widget.loadImage(context, this, image, false)
        }
    }

    @FrameworkTag
    fun 染色(@ParamName("颜色值") value: String){
        ul {
            ViewUtils.setTint(this, ColorUtils.parseColor(value))
        }
    }

    @FrameworkTag
    fun 设置样式(@ParamName("样式") value: String){
        ul {
            // unrecognised names fall back to stretching
            when(toStr(value)){
                "居中" -> setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                "缩放" -> setScaleType(ImageView.ScaleType.CENTER)
                "居中缩放" -> setScaleType(ImageView.ScaleType.FIT_CENTER)
                else -> setScaleType(ImageView.ScaleType.FIT_XY)
            }
        }
    }

    /**
     * A handled key returns this, which lets calls be chained; any other key returns whatever the
     * E3V default gives.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag){
            "图片" ->{
                ul {
                    this.image = toStr(value)
                    Widget.loadImage(context, this, image, false)
                }
            }
            "染色" ->{
                ul {
                    // Unlike 染色, this path runs toStr on the value before parsing the colour.
                    ViewUtils.setTint(this, ColorUtils.parseColor(toStr(value)))
                }
            }
            "样式" ->{
                ul {
                    // Repeats the mapping in 设置样式, so a change to one must also be made to the
                    // other.
                    when(toStr(value)){
                        "居中" -> setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                        "缩放" -> setScaleType(ImageView.ScaleType.CENTER)
                        "居中缩放" -> setScaleType(ImageView.ScaleType.FIT_CENTER)
                        else -> setScaleType(ImageView.ScaleType.FIT_XY)
                    }
                }
            }
            else ->{
                return super.setPar(tag, value)
            }
        }
        return this
    }

    override fun getPar(tag: String): Any? {
        when(tag){
            "样式" -> {
                // Returns the ImageView.ScaleType enum rather than the style name, so the value
                // read here differs from the strings setPar accepts.
                return this.scaleType
            }
            "图片" -> {
                return image
            }
            else -> {
                return super.getPar(tag)
            }
        }
    }


    @ClickMarker
    override fun 长按() {}

    override fun setItemInfo(l: Long, parserFilePath: String) {

    }

    override fun onBack(): Boolean {
        return false
    }


}
