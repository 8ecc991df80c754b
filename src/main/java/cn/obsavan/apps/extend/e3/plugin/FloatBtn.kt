/*
 * Floating-button view that inflates its layout into itself and shows either a text label on a
 * colored card or an image. setPar stores the "图标" string, and re() redraws from it on the UI
 * thread. "底色" sets the card color directly, and any other tag goes to the E3V default.
 */
package cn.obsavan.apps.extend.e3.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.StringUtils
import annotations.ClickMarker

@SuppressLint("ViewConstructor")
class FloatBtn(context: Context) : FrameLayout(context),E3V {
    override val typeName get(): String {
        return "悬浮按钮"
    }

    override fun v(): View {
        return this
    }

    private var cardView: CardView
    private var imgIc: ImageView
    private var ttImg: TextView

    private var strImg: String

    init {
        View.inflate(context,R.layout.extend_plugin_floatbtn, this)

        cardView = findViewById(R.id.card)
        imgIc = findViewById(R.id.img)
        ttImg = findViewById(R.id.textimg)

        strImg = ""
    }

    override fun setItemInfo(id: Long, parserFilePath: String) {
    }

    override fun onBack(): Boolean {
        return false
    }

    // "t:<text>#<color>" shows text on a colored card, anything else is loaded as an image
    fun re(){
        // For "t:Hi#FF0000", txt is "Hi#FF0000", bg is "Hi" and img is strImg from index 4, which
        // is "#FF0000". If the substring call gives null, bg is empty and the whole text after
        // "t:" is parsed as the color.
        if(strImg.startsWith("t:")){
            ttImg.visibility = VISIBLE
            imgIc.visibility = GONE
            val txt = strImg.substring(2)

            val bg = StringUtils.substringBeforeFirst(txt, "#")?:""
            val img = strImg.substring(bg.length+2)
            // A color that fails to parse is ignored, and the card keeps its previous color.
            try {
                val bcol = ColorUtils.parseColor(img)
                cardView.setCardBackgroundColor(bcol)
            }catch (_:Exception){ }

            ttImg.text = bg
        }else{
            imgIc.visibility = VISIBLE
            ttImg.visibility = GONE

            Widget.loadImage(context,imgIc,strImg,true)
        }
    }
    override fun setPar(tag: String, value: Any): Any? = when(tag){
        "图标" -> {
            strImg = toStr(value)
            // re() changes views, so it is posted through App.runOnUi, and this branch returns an
            // empty string.
            App.runOnUi {
                re()
            }
            ""
        }
        "底色"->{
            // This runs on the calling thread, and a parse failure here is not caught.
            cardView.setCardBackgroundColor(ColorUtils.parseColor(toStr(value)))
        }
        else -> super.setPar(tag, value)
    }

    @ClickMarker
    override fun 点击() {
    }

    @ClickMarker
    override fun 长按() {
    }

    override var ev: EVState = EVState()
}
