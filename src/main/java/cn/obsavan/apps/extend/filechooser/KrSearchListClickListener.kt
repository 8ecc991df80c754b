/*
 * Dispatches on the id of the clicked child view in a row. Delete asks for confirmation before
 * ListViewRemoveCallback acts. Hide sets rowKind 0 and redraws the row. Type shows a two-option
 * menu at the button, and extent opens parentGroup's pickFileDefault there. The name button
 * toggles the keyboard of an EditText. The callbacks get the item, list and position to act on
 * after their dialog closes.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.utils.DimenUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
/**
 * Clicks on a row's buttons in the search engine list; the fields are cast to the
 * KrMainSearchEngine types.
 */
class KrSearchListClickListener : adapter.ListAdapter.OnItemClickListener{
    var listView: Any
    var parentGroup: Any

    /**
     * The parameters are typed broadly, but onItemClick casts them to the narrower list types, so
     * any other instance throws at the first click.
     */
    constructor(view: RecyclerView, group: ViewGroup) {
        listView = view
        parentGroup = group
    }

    override fun onItemClick(adapter: adapter.ListAdapter?, view: View?, i: Int) {
        val listView = listView as KrMainSearchEngine.ListView
        val parentGroup = parentGroup as KrMainSearchEngine
        // The item is fetched before the id switch, so an out-of-range i throws even for ids that
        // are not handled.
        val item = listView!!.list[i]
        // Ids other than the five below fall through with no effect.
        when (view!!.id) {
            R.id.btnDelete -> DiaUtils.showConfirmText(
                App.getStringRes(R.string.删除确认),
                ListViewRemoveCallback(
                    listView,
                    i,
                    parentGroup
                )
            )
            R.id.btnHide -> {
                // rowKind 0 is the same value the kind-0 long-click path in KrMultiActionListener
                // resets rows to.
                item!!.rowKind = 0
                listView!!.re(i)
            }
            // The two options are passed in this order, so the index ListViewTypeCallback receives
            // follows it.
            R.id.btnType -> DiaUtils.showRadioStrings(
                ViewUtils.getScreenX(view).toFloat(),
                ViewUtils.getScreenY(view).toFloat(),
                ListViewTypeCallback(
                    item,
                    listView,
                    i
                ),
                App.getStringRes(R.string.网页),
                App.getStringRes(R.string.轻站)
            )
            R.id.btnExtent -> {
                parentGroup!!.pickFileDefault(
                    ViewUtils.getScreenX(view).toFloat(), ViewUtils.getScreenY(view).toFloat(),
                    ListViewTextCallback(
                        item,
                        parentGroup,
                        i
                    )
                )
            }
            R.id.btnName -> {
                // The as? cast gives null when the adapter is not a BaseItemAdapter, and then
                // nothing happens.
                val tdName: View? = (adapter as? adapter.BaseItemAdapter<*, *>)?.getViewByPosition(listView, i, R.id.tdName)
                if (tdName is EditText) { //只处理EdiText编辑模式，不处理其它模式
                    DimenUtils.toggleKeyboard(tdName.context, tdName, false)
                }
            }
        }
    }
}
