/*
 * Bottom sheet listing blocking records. pendingAction builds the list, then a posted block turns
 * resItems into rows showing the rule's source and text, with the blocked URL struck through.
 * Tapping a row asks for confirmation, then removes its AdReg from AdManager, flags every row with
 * the same name and strikes the tapped name out.
 */
package cn.obsavan.page.idia

import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import app.sheet.BottomSheetPage
import org.litepal.LitePal

class DvAdBlockRecord : BottomSheetPage(){
    lateinit var listView: ListView
    /**
     * Read only once, in the posted fill, so it must be set before that runs; later changes are
     * not shown.
     */
    var resItems: List<WebResItem> = mutableListOf()

    init{
        pendingAction = {
            listView = ListView(requireContext(), null)
            listView.setupAdapter(R.layout.widget_lanjiejilu_item)

            listView.nAdapter?.setOnItemClickListener m@{adapter, view, position ->

                val dt=listView.getItem(position) ?: return@m
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除) + " " + App.getStringRes(R.string.规则)) {
                    // Only result 0 removes the rule; any other value leaves the rule and the list
                    // unchanged.
                    if (it == 0) {
                        AdManager.removeRule(dt.obj as AdReg)
                        dt.b=true
                        // Rows with the same name, i.e. the same source and rule text, are flagged
                        // too. The tapped name gets its <del> wrap only after the loop, so it
                        // still matches during it.
                        for (i in listView.list)
                        {
                            if (i.name==dt.name)
                            {
                                i.b=true
                                i.name = dt.name
                            }
                        }
                        dt.name = "<del>${dt.name}</del>"
                        listView.re()
                    }
                }
            }

            setContent(listView)
            setName(App.getStringRes(R.string.拦截记录))

            App.post {
                for (i in resItems){
                    val ig= ListItem()
                    // Items without adReg are skipped, as are rules whose f finds no AdSql row.
                    val adReg = i.adReg ?: continue
                    ig.obj =adReg

                    // f 0 marks a custom rule; otherwise f is the id of the AdSql row whose name
                    // is shown.
                    ig.name=if (adReg.f==0){
                        "<font color=\"#008500\">自定义规则</font>  "
                    }
                    else{
                        val t = LitePal.find(AdSql::class.java,adReg.f.toLong()) ?: continue
                                "<font color=\"#008500\">${t.name}</font>  "
                    }
                    ig.name = ig.name + " " + adReg.a
                    // An empty url is shown as page-element blocking instead of a struck-through
                    // address.
                    ig.msg=if (i.url != "") "<del>${i.url}</del>" else "页面元素屏蔽"
                    listView.add(ig)
                }
                listView.re()
            }
        }
    }
}
