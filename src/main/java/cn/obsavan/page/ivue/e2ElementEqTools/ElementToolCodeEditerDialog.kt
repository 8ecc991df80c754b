/*
 * Shows a code-editing dialog: show() inflates the layout, wires the three buttons to this
 * object's onClick, and fills a list of fixed token strings whose item clicks go to
 * PageItemMenuListener. Button presses reach the caller only through the EditCallback in callback,
 * which must be assigned before complete or addparent is pressed. show() must run before
 * setInputText or onClick, because it creates input and mRoot and gets dialog set.
 */
package cn.obsavan.page.ivue.e2ElementEqTools

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.PageItemMenuListener
import cn.obsavan.page.ivue.listview.ListView

class ElementToolCodeEditerDialog(val ctx: Context): View.OnClickListener {

    lateinit var mRoot:View
    var input: EditText? = null

    var dialog:Dialog? = null
    var callback:EditCallback? = null

    fun show(code:String?){
        mRoot = View.inflate(ctx, R.layout.widget_mkvar_element_tools_coder_dialog,null)
        mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.cancel).setOnClickListener(this)
        input = mRoot.findViewById<EditText>(R.id.input)
        // dialog is assigned only inside this callback, so the dialog!! calls in onClick depend on
        // it having run before any button is pressed.
        DiaUtils.showView(mRoot){ d, r ->
            dialog = d
        }

        // These tokens become list items in this order, one ListItem per string, shown with the
        // o_tag item layout.
        val list = arrayOf(".","(",")","css","t","z","byt","json","z2","c","i","#URL#","\\","[","]" )
        val ylist = mRoot.findViewById<ListView>(R.id.ylist)
        ylist.setupAdapter(R.layout.o_tag)
        ArrayList<ListItem>().apply {
            for (i in list.indices){
                add(ListItem(list[i]))
            }
            ylist.set(this)
        }

        ylist.nAdapter?.onItemClickListener = PageItemMenuListener(this,ylist, 3)

        input!!.setText(code)

    }

    fun setInputText(s:String?){
        input?.setText(s)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.complete ->{
                // The dialog is dismissed before the null check, so complete always closes it even
                // when no text is delivered.
                dialog!!.dismiss()
                if (input == null){
                    return
                }
                callback!!.onComplete(input!!.text.toString())
            }
            R.id.addparent ->{
                callback!!.onAddParent()
            }
            R.id.cancel -> dialog!!.dismiss()
        }
    }

    var extra:Any? = null

    interface EditCallback {
        fun onComplete(code:String)
        fun onAddParent()
    }


}
