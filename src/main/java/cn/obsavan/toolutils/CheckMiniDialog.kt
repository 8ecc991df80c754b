/*
 * Shows a small checkbox list dialog for the given ListItem2 rows and reports the indices the user
 * ticked. Invoking it with an Activity inflates the layout, fills the ListView, sizes and
 * positions the popup from x and y, and shows it through UDialog. Only then are the handlers wired
 * onto the shown dialog. Tick state lives in each item's selected field, which the confirm button
 * reads back.
 */
package cn.obsavan.toolutils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import cn.obsavan.jusou.R
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
/**
 * Implements (Activity) -> Unit so an instance can be handed to code that supplies an Activity,
 * such as DiaUtils.showOnActivity.
 */
class CheckMiniDialog(
    private val title :String,
    private var ls :List<ListItem2>,
    private val x :Float,
    private val y :Float,
    private val selectListener :(List<Int>) -> Unit,
):(Activity) -> Unit {
    override fun invoke(aty :Activity) {
        val view = View.inflate(aty, R.layout.diautils_check_mini,null)

        val titleView = view.findViewById<TextView>(R.id.title)
        titleView.text = title
        val add = view.findViewById<View>(R.id.btnAdd)
        add.visibility = View.GONE
        val listView: ListView = view.findViewById(R.id.listView)

        listView.setupAdapter(R.layout.diautils_check_mini_item)
        listView.set(ls)

        // Height grows with the row count in dp, so 4 items give 4*50+100 = 300 before conversion
        // to pixels.
        val ii = ls.size * 50 + 100
        val requestWidth = ViewUtils.dpToPx(220)
        var height = ViewUtils.dpToPx(ii)

        // 弹出后绑定勾选、确认与取消事件
        val setupDialog: (UDialog.TouchDismissDialog) -> Unit = { dialog ->
            listView.nAdapter?.onItemChecked = {state,ind ->
                listView.getItem(ind)?.selected = state
            }

            listView.nAdapter?.setOnItemClickListener { _, v, _ ->
                val el = v.findViewById<CheckBox>(R.id.check)
                // A row tap flips that row's checkbox; if the row has no checkbox, the safe call
                // changes nothing.
                el?.isChecked = !(el?.isChecked ?: true)
            }

            view.findViewById<View>(R.id.btn0).setOnClickListener {
                dialog.dismiss()
                // Indices are collected in list order, so ticking rows 3 and 0 yields [0, 3], and
                // ticking none gives an empty list.
                val cList = mutableListOf<Int>()
                for(i in ls.indices){
                    if(ls[i].selected) cList.add(i)
                }
                selectListener.invoke(cList)
            }

            view.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }

        val outW = ScreenUtils.getAppScreenWidth()
        val outH = ScreenUtils.getAppScreenHeight()

        // Codes -5 to -8 pick preset widths and MATCH_PARENT takes the screen width. WRAP_CONTENT
        // and 0 fall back to 260 dp, and any other value is used as pixels.
        var width = when(requestWidth) {
            -5 -> ViewUtils.dpToPx(220)
            -6 -> ViewUtils.dpToPx(260)
            -7 -> ViewUtils.dpToPx(320)
            -8 -> ViewUtils.dpToPx(390)
            ViewGroup.LayoutParams.MATCH_PARENT -> outW
            ViewGroup.LayoutParams.WRAP_CONTENT -> ViewUtils.dpToPx(260)
            0 -> ViewUtils.dpToPx(260)
            else -> requestWidth
        }
        if(width > outW) width = outW

        if(height == 0) height = if(y < (outH / 9)) (outH * 0.8).toInt() else ViewUtils.dpToPx(390)
        if(height > ViewUtils.dpToPx(800)) height = ViewUtils.dpToPx(800)
        // The caps apply in order: first at most 800 dp, then at most 90% of the screen height.
        if(height > outH) height = (outH * 0.9).toInt()

        // Starts a third of the width left of x. For example, width 660 px at x 100 gives -120,
        // which falls back to x itself (100), or to 0 when x is not positive.
        var fx = x - width / 3
        if(fx < 0f) fx = if(x > 0f) x else 0f

        // For popups no wider than 80% of the screen, the left edge is then kept a 6 dp margin
        // away from either screen side.
        if(width > 10 && width <= outW * 0.8) {
            val margin = ViewUtils.dpToPx(6)
            fx = if(fx < margin) margin.toFloat() else if((requestWidth + fx) >= outW) (outW - margin - requestWidth).toFloat() else fx
        }
        val dialog = UDialog(ActivityUtils.getTopActivity()).showAtPosition(view, width, height,fx,y)

        // Handlers are attached after showing because they need the dialog instance that
        // showAtPosition returns.
        setupDialog.invoke(dialog)
    }

}
