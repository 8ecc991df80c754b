/*
 * Handles taps and long presses for three different lists, with kind choosing which one. Kind 1
 * expects target FvE2Debug and extra Context. Kind 3 expects an EdListView target and an
 * FvSetSearch extra. Any other kind expects a ListView target and an FvSetWebsiteAll extra. A long
 * press runs the same path as a tap. The branches cast target and extra without the constructors
 * checking them, so the constructor used must match the kind.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter
import kotlin.jvm.internal.Ref

class ItemLongPressHandler : ListAdapter.OnItemClickListener, ListAdapter.OnItemLongClickListener {
    private val kind: Int
    private val target: Any
    private val extra: Any

    /**
     * Here the group becomes the target, as kinds 1 and 3 expect.
     */
    constructor(group: ViewGroup, extra: Any, kind: Int) : this(
        kind = kind,
        target = group,
        extra = extra,
    )

    /**
     * The order is swapped here: the ListView becomes the target and the frame the extra, matching
     * the default branch.
     */
    constructor(frame: LocalVueFrame, view: ListView, kind: Int) : this(
        kind = kind,
        target = view,
        extra = frame,
    )

    private constructor(kind: Int, target: Any, extra: Any) {
        this.kind = kind
        this.target = target
        this.extra = extra
    }

    /**
     * Returning true reports the long press as handled after the click path has run.
     */
    override fun onItemLongClick(thiz: ListAdapter, view: View, position: Int): Boolean {
        onItemClick(thiz, view, position)
        return true
    }

    override fun onItemClick(
        thiz: ListAdapter,
        view: View,
        position: Int
    ) {
        when (this.kind) {
            1 -> {
                val debug = this.target as FvE2Debug
                val context = this.extra as Context
                val it = (debug.findViewById<ListView>(R.id.listResults)).getItem(position)
                if (it == null) return
                val list = ArrayList<ListItem>()
                // Inside let, it is App, not the result item; fNames is the same object as list,
                // so the entry added below also reaches ResultItemClickHandler.
                val fNames = App.let {
                    list.add(ListItem(it.getStringRes(R.string.完整内容)))
                    list.add(ListItem(it.getStringRes(R.string.复制内容)))
                    list.add(ListItem(it.getStringRes(R.string.转为源文本)))
                    list.add(ListItem(it.getStringRes(R.string.转为源码)))
                    list.add(ListItem(it.getStringRes(R.string.新页解析)))
                    list
                }

                val t = it.t
                // True for null, empty or whitespace-only text: "\\s" strips whitespace, then
                // plain spaces. E.g. " \n" becomes "", so the menu keeps its five entries; any
                // other text adds a sixth.
                val isEmpt = t.isNullOrEmpty() || "\\s".toRegex().replace(t, "").replace(" ","").isEmpty()
                if (!isEmpt) {
                    fNames.add(ListItem(App.getStringRes(R.string.子表达式)))
                }

                // The menu is placed at the list's last touch X and the tapped row's screen Y.
                DiaUtils.showRadioList(
                    (debug.findViewById<ListView>(R.id.listResults)).downX,
                    ViewUtils.getScreenY(view).toFloat(), fNames,
                    ResultItemClickHandler(debug, position, list, context, view)
                )

            }

            3 -> {
                val extend2 = this.target as EdListView
                val extend = this.extra as FvSetSearch
                // A null item, or any row other than the list-position one, opens nothing.
                val item = extend2.list[position]

                if (item != null && item.name == App.getStringRes(R.string.聚搜引擎列表位置)) {
                    DiaUtils.showRadioStrings(
                        extend2.downX, ViewUtils.getScreenY(view).toFloat(),
                        FvSetSearchPositionListener(item, extend, extend2, position),
                        *extend.searchEngineListPosition.toTypedArray()
                    )
                }
            }

            else -> {

                // Any kind other than 1 and 3 gets the edit and delete menu.
                DiaUtils.showRadioForView(
                    view,
                    WebsiteItemCallback(
                        this.extra as FvSetWebsiteAll,
                        this.target as ListView,
                        position
                    ), App.getStringRes(R.string.编辑), App.getStringRes(R.string.删除)
                )
            }
        }
    }
}
