/*
 * Lists stored web scripts from LitePal, one row per WebScriptSql record, with a switch bound to
 * FvScriptEnableToggle and a plus button handled by ButtonClickHandler. Row taps go through
 * SwitchListener to onItemClick, which opens an execute, share, edit and delete menu handled by
 * FvScriptItemMenu. loadScripts rebuilds the whole list and runs at start-up and from onDestroy.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.wellalix.frame.vue.videoplayer.SwitchListener
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import org.litepal.LitePal

class WebScriptPage(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0):
    ExtendHeadView(context, null){
    companion object{
        const val DEFAULT_INDEX: Int = 0

        @JvmStatic
        fun onItemClick(page: WebScriptPage, adapter: ListAdapter?, view: View, i: Int){
            // A missing row ends the tap with no menu.
            val item = page.listView.getItem(i) ?: return
            DiaUtils.showRadioResList(page.listView.downX, ViewUtils.getScreenY(view),
                FvScriptItemMenu(item, page, i),
                R.string.执行, R.string.分享, R.string.编辑, R.string.删除)
        }
    }
    override fun onDestroy() {
        loadScripts()
    }

    val listView: ListView = ListView(context, null)
    /**
     * Set while loadScripts is rebuilding, so a nested call returns at once instead of clearing
     * the list midway.
     */
    var reloading=false
    init {
        setName(App.getStringRes(R.string.网页脚本))
        setBtnFrameVisible(true)

        val btn = btn1 as ImageView
        btn.visibility=VISIBLE
        btn.setImageResource(R.mipmap.jia)
        btn.setOnClickListener(ButtonClickHandler(this, 3))

        listView.setupAdapter(R.layout.fv_webscript_item)
        listView.nAdapter?.onItemClickListener = SwitchListener(this, 7)
        listView.nAdapter?.checkedListener = FvScriptEnableToggle(this)
        setView(listView)
        loadScripts()
    }


    fun loadScripts(){
        if(reloading) return
        reloading=true
        listView.clear()

        for (sql in LitePal.findAll(WebScriptSql::class.java)) {
            val item = ListItem(sql.name)
            // The row id takes the record id narrowed to Int.
            item.id = sql.id.toInt()
            item.msg = "[" + sql.runat + "]"
            val match = sql.match
            // The summary starts as "[runat]", but an empty match or one that trims to "*"
            // replaces it with "所有地址适用". For example, five match lines give "[runat]<br> l1<br>
            // l2<br> l3<br> l4<br> ......", while three lines are joined by "<br>" after a single
            // leading "<br>".
            item.msg = if (match.isNotEmpty() && match.trim() != "*") {
                val lines = match.split("\n")
                if (lines.size > 4) {
                    // Long match lists are cut after the first four lines
                    for (i in 0 until 4) {
                        item.msg = item.msg + "<br> " + lines[i]
                    }
                    item.msg + "<br> ......"
                } else {
                    item.msg + "<br>" + match.replace("\n", "<br>")
                }
            } else {
                "所有地址适用"
            }
            // The switch is on only when enable equals 1.
            item.isSelected = sql.enable == 1
            listView.add(item)
        }
        reloading=false
    }

}
