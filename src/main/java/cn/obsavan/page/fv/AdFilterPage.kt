/*
 * Builds the ad-filter settings page: three fixed rows (the ad-block switch, the tip switch and a
 * type-8 header) followed by one row per rule. Row clicks go to ListItemListener with kind 2,
 * switch changes go to ListSwitchCallback, and the header button opens a menu through
 * ViewClickDispatcher. Rule rows are added by HostRefreshSubscriber at start-up and by
 * InitRulesTask on each loadRules call. Both rely on every row from index 3 onward being a rule.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickDispatcher
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class AdFilterPage(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0)
    :ExtendHeadView(context, null){
    companion object{
        const val DEFAULT_INDEX: Int = 0

        /**
         * Shows the two-entry source menu at the tapped view's screen position; SourceMenuTrigger
         * receives the same coordinates and the page.
         */
        @JvmStatic
        fun showRuleMenu(page:AdFilterPage,view: View){
            val x = ViewUtils.getScreenX(view)
            val y = ViewUtils.getScreenY(view)
            DiaUtils.showRadioStrings(x,y,
                SourceMenuTrigger(x,y,page),
                App.getStringRes(R.string.导入规则文件),
                App.getStringRes(R.string.使用帮助)
            )
        }
    }
    val listView = EdListView(context)

    init {

        listView.nAdapter?.onItemClickListener = ListItemListener(this, 2)
        listView.nAdapter?.onCheckedCallback = ListSwitchCallback(this)

        setName(App.getStringRes(R.string.广告过滤))
        setView(listView)
        setBtnFrameVisible(true)
        val btn = btn1 as ImageView
        btn.visibility=VISIBLE
        btn.setImageResource(R.mipmap.more2)
        btn.setOnClickListener(ViewClickDispatcher(this, 8))

        // Row order matters, because ListItemListener treats index 2 and below as fixed rows and
        // reads rule ids only from later rows.
        listView.addItem(EdListItem(App.getStringRes(R.string.启用广告过滤), AppConfigUtils.adBlockEnabled))
        listView.addItem(EdListItem(App.getStringRes(R.string.过滤提示), AppConfigUtils.enLanJieTiShi))
        listView.addItem(EdListItem(8, App.getStringRes(R.string.过滤规则)))

        App.runOnSingleThread(HostRefreshSubscriber(this))
    }

    fun loadRules() {
        // The first three rows are fixed settings, the rest are rules; the list changes on the main thread, which binds it
        App.runOnUi { while (listView.getCount() > 3) {
            listView.removeItem(3)
        } }
        // InitRulesTask replaces whatever rule rows are left on the main thread, so the fixed rows stay in place.
        App.runOnFixedThread(InitRulesTask(this))
    }

    /**
     * Reloads the rule rows instead of releasing anything.
     */
    override fun onDestroy() {
        loadRules()
    }

    /**
     * Rule rows are type 10 and keep the database id as text in sign, which ListItemListener
     * parses back; when stop is false, both name and value are wrapped in <del> markup.
     */
    fun createItem(id:Long,name:String,msg:String,stop:Boolean): EdListItem {
        val item = EdListItem()
        item.type = 10
        item.sign = id.toString()
        item.name = name
        item.value = msg
        if(!stop){
            item.name = "<del>" + item.name + "</del>"
            item.value = "<del>" + item.value + "</del>"
        }
        return item
    }

}
