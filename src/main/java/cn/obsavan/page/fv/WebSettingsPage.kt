/*
 * Builds the web settings page as an EdListView inside an ExtendHeadView. Row clicks go through
 * KrConstantListener with action 4 and end in handleSettingClick. That method matches the tapped
 * row's name against string resources and opens a radio menu, a UA dialog, a text-size dialog, a
 * child page or a notice. It passes the row, list and position to picker callbacks that write the
 * result back. Switches go to SwitchListener, and SettingsListPopulator fills the rows.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.extend.filechooser.KrConstantListener
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter
import org.litepal.LitePal

class WebSettingsPage(context: Context, attributeSet: AttributeSet? = null, defStyleAttrInt:Int = 0)
    : ExtendHeadView(context, null) {
    /**
     * These are the web core radio choices, shown in this order.
     */
    val webCores = listOf("System","X5WEB")
    init {
        val listView = EdListView(context)

        listView.nAdapter?.onItemClickListener = KrConstantListener(listView,this,4)
        listView.nAdapter?.onCheckedCallback = SwitchListener(listView)

        setName("网页设置(修改后刷新页面生效)")
        setView(listView)

        // Filling the rows is handed to SettingsListPopulator through App.runOnFixedThread instead
        // of being done in init.
        App.runOnFixedThread(SettingsListPopulator(listView,this))


    }

    companion object{
        fun handleSettingClick(listView:EdListView,page:WebSettingsPage,adapter: ListAdapter?,view: View,position:Int){
            val type = listView.list[position].type
            // Rows of types 8, 13 and 19 ignore taps.
            if(type == 8||type==13||type==19) return
            // Popups are anchored at the last touch-down X and the row's screen Y.
            val x = listView.downX
            val y = ViewUtils.getScreenY(view).toFloat()
            val item = listView.list[position] ?: return
            val n = listView.list[position].name
            val ac = App
            when (n) {
                ac.getStringRes(R.string.网页内核) -> {
                    DiaUtils.showRadioStrings(x,y,WebCorePicker(item,page,listView),*page.webCores.toTypedArray())
                }
                ac.getStringRes(R.string.标识UA) -> {
                    Widget.showUaSetupDialog(x, y, callback = WebviewUaPicker(item,page,listView,position))
                }
                ac.getStringRes(R.string.标识UA电脑版) -> {
                    Widget.showUaSetupDialog(x, y, callback = PcUaPicker(item,page,listView,position))
                }
                ac.getStringRes(R.string.网站设置管理) -> {
                    page.newChildPage("set-website-all")
                }
                ac.getStringRes(R.string.字体) -> {
                    ac.echo("技术还不够暂时还不能换，嘿嘿嘿")
                }
                ac.getStringRes(R.string.字体大小) -> {
                    val o = TextSizePicker(item,listView,position)
                    val linear = View.inflate(page.context,R.layout.fv_set_web_textsize_dialog,null)
                    val td = linear.findViewById<TextView>(R.id.td)
                    val seekBar = linear.findViewById<SeekBar>(R.id.seek)
                    td.text = AppConfigUtils.webTextSize.toString()
                    // Maps the size onto the seek bar using integer division: 100 gives 100/10-5 =
                    // 5, and 105 also gives 5.
                    seekBar.progress = AppConfigUtils.webTextSize /10-5
                    Widget.showUDialog(linear,x,y,ViewUtils.dpToPx(280), ViewUtils.dpToPx(220), TextSizeDialog(seekBar,linear,td,o))
                }
                ac.getStringRes(R.string.设为默认浏览器) -> {
                    DiaUtils.showTextOk(
                        "在 【浏览器】 选项里，选择 " + ac.getStringRes(R.string.app_name) + " 即可",
                        DefaultBrowserTrigger
                    )
                }
                ac.getStringRes(R.string.X5内核调试) -> {
                    // Calls the page's open listener, if one is set, before opening the X5 debug
                    // tab.
                    page.onOpenPageListener?.invoke()
                    ac.withBrowserTab(DebugTbsOpener)
                }
            }
        }
    }
    
    /**
     * Returns the name of the first UaSql row whose value equals the given string, or the default
     * string resource if no row matches.
     */
    fun lookupUaName(value: String): String {
        val name = LitePal.where("value=?", value).findFirst(UaSql::class.java)?.name

        return name ?: App.getStringRes(R.string.默认)
    }

}
