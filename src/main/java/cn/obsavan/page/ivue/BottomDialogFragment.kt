/*
 * Hosts a sheet dialog whose root is either an inflated layout with a close button (when the
 * "displayCloseButton" argument is true) or a bare FrameLayout. setContent swaps a single view
 * into frameContent, which exists only after onCreateView; before that its null-safe calls do
 * nothing. After the activity is created, the sheet's ancestors are restyled, and pendingAction
 * runs on the next resume.
 */
package cn.obsavan.page.ivue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.insets.SheetDialogFragment
import cn.obsavan.jusou.R

open class BottomDialogFragment : SheetDialogFragment() {

    lateinit var mView: View

    var frameContent: FrameLayout? = null

    var pendingAction: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        // A missing arguments Bundle or a missing key counts as false, so the bare FrameLayout is
        // used.
        mView = if (arguments?.getBoolean("displayCloseButton", false) == true) {
            View.inflate(context, R.layout.def_bottom_dv, null).also {
                it.findViewById<View>(R.id.btn0).setOnClickListener {
                    dismiss()
                }
            }

        } else {
            FrameLayout(context)
        }
        // The bare FrameLayout has no frameContent id, so the lookup returns null and the root
        // itself becomes the content frame.
        frameContent = mView.findViewById(R.id.frameContent) ?: mView as FrameLayout
        return mView
    }

    fun setContent(v: View) {
        // Clearing first means the frame holds at most one child added through this method.
        frameContent?.removeAllViews()
        frameContent?.addView(v)
    }


    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // This walks three parents up from the root; an unexpected hierarchy throws, and the
            // exception is only printed, leaving the default styling.
            val parent = (requireView().parent.parent.parent as View)
            parent.fitsSystemWindows = false

            val parent2 = requireView().parent as ViewGroup
            parent2.setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (pendingAction)?.invoke()
        // The action is cleared only after it returns, so it runs on one resume and not on later
        // ones.
        pendingAction = null
    }
}
