/*
 * Shows a two-pane function reference: a left list of categories and a right RecyclerView of
 * function entries. Left rows are a search row (id -1), one row per userFuns group (id -2) and the
 * database categories of type 0 (their own id). Selecting a row fills the right list, either from
 * userFuns or from type-1 rows whose cid matches. Search mode hides the category buttons, selects
 * row 0, and queries rows whose name or info contains the typed text. Each entry switches between
 * a compact signature and an expanded view with parameter notes, and btnGet passes the name to
 * getCodeListener.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.GsonUtils
import org.litepal.LitePal
import jian.syntax.FunctionNode
import jian.syntax.ParamDef
import java.lang.reflect.Type
import cn.obsavan.utils.DimenUtils

class FvE3Help(ctx: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : ExtendHeadView(ctx,null) {

    /**
     * Resolved during property initialization, so the layout from getLayout must already be
     * inflated once the ExtendHeadView constructor returns.
     */
    val listLeft = findViewById<ListView>(R.id.listLeft)

    val listContent = EListView(context)

    lateinit var btnSearch:View
    lateinit var tdSearch:TextView
    lateinit var btnSearchClose:View
    lateinit var btnMore: ImageView

    var getCodeListener: ((String) -> Unit)? = null
    var getCodeListener2: ((FunctionNode) -> Unit)? = null

    /**
     * Maps a group name to its functions. Keys become left rows only when onDestroy rebuilds that
     * list, so groups added later appear only after a rebuild.
     */
    var userFuns = HashMap<String, List<FunctionNode>>()

    init {
        btnSearch = findViewById(R.id.btnSearch)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearchClose = findViewById(R.id.btnSearchClose)
        btnMore = findViewById(R.id.btnMore)

        listLeft.setupAdapter(R.layout.item_layout_screen_tab)
        listLeft.nAdapter?.also{
            it.boldSelectedName = false
            it.selectedTextColor = App.getColor(R.color.select)
            it.normalTextColor = App.getColor(R.color.text)
            it.setOnItemClickListener { _, _, pos ->
                select(pos)
            }
        }
        btnSearch.setOnClickListener {
            setSearchMode(true)
        }
        // Enter clears the results first, even for blank input, and then runs the same contains
        // query as the text watcher, but on trimmed text. Returning true consumes the key.
        tdSearch.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                listContent.clear()
                val txt=tdSearch.text.toString().trim()
                if(txt.isNotEmpty()){
                    val fun1 = LitePal.where("info like ? or name like ?", "%$txt%", "%$txt%").find(E3FunSql::class.java)
                    fun1.forEach { listContent.addSql(it) }
                }
                DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
                return@setOnKeyListener true
            }
            false
        }
        tdSearch.addTextChangedListener (object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Empty text leaves the previous results in place. LIKE with % on both sides
                // matches anywhere, so "sum" finds any name or info containing "sum". The text is
                // not trimmed here.
                if(s.isNotEmpty()){
                    listContent.clear()
                    val txt = s.toString()
                    val fun1 = LitePal.where("info like ? or name like ?", "%$txt%", "%$txt%").find(E3FunSql::class.java)
                    fun1.forEach { listContent.addSql(it) }
                }
            }
        })

        btnSearchClose.setOnClickListener {
            setSearchMode(false)
        }
        setName(App.getStringRes(R.string.简手册))
        setView(listContent)
    }

    override fun getLayout(): Int
        = R.layout.fv_e3help


    /**
     * Rebuilds the left list from scratch: the search row, then user groups, then type-0
     * categories. For example, 2 user groups and 3 categories give 6 rows, and row 1 (the first
     * group) is selected. With only the search row, nothing is selected.
     */
    override fun onDestroy() {
        listContent.clear()
        listLeft.clear()
        listLeft.add(ListItem(-1,App.getStringRes(R.string.搜索)))

        userFuns.keys.forEach {
            listLeft.add(ListItem(-2,it))
        }

        LitePal.where("type=0").find(E3FunSql::class.java).forEach {
            listLeft.add(ListItem(it.id.toInt(),it.name))
        }
        if(listLeft.size() > 1){
            select(1)
        }
    }

    /**
     * Fills the left list only on the first start, while it is still empty; later starts keep the
     * existing rows and selection.
     */
    override fun onStart() {
        if(listLeft.list.size == 0){
            onDestroy()
        }
    }

    /**
     * Clearing the text fires afterTextChanged with an empty string, which runs no query.
     */
    fun setSearchMode(t:Boolean){
        tdSearch.setText("")
        if(t){

            btnMore.visibility = View.GONE
            btnSearch.visibility = View.GONE
            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            // Selecting the search row (id -1) empties the content list, so results appear only
            // once the user types.
            select(0)

            DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, false)
        }else{
            btnMore.visibility = View.VISIBLE
            btnSearch.visibility = View.VISIBLE
            btnSearchClose.visibility = View.GONE
            tdSearch.visibility = View.GONE
            // Results are cleared only if the search row is still selected, so a category picked
            // during search keeps its content.
            if(listLeft.curSelect == 0) {
                listContent.clear()
            }
            DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
        }

    }

    fun select(pos:Int){
        // Out-of-range positions and missing items return without changing the selection.
        if(pos < 0 || pos >= listLeft.size()) return
        val item=listLeft.getItem(pos)?:return
        listLeft.setSelected(pos)
        listContent.clear()
        // Ids 0 and -1 leave the content empty. For -2, each FunctionNode of the named group
        // becomes a FunItem with id -2, so the adapter omits the no-return text. Positive ids load
        // the type-1 rows of that category.
        when(item.id){
            0->{}
            -1->{}
            -2->{
                userFuns[item.name]?.forEach {
                    val fi = FunItem()
                    fi.id = -2L
                    fi.name = it.name
                    fi.params = it.params
                    listContent.list.add(fi)
                }
            }
            else->{
                if(item.id > 0){
                    LitePal.where("type=1 and cid=${item.id}").find(E3FunSql::class.java).forEach {
                        listContent.addSql(it)
                    }
                }
            }
        }
    }

    /**
     * isCustom is both the expanded flag and the view type. Type 0 uses the first layout passed to
     * ItemAdapter and type 1 the second.
     */
    class FunItem: adapter.MultiItemEntity{
        var isCustom = false
        var id = 0L
        var params = ArrayList<ParamDef>()
        var name = ""
        var info = ""
        var returnValue = OItem()

        override fun getItemType(): Int = if (isCustom) 1 else 0
    }


    inner class EListView(context: Context): androidx.recyclerview.widget.RecyclerView(context){
        /**
         * The adapter is built on this same ArrayList, so rows change only when a mutation here is
         * followed by re().
         */
        val list = ArrayList<FunItem>()
        val adapater = ItemAdapter(list,R.layout.fv_e3help_item_a,R.layout.fv_e3help_item_b)

        init {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            // RecyclerView's own adapter is still unset here; adapater is bound below
            super.setAdapter(adapter)
            // btnGet hands the function name to getCodeListener. btnHide flips the expanded state
            // and refreshes only that row, which switches its view type.
            adapater.setOnItemChildClickListener { _, view, position ->
                val item1 = list[position]
                when (view.id) {
                    R.id.btnGet -> getCodeListener?.invoke(item1.name)
                    R.id.btnHide -> {
                        item1.isCustom = !item1.isCustom
                        re(position)
                    }
                }
            }

            // A tap anywhere on the row toggles it the same way as btnHide.
            adapater.setOnItemClickListener { _, _, position ->
                val item1 = list[position]
                item1.isCustom = !item1.isCustom
                re(position)
            }
            setAdapter(adapater)
        }

        /**
         * Stops ancestors from intercepting every gesture that reaches this list, so they do not
         * take over its scrolling.
         */
        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            parent?.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }

        fun clear(){
            list.clear()
            re()
        }
        /**
         * Turns a database row into an item. Each OItem in the pars JSON becomes a ParamDef named
         * with the localized prefix plus its 1-based index; for example, two entries give suffixes
         * 1 and 2.
         */
        fun addSql(e: E3FunSql){
            val item = FunItem()
            item.id = e.id
            item.name = e.name
            item.info = e.info
            try {
                val type: Type = GsonUtils.getListType(OItem::class.java)
                val pars: List<OItem> = GsonUtils.getGson().fromJson(e.pars, type)
                pars.forEachIndexed { index, it ->
                    item.params.add(ParamDef(App.getStringRes(R.string.参数)+(index+1),it.a,it.v))
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            try {
                // If rt fails to parse, the default OItem is kept.
                item.returnValue = GsonUtils.getGson().fromJson(e.rt, OItem::class.java)
            }catch (e:Exception){
            }
            list.add(item)
            re()
        }

        /**
         * The full refresh is posted through App.runOnUi rather than called directly.
         */
        fun re(){
            App.runOnUi {
                adapater.notifyDataSetChanged()
            }
        }

        /**
         * Indices outside the list are ignored, so a stale click position refreshes nothing.
         */
        fun re(index: Int){
            if(index >= 0) {
                if(index < list.size) {
                    App.runOnUi {
                        adapater.notifyItemChanged(index)
                    }
                }
            }
        }
    }
    inner class ItemAdapter(items: List<FunItem> ,vararg layoutIds:Int): adapter.MultiTypeListAdapter<FunItem, adapter.BaseViewHolder>(items){
        var showGet = true
        init {
            // Each layout's position in layoutIds becomes its item type: index 0 for collapsed and
            // 1 for expanded.
            layoutIds.forEachIndexed { index, it ->
                addItemType(index, it)
            }
        }

        override fun convert(helper: adapter.BaseViewHolder?, item1: FunItem?) {
            item1?:return
            helper?.apply {
                addOnClickListener(R.id.btnHide)
                var info = ""
                // A non-empty return type shows both a and v. Otherwise non-user items (id other
                // than -2) get a fixed no-return phrase, and user functions get nothing. The info
                // text is appended after either case.
                if(item1.returnValue.a != ""){
                    info="返回<font color='#353535'>${item1.returnValue.a}</font> ${item1.returnValue.v}"
                }else if(item1.id != -2L){
                    info="无返回值"
                }
                if(item1.info.isNotEmpty()){
                    info+=item1.info
                }
                if(item1.isCustom){
                    // Debug, copy and get buttons are wired only for expanded rows, which use the
                    // second layout.
                    addOnClickListener(R.id.btnDebug,R.id.btnCopy,R.id.btnGet)
                    var txt = ""
                    val info2=StringBuilder()
                    // The expanded signature lists parameter names. The message lists one line per
                    // parameter, with its type and notes, followed by the return and info text.
                    item1.params.forEach {
                        txt += it.paramName +","
                        info2.append("${it.paramName}：<font color='#353535'>${it.paramType.toStr(0)}</font> ")
                        info2.append( it.notes )
                        info2.append("<br>")
                    }
                    // Drops the trailing comma, so names x and y give "x,y," and then "x,y".
                    if(txt.isNotEmpty()) txt = txt.substring(0,txt.length-1)
                    setText(R.id.name,Html.fromHtml(item1.name+"($txt)"))
                    setText(R.id.msg,Html.fromHtml(info2.toString()+info))
                    // When showGet is false, btnGet is hidden.
                    setGone(R.id.btnGet,!showGet)
                }else {
                    var txt = ""
                    // The collapsed signature shows types rather than names. For example, two
                    // parameters give "name(T1,T2)", and no parameters give "name()".
                    if (item1.params.size == 0) {
                        txt = "${item1.name}()"
                    } else {
                        item1.params.forEach {
                            txt += it.paramType.toStr(0) + ","
                        }
                        if (txt.length > 1) txt = txt.substring(0, txt.length - 1)
                        txt = "${item1.name}($txt)"
                    }
                    setText(R.id.name, Html.fromHtml(txt))
                    setText(R.id.msg, Html.fromHtml(info))
                }
            }
        }
    }
}
