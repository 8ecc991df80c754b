/*
 * Shows a page, chosen by URL through PageRouter, inside a bottom sheet dialog. The content is
 * built in the pendingAction lambda set in init. That lambda styles the sheet, creates the frame
 * or an error view, and dismisses the dialog when the frame opens another page. It also attaches
 * MyOnGlobalLayoutListener, which points the sheet's behavior at the scrolling view inside the
 * frame. The frame is kept in a field so lifecycle calls can reach it: pause and dismiss pause it,
 * resume starts it, and the layout listener is removed again when the view is destroyed.
 */
package cn.obsavan.page.dia

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.NestedScrollingChild
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gyf.immersionbar.ImmersionBar
import androidx.fragment.app.DialogFragment
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.PageRouter
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.BottomDialogFragment
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.utils.DimenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.lang.ref.WeakReference
import cn.obsavan.toolutils.ViewUtils

class FvDiaMg:BottomDialogFragment() {

    companion object {
        /**
         * A "dia:" prefix is stripped, so "dia:abc" is stored as "abc". The sign is written only
         * when given, and the key stays absent otherwise.
         */
        fun create(url: String,sign: String?=null): FvDiaMg {
            val dia = FvDiaMg()
            dia.arguments = Bundle()
            val url1 = if(url.startsWith("dia:")){
                url.substring(4)
            }else{
                url
            }
            dia.requireArguments().putString("url",url1)
            if(sign != null) {
                dia.requireArguments().putString("sign", sign)
            }
            return dia
        }
    }

    var frame: LocalVueFrame?= null
    var onOpenPageCallback: (() -> Unit)? =null
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener?= null

    public override fun onCreate(savedInstanceState: Bundle?) {

        // The sheet theme is set before super.onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme)
        super.onCreate(savedInstanceState)

        // Walks from the fragment's view up through its ancestors, giving each one a listener that
        // returns insets untouched. A parent that is not a View throws a ClassCastException from
        // the cast, which ends the walk and is caught below.
        try {
            var v_: View?=view
            while (v_ != null){
                v_.setOnApplyWindowInsetsListener(PassThroughInsetsListenerCopy.instance)
                v_=v_.parent as View?
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        //移除监听器
        if (layoutListener != null) {
            // Removal goes through the fragment's view. If that view is already null, nothing is
            // removed.
            val v=view ?:return
            v.viewTreeObserver?.removeGlobalOnLayoutListener(layoutListener)
        }
    }

    override fun onActivityCreated(arg0: Bundle?) {
        super.onActivityCreated(arg0)

        // Same ancestor walk as in onCreate, now using PassThroughInsetsListener once the view has
        // been created.
        try {
            var v_: View?=view
            while (v_ != null){
                v_.setOnApplyWindowInsetsListener(PassThroughInsetsListener.instance)
                v_=v_.parent as View?
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    init {
        pendingAction = {
            frameContent?.setPadding(0, ViewUtils.dpToPx(5),0,0)
            frameContent?.setBackgroundResource(R.drawable.bg_fvdia)
            val navigationBarHeight = ImmersionBar.getNavigationBarHeight(requireActivity())
            if(navigationBarHeight > 10){
                // Bottom padding of the navigation bar is applied only when it exceeds 10 px. The 5
                // dp top padding stays.
                frameContent?.setPadding(0, ViewUtils.dpToPx(5),0,navigationBarHeight)
            }

            val url=arguments?.getString("url")
            if(url==null){
                setContent((View.inflate(ctx, R.layout.f_error, null) as TextView).apply {
                    text = App.getStringRes(R.string.页面丢失)
                })
            }else{
                // With a URL, PageRouter builds the frame. A null result falls back to the
                // router's own error view with the same page-lost text.
                val frame= PageRouter.createFrame(ctx,url)
                if(frame==null){
                    setContent(PageRouter.createErrorView(ctx,App.getStringRes(R.string.页面丢失)))
                }else{
                    // Opening another page from inside the sheet first closes the sheet and then
                    // notifies onOpenPageCallback.
                    frame.onOpenPageListener = {
                        dismiss()
                        onOpenPageCallback?.invoke()
                    }
                    frame.setIsDialog(true)
                    setContent(frame)
                    this.frame= frame

                    // The header may carry either id. The first one found is made transparent over
                    // the sheet background set above.
                    val head: View? = frame.findViewById<View>(R.id.headView)?: frame.findViewById<View>(R.id.head)
                    head?.setBackgroundResource(android.R.color.transparent)

                    // Only a BottomSheetDialog has a behavior to adjust. The listener is stored so
                    // that onDestroyView can remove it.
                    val sheetDialog = dialog
                    if(sheetDialog is BottomSheetDialog){
                        val behavior = sheetDialog.behavior
                        layoutListener = MyOnGlobalLayoutListener(frame,behavior)
                        frame.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                    }
                }
            }
        }
    }

    /**
     * Re-runs the scrolling-child search on every global layout of the frame. The reference
     * written into the behavior therefore follows the view that is scrollable now, for example
     * after a ViewPager changes page.
     */
    class MyOnGlobalLayoutListener(val childView: View, val behavior: BottomSheetBehavior<*>) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            updateBehavior()
        }

        private fun updateBehavior() {
            val scrollingChild = findScrollingChild(childView)
            if (scrollingChild != null) {
                try {
                    // 通过反射把找到的滚动子视图写入 BottomSheetBehavior 的字段 S
                    val s = BottomSheetBehavior::class.java.getDeclaredField("S")
                    if (s != null) {
                        s.isAccessible = true
                        s[behavior] = WeakReference<View>(scrollingChild)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Depth-first search, where the first match wins. An androidx.viewpager.widget.ViewPager searches its child at
         * currentItem first. A SwipeRefreshLayout checks only its direct children for a
         * NestedScrollingChild, without recursing.
         */
        private fun findScrollingChild(view: View): View? {
            if(view is androidx.viewpager.widget.ViewPager){
                //获取当前页面
                val current = view.getChildAt(view.currentItem) ?: return null

                val s=findScrollingChild(current)
                // When the current page holds no scrolling view, the search goes on with the pager
                // itself and then with all its children in order.
                if(s != null){
                    return s
                }
            }
            // A view with nested scrolling enabled is returned itself, before any of its children
            // are examined.
            if (ViewCompat.isNestedScrollingEnabled(view)) {
                return view
            }
            if (view is SwipeRefreshLayout) {
                // Only direct children count here, so a NestedScrollingChild nested deeper under a
                // SwipeRefreshLayout is not found.
                for (child in (view as ViewGroup).children) {
                    if (child is NestedScrollingChild) {
                        return child
                    }
                }
            } else if (view is ViewGroup) {
                val group: ViewGroup = view
                val count: Int = group.childCount
                for (i in 0 until count) {
                    val scrollingChild: View? = findScrollingChild(group.getChildAt(i))
                    if (scrollingChild != null) {
                        return scrollingChild
                    }
                }
            }
            return null
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Dismissal pauses the hosted frame, as onPause does. onResume restarts it through
        // onStart.
        frame?.onPause()
    }

    override fun onPause() {
        super.onPause()
        frame?.onPause()
    }

    override fun onResume() {
        super.onResume()
        frame?.onStart()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
