/*
 * Builds a small list popup when invoked with a HostContext. The items sit in a ListView inside a
 * rounded MaterialCardView, which UDialog shows at downX/downY. A tap passes the row position to
 * listener. A long press passes it to onLongClickListener, if one is given. Either action then
 * dismisses the dialog.
 */
package cn.obsavan.apps.utils

import android.view.ViewGroup

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog

import com.google.android.material.card.MaterialCardView

import app.tasks.HostContext
import cn.obsavan.toolutils.ViewUtils

internal class MiniRadioDialog(
private val list: List<ListItem>,
private val style : Int,
private val onLongClickListener: ((Int) -> Unit)?,
private val width: Int,
private val downX: Float,
private val downY : Float,
private val listener: (Int) -> Unit
) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        val UD = UDialog(it)

        ListView(it,null).also {lv->
            lv.setBackgroundColor(App.getColor(R.color.back))

            // Style 1 always uses o_t. Otherwise o_t is used only when the first item's name
            // contains ">", e.g. "Files > Recent"; "Open", a null name or an empty list give
            // item_name_center.
            lv.setupAdapter(if(list.isNotEmpty()) {
                if(style==1)
                    R.layout.o_t
                else
                    if(!(list[0].name?:"").contains(">"))
                        R.layout.item_name_center
                    else R.layout.o_t
            } else {
                // 没有值
                R.layout.item_name_center
            })

            lv.set(list)

            // nAdapter is read with a safe call, so if it is null no click handlers are attached.
            lv.nAdapter?.setOnItemClickListener { _, _, position ->
                listener.invoke(position)
                UD.dismissDialog()
            }

            if(onLongClickListener!=null) {
                lv.nAdapter?.setOnItemLongClickListener { _, _, position ->
                    onLongClickListener.invoke(position)
                    UD.dismissDialog()
                    false
                }
            }

            MaterialCardView(it).also {card->
                card.radius = 15f
                card.addView(lv)

                // width is given in dp and converted to pixels; the height wraps the list.
                UD.showAtPosition(card,ViewUtils.dpToPx(width),ViewGroup.LayoutParams.WRAP_CONTENT,downX,downY)
            }
        }
    }
}
