package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.sheet.BottomSheetPage
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView

class TextEditer : BottomSheetPage() {
    companion object {
        @JvmStatic
        fun show(context: Context, cmdType: Int, v: String?, tips: String?, listener: (String) -> Unit) {
            val pan = TextEditer()
            
            // This block reads mRoot, which is lateinit. It must not run before mRoot is assigned.
            pan.pendingAction = {
                val td = pan.mRoot.findViewById<EditText>(R.id.td)
                td.setText(v ?: "")
                pan.mRoot.findViewById<ListView>(R.id.listTips).nAdapter?.onItemClickListener = TipsClickListener(pan)
            }
            // The context must be an AppCompatActivity, or this cast throws.
            val act = (context as AppCompatActivity).supportFragmentManager
            pan.show(act, null)
        }
        const val DEFAULT_CODE = 0
    }

    lateinit var mRoot: View

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
