package cn.obsavan.apps.extend.mk._zhuti.menu

import android.view.View
import i4.d_2

internal class QrMenuItemClickListener(val menu: QrMenuData) : d_2.d_3 {
    override fun d(adapter: d_2, view: View, position: Int) {
        menu.longclickMenuView?.visibility=View.GONE


        // A -1 marker swallows exactly this click and resets to 0 without opening the editor.
        if(menu.curLongItemPosition==-1){
            menu.curLongItemPosition=0
            return
        }


        // Clicking the item already being edited closes the editor, so the click toggles it.
        if(menu.frameAttr.visibility==View.VISIBLE && menu.listView.nAdapter?.selectedPosition==position){
            menu.resetSelection()
            return
        }
        menu.showItemEditor(position)


    }

}
