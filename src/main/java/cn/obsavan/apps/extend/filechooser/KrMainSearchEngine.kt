/*
 * Edits an ordered list of search engine entries in a RecyclerView and can turn them into an
 * EONArray. Rows with rowKind 0 are plain rows that can be dragged up and down. rowKind 1 is the
 * add row, which ensureEndItems keeps at the end. Any other rowKind is an edit row whose layout
 * follows siteType. Text typed into an edit row goes through the text watchers into onTextEdited,
 * which writes it into the item field named by the view id. All parts share the single list held
 * by listView, so every change to it must be followed by one of the re calls.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.KR
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import adapter.MultiTypeListAdapter
import adapter.BaseViewHolder
import adapter.MultiItemEntity
import java.util.Collections

@SuppressLint("ViewConstructor")
class KrMainSearchEngine(context: Context, override var fileData: KR.FileData) : LinearLayout(context), KR {
    /**
     * Created by the property initializer before the init block runs, so the block can attach it
     * and the drag helper can read its list.
     */
    val listView = ListView(context)
    
    init {
        inflate(context, R.layout.kz_r_main_searchengine, this)
        findViewById<FrameLayout>(R.id.frameListView).addView(listView)
        
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Only plain rows get up and down drag flags. Add and edit rows get no drag
                // directions and no swipe directions.
                val item = listView.list[viewHolder.adapterPosition]
                return if(item.rowKind == 0) ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.DOWN or ItemTouchHelper.UP, 0)
                else ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                var fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // A move onto the add row is refused, so the add row stays last.
                if (listView.list[toPosition].rowKind == 1) return false
                // Moves by adjacent swaps, which equals a remove and insert. For example, moving
                // from 5 to 2 swaps (5,4), (4,3), (3,2): the item lands at 2 and rows 2 to 4 shift
                // down by one.
                if (Math.abs(fromPosition - toPosition) == 1) {
                    Collections.swap(listView.list, fromPosition, toPosition) // 直接交换即可
                }
                else if (fromPosition > toPosition) {
                    // 上拉，从fromPosition到toPosition依次递减一位
                    while (fromPosition > toPosition) {
                        Collections.swap(
                            listView.list,
                            fromPosition,
                            fromPosition - 1
                        ) // 两两元素交换，迭代型交换
                        fromPosition--
                    }
                }else if(fromPosition < toPosition) {
                    // 下拉，从fromPosition到toPosition依次递增一位
                    while (fromPosition < toPosition) {
                        Collections.swap(
                            listView.list,
                            fromPosition,
                            fromPosition + 1
                        ) // 两两元素交换，迭代型交换
                        fromPosition++
                    }
                }
                // The holders' adapter positions still give this step's start and end, because the
                // adapter has not been told of the move yet.
                listView.adapater.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition) // 通知数据源item位置发生改变

                return true
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // 选中状态变化时不做处理
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }
        }).attachToRecyclerView(listView)
        // Runs after the list exists. On an empty list it adds an edit row and then an add row.
        ensureEndItems()
    }

    override fun refresh() {
        // 不需要刷新
    }

    override fun getCurrentPath(): String {
        return fileData.path
    }

    
    inner class ListView(context: Context) : RecyclerView(context) {
        /**
         * The adapter holds this same list, so edits here show on screen only after re, re(i) or
         * addItem.
         */
        val list = ArrayList<SearchEngineItem>()
        val adapater = EngineAdapter(list,
            R.layout.kr_main_search_engine_,
            R.layout.kr_main_search_engine_1,
            R.layout.kr_main_search_engine_2,
            R.layout.kr_main_search_engine_3,
            R.layout.kr_main_search_engine_4)
        
        init {
            adapater.onItemClickListener = KrSearchListClickListener(this,this@KrMainSearchEngine)
            adapater.onItemLongClickListener = KrMultiActionListener(this,this@KrMainSearchEngine, 0)
            // The position comes from the watcher. Views with other ids change nothing.
            adapater.onTextEdited = { text, view, position ->
                val item = list[position]
                when(view.id) {
                    R.id.tdEn -> item.encoding = text
                    R.id.tdName -> item.name = text
                    R.id.tdPost -> item.post = text
                    R.id.tdUrl -> item.url = text
                }
            }
            
            overScrollMode = OVER_SCROLL_NEVER
            super.setAdapter(adapater)
            layoutManager = ILinearLayoutManager(context)
            // Records the raw coordinates of touches that reach interception. It returns false, so
            // the touches still go to the rows.
            this.addOnItemTouchListener(object : OnItemTouchListener {
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    downX = e.rawX
                    downY = e.rawY
                    return false
                }
                
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                
            })
            
        }
        
        /**
         * Declared after init, but the listener writes these only when touches arrive after
         * construction, so the 0f initial values do not overwrite them.
         */
        var downX = 0f
        var downY = 0f

        fun re() {
            // Posts the full refresh through App.runOnUi.
            App.runOnUi {adapater.notifyDataSetChanged()}
        }
        
        fun re(i:Int) {
            // Out-of-range indexes are ignored. For example, with 3 rows, re(-1) and re(3) do
            // nothing.
            if(i<0) return
            if(i>=list.size) return
            App.runOnUi { adapater.notifyItemChanged(i)}
        }

        fun addItem(item:SearchEngineItem) {
            list.add(item)
            // Only the new last position is redrawn.
            re(list.size-1)
        }
        
    }

    /**
     * Each layout's index becomes its item type: 0 is the plain row, 1 the add row, and 2 to 4 the
     * edit rows for siteType 0 to 2, matching getItemType.
     */
    inner class EngineAdapter(list: List<SearchEngineItem>,vararg layouts:Int)
        : MultiTypeListAdapter<SearchEngineItem, BaseViewHolder>(list) {
        
        /**
         * Receives the new text, the edited view and the holder's row position.
         */
        var onTextEdited: ((String, View, Int) -> Unit)? = null

        init {
            // 按顺序为各条目类型指定布局
            for (i in layouts.indices) {
                addItemType(i, layouts[i])
            }
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return super.onCreateViewHolder(parent, viewType)
        }

        override fun convert(holder: BaseViewHolder?, item: SearchEngineItem?) {
            if (holder == null || item == null) return
            
            when(item.rowKind) {
                0 ->{
                    // An empty name shows a string resource and an empty url shows "...".
                    holder.setText(R.id.name,if(item.name.isNotEmpty())item.name else App.getStringRes(R.string.未命名))
                    holder.setText(R.id.url,if(item.url.isNotEmpty())item.url else "...")
                }
                1 ->{
                
                }
                else ->{
                    holder.addOnClickListener(R.id.btnHide,R.id.btnDelete,R.id.btnType)
                    // Two rows means this edit row plus the add row, and in that case the hide and
                    // delete buttons are hidden.
                    if(listView.list.size == 2) {
                        holder.getView<View>(R.id.btnHide).visibility = View.GONE
                        holder.getView<View>(R.id.btnDelete).visibility = View.GONE
                    }else{
                        holder.getView<View>(R.id.btnHide).visibility = View.VISIBLE
                        holder.getView<View>(R.id.btnDelete).visibility = View.VISIBLE
                    }
                    when(item.siteType) {
                        0->{
                            holder.setText(R.id.tdName,item.name)
                            holder.setText(R.id.tdUrl,item.url)
                            holder.setText(R.id.tdPost,item.post)
                            holder.setText(R.id.tdEn,item.encoding)
                            // Each EditText keeps its watcher as a tag keyed by its own view id.
                            // The watcher from an earlier bind of a recycled holder is removed
                            // first, so it no longer writes into another item.
                            listOf(R.id.tdName,R.id.tdUrl,R.id.tdEn, R.id.tdPost).forEach {
                                val v = holder.getView<View>(it)
                                if(v is EditText) {
                                    (v.getTag(it) as? TextWatcher)?.let { old -> v.removeTextChangedListener(old) }
                                    val w = SearchTextWatcher(this,v,holder)
                                    v.addTextChangedListener(w)
                                    v.setTag(it, w)
                                }
                                
                            }
                        }
                        1->{
                            holder.setText(R.id.tdName,item.name)
                            holder.setText(R.id.tdUrl,item.url)
                            holder.addOnClickListener(R.id.btnName,R.id.btnExtent)
                            val v = holder.getView<View>(R.id.tdName)
                            if(v is EditText) v.addTextChangedListener(SearchTextWatcherCopy(this,v,holder))

                        }
                        2->{
                        
                        }
                    }
                }
            }
        }

        /**
         * Calls the superclass onCreateViewHolder directly.
         */
        fun E_2(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return super.onCreateViewHolder(parent, viewType)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            (listOf(R.id.tdName, R.id.tdPost, R.id.tdEn, R.id.tdUrl)).forEach {
                val v = holder.getView<View>(it)
                // The type check skips ids that are missing or not EditTexts in the attached
                // layout, such as plain and add rows.
                if(v is android.widget.EditText) {
                    // Each EditText is disabled and then enabled again whenever its holder is
                    // attached.
                    v.isEnabled = false
                    v.isEnabled = true
                }
            }
        }
    }
    
    class SearchEngineItem: MultiItemEntity {
        /**
         * rowKind 0 and 1 map to themselves. Any other rowKind maps siteType 0, 1 and 2 to types
         * 2, 3 and 4, and an unknown siteType falls back to type 0, the plain row layout. For
         * example, rowKind 2 with siteType 1 gives type 3, the fourth layout.
         */
        override fun getItemType(): Int {
            return when(rowKind) {
                0,1->rowKind
                else->{
                    when(siteType) {
                        0->2
                        1->3
                        2->4
                        else->0
                    }
                }
            }
        }
        
        // 0-网页 1-轻站
        @JvmField
        var siteType = 0
        // 0-一般行 1-增加行 2-编辑行
        @JvmField
        var rowKind = 0
        /**
         * As JvmField these are plain fields with no generated accessors, so setUrl below does not
         * clash with a property setter.
         */
        @JvmField
        var name = ""
        @JvmField
        var url = ""

        fun setUrl(url: String) {
            this.url = url
        }

        @JvmField
        var post = ""
        @JvmField
        var encoding = ""
    }

    override fun pickFile(x: Float, y: Float, callback: (String) -> Unit) {
        pickFileDefault(x, y, callback)
    }
    
    /**
     * Traces: an empty list becomes [edit, add]; a single plain row becomes [edit, add]; a single
     * add row stays as it is; [plain, plain] becomes [plain, plain, add].
     */
    fun ensureEndItems() {
        if(listView.list.size==1 && listView.list[0].rowKind != 1) {
            listView.list[0].rowKind= 2
        } else
            if(listView.list.isEmpty()) {
                val item = SearchEngineItem()
                item.rowKind= 2
                listView.addItem(item)
            }
        // Neither branch above can leave the list empty, so reading the last index is safe here.
        if(listView.list[listView.list.size-1].rowKind != 1) {
            val item = SearchEngineItem()
            item.rowKind= 1
            listView.addItem(item)
        }
    }
    
    /**
     * Add rows are skipped; plain and edit rows are written in list order.
     */
    fun getObj():EONArray {
        val arr= EONArray()
        listView.list.forEach {
            when(it.rowKind){
                1->{
                
                }
                else->{
                    val c = EONObj()
                    // siteType 1 writes the 轻站 label; any other value writes 网页.
                    c.put("类型",when(it.siteType){1->"轻站" else->"网页"})
                    c.put("名称",it.name)
                    c.put("地址",it.url)
                    // Encoding and POST are written only for siteType 0, and only when they are
                    // non-empty.
                    if(it.siteType == 0) {
                        if(it.encoding.isNotEmpty())
                            c.put("编码", it.encoding)
                        if(it.post.isNotEmpty())
                            c.put("POST", it.post)
                    }
                    arr.put(c)
                }
            }
        }
        
        return arr
    }


}
