/*
 * Shows a caller-supplied view inside a bottom sheet, added to a frame at the given width and
 * height. The close button's clicks go to a ViewClickDispatcher built with this fragment and code
 * 11.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickDispatcher
import cn.obsavan.jusou.R
import app.insets.SheetDialogFragment

class BottomFrameFragment : SheetDialogFragment {
    lateinit var mRoot: View
    private lateinit var frameContent: FrameLayout
    private lateinit var closeButton: View
    private var childView: View? = null
    private var childWidth = 0
    private var childHeight = 0

    /**
     * The child view and its size are kept only in fields. An instance made through the no-arg
     * constructor, as Android does when it restores a fragment, therefore shows an empty frame.
     */
    constructor(childView: View, w: Int, h: Int) {
        this.childView = childView
        childWidth = w
        childHeight = h
    }
    constructor() { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRoot = inflater.inflate(R.layout.def_bottom_dv, null)


        frameContent = mRoot.findViewById(R.id.frameContent)
        childView?.apply { frameContent.addView(this, childWidth, childHeight) }

        closeButton = mRoot.findViewById(R.id.btn0)
        closeButton.setOnClickListener ( ViewClickDispatcher(this, 11) )
        return mRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }
}
