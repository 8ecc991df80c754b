/*
 * Handles taps on FvSetPrivacy setting rows. The package-name row offers default, random or custom
 * choices, and the user-agent row opens the UA setup dialog; child-button taps go to
 * GroupManagerAction.
 */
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
import adapter.ListAdapter
import kotlin.jvm.internal.Ref

/**
 * Both fields are kept as Any and cast on each event: row clicks need an EdListView and an
 * FvSetPrivacy, while child clicks need a ListView and a Ref.BooleanRef.
 */
class PrivacySettingsListener(view: RecyclerView, o:Any) : ListAdapter.OnItemChildClickListener,ListAdapter.OnItemClickListener {
    private val listView:Any = view
    private val owner:Any = o

    override fun onItemClick(d: ListAdapter?, view: View?, position: Int){
        val edList = listView as EdListView
        val privacy = owner as FvSetPrivacy
        // Rows of type 8 do nothing.
        if(edList.list[position].type == 8)return
        val item = edList.list[position]?:return
        when(item.name){
            App.getStringRes(R.string.包名) -> {
                // On API levels below 29 the user gets a notice instead of the menu.
                if(Build.VERSION.SDK_INT<29){
                    DiaUtils.showText("该功能仅支持 Android 10 及以上设备 ")
                    return
                }
                DiaUtils.showRadioStrings(edList.downX,ViewUtils.getScreenY(view!!).toFloat(),FvSetPrivacyPackageChoice(edList,position,privacy),"默认","随机","自设")
            }
            App.getStringRes(R.string.浏览器标识) -> {
                Widget.showUaSetupDialog(privacy.x, privacy.y, callback = FvSetPrivacyUaChange(item,privacy,edList,position))
            }
        }
    }

    override fun onItemChildClick(d_: ListAdapter?, v: View?, pos: Int) {
        GroupManagerAction.onItemButtonClick(listView as ListView,owner as Ref.BooleanRef,d_!!,v!!,pos)
    }

}
