/*
 * A FrameLayout base for local pages whose lifecycle, back-interception and item-change hooks are
 * no-ops for subclasses to override. Navigation goes through Mg.loadAsync, or through an FvDiaMg
 * dialog when isDialog is set. onOpenPageListener fires after openUrl and after the dialog reports
 * an opened page. setIsDialog only resizes the header once headView exists in the hierarchy.
 */
package cn.obsavan.page.local

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.page.dia.FvDiaMg

open class LocalVueFrame(
    context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {

    fun getString3(id:Int):String{
        return App.getContext().getString(id)
    }

    open val isBackIntercepted:Boolean get() = false
    open fun onItemsChanged(items: List<OItem>?) {
    }

    fun openUrl(url:String)
    {
        Mg.loadAsync(url)
        onOpenPageListener?.invoke()
    }

    var onOpenPageListener:(() -> Unit)?=null

    var isDialog= false

    fun newChildPage(pageUrl: String)
    {
        // In dialog mode the page opens in a dialog on the browser tab's child fragment manager,
        // tagged by the url. When it opens a page, it dismisses itself and forwards to
        // onOpenPageListener.
        if(isDialog)
        {
            App.withBrowserTab { fp ->
                FvDiaMg.create(pageUrl, "").also {
                    it.show(fp.childFragmentManager,pageUrl)
                    it.onOpenPageCallback={
                        it.dismiss()
                        onOpenPageListener?.invoke()
                    }
                }
            }
        }
        else
        {
            // add the "m:" prefix unless the url already starts with it
            Mg.loadAsync(pageUrl.takeIf { pageUrl.startsWith("m:") } ?: "m:$pageUrl")
        }
    }

    open fun onPause() {
    }

    open fun onResume() {
    }

    open fun onDestroy() {
    }

    open fun onStart() {
    }
    open fun setIsDialog(isDialog:Boolean){
        this.isDialog=isDialog
        // isDialog is already stored even when this returns early.
        val headView = findViewById<View>(R.id.headView)?:return
        if(isDialog){
            headView.layoutParams.height= App.getDimensionPixelSize(R.dimen.diaHead)
            findViewById<View>(R.id.statebar)?.setBackgroundColor(App.getColor(R.color.touming))
        }
        else{
            headView.layoutParams.height= App.getDimensionPixelSize(R.dimen.headHeight)
        }
    }

}
