package cn.obsavan.apps.extend.filechooser

import cn.obsavan.utils.DimenUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
/**
 * Both fields are typed Any because click and long click expect different types: clicks cast to
 * the KrMainSearchEngine types, long clicks to ListView and KrMain.
 */
class KrSearchListClickListener : adapter.ListAdapter.OnItemLongClickListener , adapter.ListAdapter.OnItemClickListener{
    var listView: Any
    var parentGroup: Any

    constructor(view: RecyclerView, group: ViewGroup) {
        listView = view
        parentGroup = group
    }

    override fun onItemClick(adapter: adapter.ListAdapter?, view: View?, i: Int) {
        // These casts throw ClassCastException if the constructor got another RecyclerView or
        // ViewGroup subtype.
        val listView = listView as KrMainSearchEngine.ListView
        val parentGroup = parentGroup as KrMainSearchEngine
        val defaultType = KrMainSearchEngine.ListView.defaultType
        val item = listView!!.list[i]
        // Dispatches on the id of the child view tapped inside row i. Other ids do nothing.
        when (view!!.id) {
            R.id.btnDelete -> DiaUtils.showConfirmText(
                App.getStringRes(R.string.删除确认),
                RemoveExtendCallback(
                    listView,
                    i,
                    parentGroup
                )
            )
            R.id.btnHide -> {
                // rowKind 0 is the state that KrMultiActionListener moves to 2 on long click. Only
                // row i is redrawn.
                item!!.rowKind = 0
                listView!!.refreshItem(i)
            }
            // The menu opens at the tapped button's screen position.
            R.id.btnType -> DiaUtils.showRadioStrings(
                ViewUtils.getScreenX(view).toFloat(),
                ViewUtils.getScreenY(view).toFloat(),
                TypePickCallback(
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
                    ExtentPickCallback(
                        item,
                        parentGroup,
                        i
                    )
                )
            }
            R.id.btnName -> {
                val tdName: View? = adapter!!.getViewByPosition(i,R.id.tdName)
                if (tdName is EditText) { //只处理EdiText编辑模式，不处理其它模式
                    DimenUtils.toggleKeyboard(tdName.context, tdName, false)
                }
            }
        }
    }

    /**
     * Long click reuses the same fields but needs a ListView and a KrMain.
     */
    override fun onItemLongClick(adapter: adapter.ListAdapter?, view: View?, i: Int): Boolean {
        KrMainWebScriptClick.onItemLongClick(
            listView as ListView,
            parentGroup as KrMain,
            adapter,
            view,
            i
        )
        return true
    }
}
