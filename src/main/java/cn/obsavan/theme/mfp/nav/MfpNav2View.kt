/*
 * A navigation bar with five icon slots: it inflates its layout, keeps the five icon ImageViews,
 * and shows a selection marker under at most one slot. set(config) stores the config and loads
 * each icon's image from the config's v1 to v5 values through FunUtils.imgIdOf. Assigning sel
 * hides all five markers and then shows only the one whose number matches. Both constructors
 * inflate first and then assign sel, because the setter looks up the marker views.
 */
package cn.obsavan.theme.mfp.nav

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.jusou.R

class MfpNav2View : FrameLayout {
    var icon1: ImageView? = null
    var icon2: ImageView? = null
    var icon3: ImageView? = null
    var icon4: ImageView? = null
    var icon5: ImageView? = null

    /**
     * Only set() assigns this, so reading it earlier throws an uninitialized-property error.
     */
    lateinit var configs: MfpNavConfig

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.mfp_nav2, this)
        icon1 = findViewById(R.id.v1)
        icon2 = findViewById(R.id.v2)
        icon3 = findViewById(R.id.v3)
        icon4 = findViewById(R.id.v4)
        icon5 = findViewById(R.id.v5)
        // This goes through the setter below, so every marker starts hidden.
        sel = 0
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.mfp_nav2, this)
        icon1 = findViewById(R.id.v1)
        icon2 = findViewById(R.id.v2)
        icon3 = findViewById(R.id.v3)
        icon4 = findViewById(R.id.v4)
        icon5 = findViewById(R.id.v5)
        sel = 0
    }

    /**
     * Each icon is non-null only if the inflated layout has that id, otherwise the !! calls throw.
     */
    fun set(config: MfpNavConfig) {
        configs = config

        icon1!!.setImageResource(FunUtils.imgIdOf(config.v1))
        icon2!!.setImageResource(FunUtils.imgIdOf(config.v2))
        icon3!!.setImageResource(FunUtils.imgIdOf(config.v3))
        icon4!!.setImageResource(FunUtils.imgIdOf(config.v4))
        icon5!!.setImageResource(FunUtils.imgIdOf(config.v5))
    }

    var sel = 0
        set(u) {
            field = u

            findViewById<View>(R.id.v1x).visibility = GONE
            findViewById<View>(R.id.v2x).visibility = GONE
            findViewById<View>(R.id.v3x).visibility = GONE
            findViewById<View>(R.id.v4x).visibility = GONE
            findViewById<View>(R.id.v5x).visibility = GONE

            when(u){
                1->{ findViewById<View>(R.id.v1x).visibility = VISIBLE }
                2->{ findViewById<View>(R.id.v2x).visibility = VISIBLE }
                3->{ findViewById<View>(R.id.v3x).visibility = VISIBLE }
                4->{ findViewById<View>(R.id.v4x).visibility = VISIBLE }
                5->{ findViewById<View>(R.id.v5x).visibility = VISIBLE }
            }
        }

    /**
     * The override only calls super, and the annotation silences the lint warning about touch
     * handling without performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: OnTouchListener) {
        super.setOnTouchListener(listener)
    }
}
