/*
 * Builds and shows an input dialog with a title, four labelled text fields, two buttons and an
 * optional checkbox. Being a (HostContext) -> Unit, it does this when invoked with a host context,
 * then passes the view, context and result listener to ExtendedInputDialogAction through
 * DiaUtils.showView. The listener takes four strings and a Boolean.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.tasks.HostContext
import cn.obsavan.jusou.R
import kotlin.jvm.internal.Lambda

/** 输入弹窗
 * @property hint0 标签
 * @property text0 预设文本
 * @property hint1 标签
 * @property text1 预设文本
 * @property hint2 标签
 * @property text2 预设文本
 * @property hint3 标签
 * @property text3 预设文本
 */
class ExtendedInputDialog(private val title:String,
                     private val hint0:String?,
                     private val text0:String?,
                     private val inputType:Int,
                     private val hint1:String?,
                     private val text1:String?,
                     private val hint2:String?,
                     private val text2:String?,
                     private val hint3:String?,
                     private val text3:String?,
                     private val bt0:String?,
                     private val bt1:String?,
                     private val checkName:String?,
                     private val listener: (String, String, String, String, Boolean) -> Unit
) : Lambda<Unit>(1), (HostContext) -> Unit {
    override fun invoke(ctx: HostContext) {
        val v = View.inflate(ctx, R.layout.diautils_input,null)
        val tt = v.findViewById<TextView>(R.id.title)
        tt.text=title
        // Each of the four fields receives the same inputType given to the constructor.
        DiaUtils.bindFloatLabel(v.findViewById(R.id.ft0), hint0, text0, inputType)

        DiaUtils.bindFloatLabel(v.findViewById(R.id.ft1), hint1, text1, inputType)

        DiaUtils.bindFloatLabel(v.findViewById(R.id.ft2), hint2, text2, inputType)

        DiaUtils.bindFloatLabel(v.findViewById(R.id.ft3), hint3, text3, inputType)

        val btn0 = v.findViewById<TextView>(R.id.btn0)
        // A null label falls back to the 确定 or 取消 string resource.
        btn0.text = bt0 ?: ctx.getString(R.string.确定)
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        btn1.text = bt1 ?: ctx.getString(R.string.取消)

        val check = v.findViewById<CheckBox>(R.id.check)
        // A null checkName hides the checkbox; any non-null name shows it with that name as its
        // label.
        if(checkName==null){
            check.visibility = View.GONE
        }else{
            check.visibility = View.VISIBLE
            check.text = checkName
        }
        // Only the root view goes to the action, not the fields, buttons or checkbox themselves.
        DiaUtils.showView(v, ExtendedInputDialogAction(v,ctx,listener))
    }
}
