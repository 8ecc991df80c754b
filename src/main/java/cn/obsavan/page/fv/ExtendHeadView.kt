/*
 * A frame view with a head bar, holding a name label and optional buttons, and a content frame
 * that setView fills with a single child. Subclasses pick the layout by overriding getLayout,
 * which runs during construction. setIsDialog sizes the head for dialog or page use and, in page
 * mode, sets the content's bottom padding.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.local.LocalVueFrame

open class ExtendHeadView (context: Context, attrs: AttributeSet?) : LocalVueFrame(context, attrs){
    lateinit var mName: TextView
    var btnFrame: View? = null
    var btn1: View? = null
    var btn2: View? = null
    lateinit var mFrame: ViewGroup

    init {
        // getLayout is called before any subclass field initializers run, so an override must not
        // depend on subclass fields. The layout must contain ttName and frame, while the button
        // views may be absent and stay null.
        inflate(context, getLayout(), this)
        mName = findViewById(R.id.ttName)
        mFrame = findViewById(R.id.frame)
        btn1 = findViewById(R.id.headBtn1)
        btn2 = findViewById(R.id.headBtn2)
        btnFrame = findViewById(R.id.headBtnFrame)
    }

    open fun getLayout(): Int{
        return R.layout.f_lp_a
    }

    fun setName(s: String?){
        mName.text = s
    }

    fun setView(v: View){
        // Clearing first keeps exactly one content view, which fills the frame.
        mFrame.removeAllViews()
        mFrame.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setBtnFrameVisible(b: Boolean){
        btnFrame?.visibility = if(b) VISIBLE else GONE
    }

    override fun setIsDialog(b: Boolean) {
        super.setIsDialog(b)
        // Layouts without a headView skip all of the sizing below.
        val headView = findViewById<View>(R.id.headView) ?: return
        if (b) {
            headView.layoutParams.height = App.getDimensionPixelSize(R.dimen.diaHead)
            findViewById<View>(R.id.statebar)?.visibility= View.GONE
        } else {
            headView.layoutParams.height = App.getDimensionPixelSize(R.dimen.headHeight)
            // With bottomNavPadding set, the content frame is padded by the navigation bar height;
            // dialog mode leaves the padding as it was.
            if (AppConfigUtils.bottomNavPadding){
                mFrame.setPadding(0,0,0, context.resources.getDimension(R.dimen.navHeight).toInt())
            } else {
                mFrame.setPadding(0,0,0,0)
            }
        }
    }
}
