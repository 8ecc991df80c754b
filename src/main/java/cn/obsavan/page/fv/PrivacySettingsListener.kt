package cn.obsavan.page.fv

import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import i4.d_2
import kotlin.jvm.internal.Ref

class PrivacySettingsListener(view: RecyclerView, o:Any) : d_2.b_2,d_2.d_3 {
    private val listView:Any = view
    private val owner:Any = o

    override fun d(d: d_2?, view: View?, position: Int){
        val edList = listView as EdListView
        val privacy = owner as FvSetPrivacy
        if(edList.list[position].type == 8)return
        val item = edList.list[position]?:return
        when(item.name){
            App.getStringRes(R.string.包名) -> {
                if(Build.VERSION.SDK_INT<29){
                    DiaUtils.showHint("该功能仅支持 Android 10 及以上设备 ")
                    return
                }
                DiaUtils.showListMenu(edList.downX,ViewUtils.getScreenY(view!!).toFloat(),FvSetPrivacy2_1(edList,position,privacy),"默认","随机","自设")
            }
            App.getStringRes(R.string.浏览器标识) -> {
                Widget.selectUa(x = privacy.x, y = privacy.y, callback = FvSetPrivacy2_2(item,privacy,edList,position))
            }
        }
    }

    override fun e(d_: d_2?, v: View?, pos: Int) {
        FvExtendShowGroupManager1.onItemButtonClick(listView as ListView,owner as Ref.BooleanRef,d_,v,pos)
    }

}
