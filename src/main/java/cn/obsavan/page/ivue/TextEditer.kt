/*
 * A bottom-sheet text editor opened only through show. show builds the page, stores a
 * TextEditerShowAction as pendingAction, and shows the page with the activity's support fragment
 * manager.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.sheet.BottomSheetPage

class TextEditer : BottomSheetPage() {
    companion object {
        @JvmStatic
        fun show(context: Context, cmdType: Int, v: String?, tips: String?, listener: (String) -> Unit) {
            val pan = TextEditer()
            
            // Runs once the sheet's views exist: v is the title, tips the text to edit.
            pan.pendingAction = TextEditerShowAction(pan, v, context, cmdType, tips, listener)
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
