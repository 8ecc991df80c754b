/*
 * Each event casts the untyped target and owner to the types its handler needs. Item clicks go to
 * a static WebSettingsPage handler, and child clicks call the extension view's long-click handler.
 */
package cn.obsavan.apps.extend.filechooser

import android.view.View

import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.WebSettingsPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView


import adapter.ListAdapter
/**
 * Row clicks go to the web settings page; the row button of an extension list opens its menu.
 */
class KrConstantListener(
    val target:Any?,
    val owner:Any?,
    val kind:Int
):
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemChildClickListener {

        override fun onItemClick(adapter:ListAdapter,view:View,position:Int){
            // kind has no branch of its own, so every kind takes the else path.
            when(kind){
                else->{
                    WebSettingsPage.handleSettingClick(target as EdListView,owner as WebSettingsPage,adapter,view,position)
                }
            }
        }
        override fun onItemChildClick(adapter:ListAdapter,view:View,position:Int){
            // These casts run on every child click, before the id is checked, so a target or owner
            // of another type throws ClassCastException even for views other than the button.
            target as FvExtend
            owner as ListView
             when(view.id){
                R.id.button->{
                    // The menu is placed at the owner's downX and the button's screen Y.
                    target.onLongClick(owner.downX,ViewUtils.getScreenY(view),owner,position)
                }
            }
        }
}
