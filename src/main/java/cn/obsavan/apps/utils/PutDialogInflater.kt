/*
 * Fills the diautils_put layout with a title, optional tips, four labelled input fields and two
 * button captions, then shows it through DiaUtils.showView. The listener is not called here. It is
 * handed, together with the root view and host, to PutDialogClickListener.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView

import cn.obsavan.jusou.R

import app.tasks.HostContext

internal class PutDialogInflater(private val title: String?,
private val tips:String?,
private val hint0: String?,
private val text0: String?,
private val inputType: Int,
private val hint1: String?,
private val text1: String?,
private val hint2: String?,
private val text2: String?,
private val hint3: String?,
private val text3: String?,
private val bt0:String?,
private val bt1:String?,
private val listener: (String, String, String, String) -> Unit) : (HostContext) -> Unit
{
    override fun invoke(it: HostContext){
        val root = View.inflate(it,R.layout.diautils_put,null)
        root.findViewById<TextView>(R.id.title).text = title
        root.findViewById<TextView>(R.id.tips).also {
            // A null tips hides the line entirely; any other value, even an empty string, shows
            // it.
            if(tips==null)
                it.visibility=View.GONE
            else {
                it.visibility=View.VISIBLE
                it.text = tips
            }
        }
        // All four fields share the same inputType.
        DiaUtils.bindFloatLabel(root.findViewById(R.id.ft0),hint0,text0,inputType)
        DiaUtils.bindFloatLabel(root.findViewById(R.id.ft1),hint1,text1,inputType)
        DiaUtils.bindFloatLabel(root.findViewById(R.id.ft2),hint2,text2,inputType)
        DiaUtils.bindFloatLabel(root.findViewById(R.id.ft3),hint3,text3,inputType)

        // A null caption falls back to the 确定 and 取消 string resources.
        root.findViewById<TextView>(R.id.btn0).text = bt0?:it.getString(R.string.确定)
        root.findViewById<TextView>(R.id.btn1).text = bt1?:it.getString(R.string.取消)

        DiaUtils.showView(root,PutDialogClickListener(root,it,listener))
    }
}
