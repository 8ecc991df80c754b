/*
 * Shows a horizontal strip of search engines, read from KuoZhanSql rows with type 5 in ascending
 * position order, plus a trailing more button that opens a dialog grid of the same engines. Clicks
 * in either list reach the listener callback with the view, position and item. In the dialog, drag
 * sorting sets a local flag. Confirming then writes positions 0, 1, 2 and so on in dialog order
 * and calls reloadList, so the strip shows the new order.
 */
package cn.obsavan.theme.def.search

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.TouchSortCallback
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock

// 多个搜索引擎功能
@SuppressLint("ViewConstructor")
class FpSoEngineListView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, null) {
    // 点击引擎项的回调
    var listener: ((view: View, position: Int, listItem: ListItem) -> Unit)? = null

    // 列表控件
    var mLv = ListView(context, null)

    // 更多按钮
    var mMore: ImageView

    // 列表锁
    private val writeLock = ReentrantReadWriteLock().writeLock()

    init {
        // Width 0 with weight 1 lets the list fill whatever width the more button leaves; the
        // button is added second, so it sits at the end.
        val params = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        params.weight = 1f
        addView(mLv, params)

        mMore = ImageView(context)
        mMore.setImageResource(R.mipmap.you)
        // 四个边都固定10dp
        val padding = ViewUtils.dpToPx(10)
        mMore.setPadding(padding, padding, padding, padding)
        ViewUtils.setTint(mMore,App.getColor(R.color.name))
        // Reads the theme's selectableItemBackground so the button gets the standard touch
        // feedback; the typed array is recycled right after the drawable is taken.
        val attrs = intArrayOf(android.R.attr.selectableItemBackground)
        val typedArray = context.theme.obtainStyledAttributes(attrs)
        val backgroundResource = typedArray.getDrawable(0)
        typedArray.recycle()
        mMore.background = backgroundResource

        mMore.setOnClickListener { showAllEngineView() }
        addView(mMore, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))

        mLv.setupAdapter(R.layout.o_tag,1,true)
        mLv.nAdapter?.hideEmptyText = true
        // Item clicks pass the clicked view, its position and the matching entry of mLv.list to
        // listener, if one is set.
        mLv.nAdapter?.setOnItemClickListener {
            _,v,p->
            listener?.invoke(v,p,mLv.list[p])
        }
        mLv.nAdapter?.selectedTextColor = App.getColor(R.color.select)
        mLv.nAdapter?.normalTextColor = App.getColor(R.color.text)
    }

    fun reloadList(){
        // Off the main thread the call is posted through App and returns at once, so the clearing
        // and refilling below run on the main thread.
        if(!DimenUtils.isMainThread()){
            App.post { reloadList() }
            return
        }
        writeLock.lock()
        try {
            mLv.clear()
            // Wide screens load more engines: over 500 dp allows 60 rows, otherwise 30.
            var limit = 30
            if(DimenUtils.toDp(AppData.screenWidth) > 500){
                limit = 60
            }
            // Only id, name and type are fetched; each row becomes a ListItem keyed by its row id.
            LitePal.select("id","name","type").limit(limit).where("type=5").order("position asc").find(KuoZhanSql::class.java).forEach {
                val item = ListItem(it.id.toInt(),it.name)
                mLv.add(item)
            }

            // The first engine is selected only when at least one was loaded.
            if(mLv.size() > 0){
                mLv.setSelected(0)
            }

        }finally {
            writeLock.unlock()
        }
    }


    @SuppressLint("InflateParams")
    fun showAllEngineView() {
        val v = View.inflate(context, R.layout.mfp_search_engine_alldia,null)

        DiaUtils.showView(v) { dia, _ ->
            // 列表控件
            val listView: ListView = v.findViewById(R.id.listView)
            var screenWidthDp = DimenUtils.toDp(AppData.screenWidth)
            // One column per 90 dp of width, for example 400 dp gives 4 columns; widths under 90
            // dp give 0, which is raised to 1.
            var columnCount = screenWidthDp / 90
            if(columnCount == 0){
                columnCount = 1 // 确保至少有一列
            }


            listView.setupAdapter(R.layout.o_tag_max, columnCount)
            listView.nAdapter?.selectedTextColor = App.getColor(R.color.select)
            listView.nAdapter?.normalTextColor = App.getColor(R.color.name)
            // The dialog list is filled with the strip's current items; the item click below reads
            // back from the dialog list, so positions follow its dragged order.
            listView.list.addAll(mLv.list)
            // 设置itemListener
            listView.nAdapter?.setOnItemClickListener {  _,view,position ->
                // 选择项目后的操作逻辑
                // postion就是item序号
                dia.dismiss()
                listener?.invoke(view, position, listView.getItem(position)!!)
            }
            // 拖动排序后标记列表已改变
            var isChangeEngineList = false
            // The flag set here is checked on confirm; without it no positions are written.
            val touchSortCallback = TouchSortCallback(listView) {
                isChangeEngineList = true
            }
            val itemTouchHelper = ItemTouchHelper(touchSortCallback)
            itemTouchHelper.attachToRecyclerView(listView)

            // 按钮取消
            v.findViewById<View>(R.id.btnCancel).setOnClickListener { dia.dismiss() }
            // 按钮确认
            val btnYes = v.findViewById<View>(R.id.btnYes)
            btnYes.setOnClickListener {
                dia.dismiss()
                if(isChangeEngineList){
                    // Positions are renumbered from 0 in the dialog's current order and matched by
                    // each item's id; for example, three items get 0, 1 and 2. reloadList then
                    // rereads the table.
                    var id = 0
                    listView.list.forEach {
                        val values = ContentValues()
                        values.put("position", id++)
                        LitePal.update(KuoZhanSql::class.java,values,it.id.toLong())
                    }
                    reloadList()
                }
            }

            // 按钮打开扩展管理器
            v.findViewById<View>(R.id.btnExtentMange).setOnClickListener { dismissAndOpenExtentManager(dia, it) }
        }
    }


}

// 关闭弹窗并打开扩展管理
fun dismissAndOpenExtentManager(dialog: Dialog, view: View?) {
    // Called by the dialog's extension button and by DispatchClickListener with kind 0.
    dialog.dismiss()
    App.withBrowserTab {
        it.setupView()
        Mg.loadAsync("m:extend-list")
    }
}
