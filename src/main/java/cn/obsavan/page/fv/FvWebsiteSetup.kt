/*
 * Shows and edits per-host site settings. lv holds ten rows in a fixed order. onItemsChanged picks
 * a host from the incoming OItem list, loads or creates the WebsiteSql record for it, and copies
 * that record's fields into rows 0–8 by index. Row clicks go to itemClick, and checkbox changes go
 * to WebsiteFlagToggle, which receives this view. items keeps every OItem passed in so that
 * itemClick can build the page-info address from them.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.UrlHelper
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter
import org.litepal.LitePal
import java.net.URLEncoder

/**
 * 网站设置
 */
class FvWebsiteSetup constructor( context:Context, p1:AttributeSet? = null, p2:Int = 0)
    : ExtendHeadView(context,null)
{

    /**
     * Row order is relied on: onItemsChanged writes values by index 0 to 8, so adding or
     * reordering rows here means shifting those indexes too.
     */
    val lv = EdListView(context).apply {
        addItem(EdListItem(10,App.getStringRes(R.string.标识UA),"跟随软件设定"))
        addItem(EdListItem(14,App.getStringRes(R.string.强制电脑模式),"false"))
        addItem(EdListItem(14,App.getStringRes(R.string.强制隐私模式),"false"))
        addItem(EdListItem(14,App.getStringRes(R.string.强制无图模式),"false"))
        addItem(EdListItem(14,App.getStringRes(R.string.禁用全部脚本),"false"))
        addItem(EdListItem(14,App.getStringRes(R.string.禁用广告过滤),"false"))
        addItem(EdListItem(14,App.getStringRes(R.string.禁止注入脚本),"false"))
        addItem(EdListItem(14,App.getStringRes(R.string.禁止唤醒外部应用),"false"))
        addItem(EdListItem(14,App.getStringRes(R.string.禁用手势前进后退),"false"))
        addItem(EdListItem(5,App.getStringRes(R.string.查看页面信息)))

        // Clicks are routed by position to itemClick; the toggle rows are handled through
        // onCheckedCallback instead.
        nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { adapter, view, position -> itemClick(adapter, view, position) }
        nAdapter?.onCheckedCallback = WebsiteFlagToggle(this@FvWebsiteSetup)

    }

    /**
     * Every list passed to onItemsChanged is appended here; itemClick turns all of them into query
     * parameters.
     */
    private var items = ArrayList<OItem>()
    /**
     * Either loaded by host from the database or created with only host set; nothing in this file
     * saves it.
     */
    var sql: WebsiteSql?=null
    init {
        setName(App.getStringRes(R.string.网站设置))
    }

    override fun onItemsChanged(items: List<OItem>?) {
        // An empty list returns before anything is recorded or shown.
        if(items?.isEmpty() == true) return
        this.items.addAll(items!!)
        var host: String? = ""
        if(items.size == 1) host = items[0].v
        else {
            for (it in items){
                if(it.a == "url"){
                    host = it.v
                }else if(it.a.isEmpty() && it.v.isNotEmpty()){
                    host = it.v
                }
            }
        }
        // A value containing "/" is treated as a URL and reduced with UrlHelper.getHost. A value
        // with no "/" and no "." is rejected with a message, while "a.com" is kept as it is.
        if(host!!.contains("/")){
            host = UrlHelper.getHost(host)
        }else if(!host.contains(".")){
            App.echo("地址无效 $host")
            return
        }
        // The title and list are set only once a host has passed the checks above.
        setName(host)
        setView(lv)

        sql = LitePal.where("host=?",host).findFirst(WebsiteSql::class.java)
        if (sql == null){
            sql = WebsiteSql()
            sql!!.host=host!!
        }

        var ua = sql!!.ua
        // An empty stored UA is shown as the follow-the-app label.
        if(ua.isEmpty()) ua = "跟随软件设定"
        lv.setItemValue(0, ua)

        lv.setItemValue(1, sql!!.pcMode.toString())
        lv.setItemValue(2, sql!!.invisible.toString())
        lv.setItemValue(3, sql!!.noPic.toString())

        lv.setItemValue(4, sql!!.disableJavascript.toString())
        lv.setItemValue(5, sql!!.disableAdblock.toString())
        lv.setItemValue(6, sql!!.disableScriptExtend.toString())
        lv.setItemValue(7, sql!!.disableOpenThirdApp.toString())
        lv.setItemValue(8, sql!!.disAppTouch.toString())

    }

    /**
     * Dispatches on the row's name, not its position; only the UA row and the page-info row react
     * here.
     */
    fun itemClick(thiz: ListAdapter, view: View, position: Int){
        val it = lv.list[position] ?: return
        when(it.name){
            App.getStringRes(R.string.标识UA) ->{
                DiaUtils.showRadioStrings(lv.downX,ViewUtils.getScreenY(view).toFloat(),UaItemClickCallback(it,this,position,view),"跟随设定","标识库","手动编辑")
            }
            App.getStringRes(R.string.查看页面信息) ->{
                // Builds "m:pageinfo?" plus key=value& for each item, with an empty key written as
                // "url" and values UTF-8 URL-encoded. E.g. [("", "a.com")] gives
                // "m:pageinfo?url=a.com&"; the trailing '&' is kept.
                var url: String="m:pageinfo?"
                for (i in items){
                    if(i.a.isEmpty()) url+="url="
                    else url+="${i.a}="
                    var t = i.v
                    try {
                        t = URLEncoder.encode(t,"utf-8")
                    }catch (e:Exception){
                        // 编码失败则使用原文
                    }
                    url += t
                    url += '&'
                }
                openUrl(url)
            }
        }
    }
}
