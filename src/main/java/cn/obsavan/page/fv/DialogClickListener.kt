package cn.obsavan.page.fv

import android.view.View
import android.widget.RadioButton
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.pw.Pw
import kotlin.jvm.internal.Ref

class DialogClickListener(private val target:Any,private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when(action){
            0 -> TextSizeDialog.onConfirmClick(target as UDialog.Holder, v)
            1 -> with(target as FvE2Debug){
                val ref = Ref.IntRef()
                if((findView(R.id.radioRegex) as RadioButton).isSelected) ref.element = 6
                App.runOnFixedThread(RuleEditAction(ref,this))
            }
            2 -> with(target as FvExtendBatchManager){
                sortSelectedFirst()
            }
            3 -> with(target as FvScriptEdit){
                /* 导入 */
                DiaUtils.showRadioForView(v,ImportMenuCallback(v,this),"文本导入","导入文件","网络文件" )
            }
            4 -> with(target as FvUserDataView){
                /* 搜索 */
                btnSearch.setImageResource(R.mipmap.x)
                tdSearch.visibility = View.VISIBLE
                btnSearchClose.visibility = View.VISIBLE
                btnAdd.visibility = View.GONE
                btnSort.visibility = View.GONE
                btnSearch.visibility = View.GONE
                DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, false)
            }
            else ->{
                with(target as Fv图片管理){
                    list.forEach {
                        if(it.isSelected){
                            Pw.request(PictureItemCallback(it))
                        }
                    }
                }
            }
        }
    }
}
