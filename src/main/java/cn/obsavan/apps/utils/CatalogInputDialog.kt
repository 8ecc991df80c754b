/*
 * Builds and shows a dialog with a title, three labelled text fields, a folder field, two buttons
 * and an optional add-to-home checkbox. The class is itself a (HostContext) -> Unit, so invoking
 * it with a host context inflates the layout, fills it and shows it. The chosen folder id lives in
 * one Ref.IntRef that both the folder click handler and the dialog action receive, so an id
 * changed by the picker is seen through that same ref.
 */
package cn.obsavan.apps.utils

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.tasks.HostContext
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * @param title 标题
 * @property hint0 标签
 * @property text0 预设文本
 * @property hint1 标签
 * @property text1 预设文本
 * @property hint2 标签
 * @property text2 预设文本
 * @property catalogId Int 分类ID
 * @property catalogName String? 分类名
 */
class CatalogInputDialog(
        private val title: String,
        private val hint0: String?,
        private val text0: String?,
        private val hint1: String?,
        private val text1: String?,
        private val hint2: String?,
        private val text2: String?,
        private val catalogId: Int,
        private val catalogName: String?,
        private val bt0: String?,
        private val bt1: String?,
        private val add2Home: Int,
        private val catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit,
        private val listener: (String, String, String,
                Int, String, Boolean) -> Unit
) : Lambda<Unit>(1), (HostContext) -> Unit {


    override fun invoke(ctx: HostContext) {
        val v = View.inflate(ctx, R.layout.diautils_input2catalog,null)
        val tt = v.findViewById<TextView>(R.id.title)
        tt.text=title

        val ftt0 = v.findViewById<FloatLabeledEditText>(R.id.ft0)
        DiaUtils.bindFloatLabel(ftt0, hint0, text0, InputType.TYPE_CLASS_TEXT)

        DiaUtils.bindFloatLabel(v.findViewById<FloatLabeledEditText>(R.id.ft1), hint1, text1, InputType.TYPE_CLASS_TEXT)

        DiaUtils.bindFloatLabel(v.findViewById<FloatLabeledEditText>(R.id.ft2), hint2, text2, InputType.TYPE_CLASS_TEXT)

        // Boxed in a mutable ref because the picker callback replaces the id after invoke has
        // returned, which a local val could not allow; it starts at the constructor's id.
        val mCatalogId = Ref.IntRef()
        mCatalogId.element = catalogId

        val button_catalog = v.findViewById<FloatLabeledEditText>(R.id.buttonCatalog)
        button_catalog.hint = App.getStringRes(R.string.文件夹)+"："
        val text_catalog = v.findViewById<EditText>(R.id.textCatalog)
        text_catalog.setText(catalogName)
        // Clicks go to the folder text field; the wrapper view, id ref and text field are handed
        // to the dispatcher with the caller's picker listener.
        text_catalog.setOnClickListener(ClickDispatcher(catalogButtonClickListener, button_catalog, mCatalogId, text_catalog, 0))

        val btn0 = v.findViewById<TextView>(R.id.btn0)
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        // A null label falls back to the 确定 or 取消 string resource.
        btn0.text = bt0 ?: ctx.getString(R.string.确定)
        btn1.text = bt1 ?: ctx.getString(R.string.取消)

        val checkAdd2Home = v.findViewById<AppCompatCheckBox>(R.id.checkAdd2Home)
        // 0 hides the checkbox, 1 shows it checked, and any other value, such as 2, shows it
        // unchecked.
        if(add2Home==0){
            checkAdd2Home.visibility=View.GONE
        }else{
            checkAdd2Home.visibility=View.VISIBLE
            checkAdd2Home.isChecked = add2Home==1
        }
        DiaUtils.showView(v, CatalogInputDialogAction(btn1,btn0,ctx,v,listener,mCatalogId,text_catalog,checkAdd2Home))
    }

    companion object {
        @JvmStatic
        fun onCatalogClick(catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit, button_catalog: FloatLabeledEditText, mCatalogId: Ref.IntRef, text_catalog: EditText, it: View) {
            // The id and text are read at click time, so a second click starts from the last
            // accepted pick.
            catalogButtonClickListener.invoke(button_catalog, mCatalogId.element, text_catalog.text.toString(),
                    object : Lambda<Unit>(2), (Int, String) -> Unit {
                override fun invoke(id: Int, name: String) {
                    // A pick is kept only if its name has a non-whitespace character: a name of
                    // only spaces strips to length 0 and leaves text and id unchanged, while " A
                    // b" strips to "Ab" (count 2) and is stored as given, spaces kept.
                    if (name.isNotEmpty()) {
                        val s = name.replace(Regex("\\s"), "")
                        val count = s.length
                        if(0!=count) {
                            text_catalog.setText(name)
                            mCatalogId.element = id
                        }
                    }
                }
            }
            )
        }
    }
}
