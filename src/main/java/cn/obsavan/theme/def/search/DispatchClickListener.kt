/*
 * Routes a click by kind: 0 closes the Dialog context and opens the extension manager; any other
 * kind clears the FpSoA keyword text.
 */
package cn.obsavan.theme.def.search

import android.app.Dialog
import android.view.View

class DispatchClickListener(private val context: Any,private val kind:Int) : View.OnClickListener {
    override fun onClick(v: View?) {
       when(kind){
           0->{
               dismissAndOpenExtentManager(context as Dialog,v)

           }else->{
               val fpSoA = context as FpSoA
               fpSoA.tdKeyword.text = null
           }
       }
    }

}
