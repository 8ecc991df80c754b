/*
 * A bottom-sheet dialog fragment that inflates diaStyle and shows a title plus one content view in
 * a frame. onCreateView sets the lateinit views, so setName and setContent fail if called before
 * it. onStart checks that the view sits in a BottomSheetBehavior parent and dismisses otherwise.
 * pendingAction runs once at the next onResume.
 */
package app.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import app.insets.SheetDialogFragment

open class BottomSheetPage: SheetDialogFragment() {

    lateinit var mView :View
    lateinit var mName: TextView
    lateinit var mFrame :FrameLayout

    fun setName(s:String?){
        mName.text = s
    }

    
    /**
     * Replaces any earlier content with v filling the frame. It also turns scrolling on for the
     * listed scrolling view types so they scroll inside the sheet.
     */
    fun setContent(v:View){
        mFrame.removeAllViews()
        mFrame.addView(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        when(v){
            is EdListView->v.setScrollEnabled(true)
            is RecyclerView->v.setNestedScrollingEnabled(true)
            is NestedScrollView->v.setNestedScrollingEnabled(true)
            is ScrollView->v.setNestedScrollingEnabled(true)
        }
    }

    /**
     * Subclasses can override this with another layout. It must hold ttName and frame, while
     * headView and btnBack are optional because they are reached by safe calls.
     */
    open val diaStyle = R.layout.f_lp_a

    /**
     * Cleared after it runs, so each assignment fires only once.
     */
    var pendingAction:(() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(diaStyle,null)
        mView.findViewById<View>(R.id.headView)?.apply {
            layoutParams?.height = App.getDimensionPixelSize(R.dimen.diaHead)
        }

        mName = mView.findViewById(R.id.ttName)
        mFrame = mView.findViewById(R.id.frame)

        mView.findViewById<View>(R.id.btnBack)?.apply {
            setOnClickListener {
                dismiss()
            }
        }
        return mView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the content view from the frame when the fragment is destroyed.
        mFrame.removeAllViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        pendingAction?.invoke()
        pendingAction = null
    }


    override fun onStart() {
        super.onStart()
        // BottomSheetBehavior.from throws if the parent is not a view with that behavior. The
        // error is logged and the sheet is dismissed instead of being shown.
        try {
            val t = mView.parent
            BottomSheetBehavior.from(t as View)
        } catch (e:Exception){
            App.echo("err - $e")
            dismiss()
        }
    }

    companion object {
        const val NONE = 0
    }

}
