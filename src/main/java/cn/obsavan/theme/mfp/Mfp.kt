/*
 * Hosts the mfp theme as a fragment that stacks two child fragments, MFpContent and FpSoA, in one
 * FrameLayout. It switches between them by hiding one and showing the other. createView adds both,
 * with search hidden. onPageChanged switches to search, while setupView and a back press with
 * search visible switch back and clear the keyword. Touch start and touch end open bottom dialogs,
 * and updatePage refreshes slide state and bar colors only for the current page.
 */
package cn.obsavan.theme.mfp

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.data.AppData
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.FpContentFragment
import cn.obsavan.theme.def.BottomCaiDan
import cn.obsavan.theme.def.BottomChuangKou
import cn.obsavan.theme.def.search.FpSoA
import cn.obsavan.theme.mfp.nav.MfpNavView
import cn.obsavan.utils.DimenUtils

class Mfp : Fp() {

    private var frame: FrameLayout? = null
    private var content: MFpContent? = null
    private var soa: FpSoA? = null
    private val contentTag = "content"
    private val searchTag = "search"

    companion object {
        @JvmStatic
        fun create(): Mfp {
            // 创建一个Mfp实例并返回
            val fp = Mfp()
            DimenUtils.getMD5("dd" + System.nanoTime())
            return fp
        }
    }

    /**
     * Returns null until createView has created content.
     */
    override fun createContentFragment(): FpContentFragment? {
        return content
    }

    /**
     * 将当前页面绑定到导航栏
     */
    override fun initWindows(){
        val nav = getView()?.findViewById<MfpNavView>(R.id.mfpNav)
        // With no current page it returns early; otherwise nav!! throws if there is no view or no
        // R.id.mfpNav in it.
        val page = getCurrentPage() ?: return
        nav!!.bindPage(page)
    }

    override fun createView(ctx: Context): View {
        frame = FrameLayout(ctx).apply {
            id = R.id.frame
        }
        content = MFpContent()
        soa = FpSoA()

        AppData.debugMode = false

        // The four operations commit together, so search starts added but hidden and content
        // starts shown.
        val t = childFragmentManager.beginTransaction()
        t.add( R.id.frame, content!!, contentTag )
        t.add(R.id.frame, soa!!, searchTag)
        t.hide(soa!!)
        t.show(content!!)
        t.commit()

        // Pending work requested by the content fragment is forwarded to runPendingCallback.
        content!!.pendingCallback = {
            runPendingCallback()
        }

        return frame!!
    }

    override fun setupView() {
        // Does nothing before createView or while the fragment is not added, since the !! calls
        // and the child transaction need both.
        if(soa == null || !isAdded)
            return
        val t = childFragmentManager.beginTransaction()
        t.show(content!!)
        t.hide(soa!!)
        t.commit()

        this.soa?.let {
            // Clears the search keyword before leaving search.
            it.tdKeyword.setText("")
            DimenUtils.toggleKeyboard(it.requireContext(), it.tdKeyword, true)
        }

        content?.getNav()?.isFocusable = true
    }

    override fun onPageChanged(page: Page?) {
        if(soa == null || !isAdded)
            return
        // Shows search over content, then passes the page to FpSoA.
        val t = childFragmentManager.beginTransaction()
        t.hide(content!!)
        t.show(soa!!)
        t.commit()

        this.soa?.onPageChanged(page)
    }

    override fun shouldRunPending(): Boolean {
        return false
    }

    override fun handleBackPress(): Boolean {
        // A back press is consumed only while search is visible, and it returns to content;
        // otherwise the base class decides.
        if (soa == null || !soa!!.isVisible)
            return super.handleBackPress()
        setupView()
        return true
    }

    override fun onTouchStart(height: Float, x: Float) {
        if(!isAdded) return
        // Both dialogs are shown with the same tag "menu".
        BottomCaiDan().show(childFragmentManager, "menu")
    }

    override fun onTouchEnd(height: Float, x: Float) {
        if(!isAdded) return
        BottomChuangKou().show(childFragmentManager, "menu")
    }

    /**
     * 页签数据发生变化时执行
     * @param lp 页签数据
     */
    override fun updatePage(lp: Page) {
        // Pages other than the current one are not refreshed.
        if(lp == getCurrentPage()){
            getCurrentWp()?.updateSlideState()
            this.content?.updateBarColors(lp)
        }
        if (lp == null){
        }
    }
}
