/*
 * Bottom sheet listing video links passed in its arguments as a serialized ListItem list under
 * listObj, with an optional name used for labels. A ListView row layout registers five child
 * buttons as clickable. A single child-click handler maps each button to copying, Widget.touping,
 * an external app, WebUtils.download, FloatPlayerUtils or a VideoPage. Every chosen action
 * dismisses the sheet.
 */
package cn.obsavan.page.web.widget

import android.content.Intent
import android.net.Uri
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.ivue.BottomDialogFragment
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

class WpShiPingLieBiaoChuangKou:BottomDialogFragment(){

    init {
        // Setup lives in pendingAction rather than running in init because requireArguments()
        // throws while no arguments are attached. The referer and listObj keys must be present, or
        // the !! and the cast fail.
        pendingAction = {
            val sign:String = requireArguments().getString("sign")!!
            val referer:String = requireArguments().getString("referer")!!
            val list:ArrayList<ListItem> = requireArguments().getSerializable("listObj") as ArrayList<ListItem>
            val name:String = requireArguments().getString("name") ?: ""
            var cname = name

            // 只取书名号《》中的名称
            if(cname.contains("《")){
                // Keeps the text between the first 《 and the next 》, e.g. "Show 《Foo》 EP" gives
                // "Foo"; if that lookup yields null, the full name stays.
                cname = StringUtils.substringBeforeFirst(StringUtils.substringAfterFirst(name,"《") ?: "","》") ?: name
            }

            val view = ListView(ctx, null)
            view?.setBackgroundColor(App.getColor(R.color.back2))
            view.setupAdapter(R.layout.fv_webpage_item_videoscreen)
            view.nAdapter?.clickIds = intArrayOf(
                R.id.btnMore, R.id.btnPlay,
                R.id.btnDownload, R.id.btnFloat,
                R.id.btnDlna)
            view.nAdapter?.setOnItemChildClickListener lambda@ {  _, v, p ->
                val item = view.getItem(p)?.url ?: return@lambda
                // Rows with a null url are ignored. The label joins title, row name and position,
                // e.g. Foo, EP1 and 2 give Foo-EP1-2, so rows with equal names still differ.
                val gname = "$cname-${view.getItemName(p)}-$p"
                when(v.id){
                    R.id.btnMore -> {
                        // Choices index the four strings below: 0 copies the URL, 1 passes it to
                        // Widget.touping, and 2 and 3 both open it through a VIEW intent.
                        DiaUtils.showRadioStrings(v.x,v.y,{
                            dismiss()
                            when(it){
                                0 -> {
                                    DimenUtils.copyText(ctx, item)
                                }
                                1 -> {
                                    Widget.touping(App.getStringRes(R.string.网页视频),item)
                                }
                                2,3 -> {
                                    try {
                                        val context = ctx
                                        // Links shorter than five characters are skipped with no
                                        // message.
                                        if (item.length >= 5) {
                                            val intent = Intent()
                                            intent.action = "android.intent.action.VIEW"
                                            intent.data = Uri.parse(item)
                                            context.startActivity(intent)
                                        }
                                    }catch (e:Exception) {
                                        // startActivity throws when no activity handles the
                                        // intent; that case is reported through App.echo.
                                        App.echo(App.getStringRes(R.string.没有应用能打开))
                                    }
                                }
                            }
                        },
                            *arrayOf(
                                App.getStringRes(R.string.复制地址),
                                App.getStringRes(R.string.电视投屏),
                                App.getStringRes(R.string.第三方下载),
                                App.getStringRes(R.string.第三方播放)
                            ))
                    }
                    R.id.btnDlna -> {
                        dismiss()
                        Widget.touping(gname,item)
                    }
                    R.id.btnDownload -> {
                        dismiss()
                        WebUtils.download(gname,item)
                    }
                    R.id.btnFloat -> {
                        dismiss()
                        // The page referer reaches the float player as a referer header.
                        val header = hashMapOf<String,String>()
                        header["referer"] = referer
                        FloatPlayerUtils.start(gname,item,header)
                    }
                    R.id.btnPlay -> {
                        dismiss()
                        val header = hashMapOf<String,String>()
                        header["referer"] = referer
                        App.runOnUi {
                            Mg.showPage(VideoPage.create(gname,item))
                        }
                    }
                }
            }
            view.set(list)
            setContent(view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
