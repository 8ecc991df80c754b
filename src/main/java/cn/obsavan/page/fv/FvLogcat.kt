/*
 * Shows the network resources captured for a browser page as a filterable list and offers actions
 * on each row. onItemsChanged reads the incoming options, records a temporary sign in tempPath and
 * the starting category, then calls loadFilteredList. That method resolves the sign to JSON,
 * parses it into WebResItem records, classifies each one and keeps those matching the active tag
 * and search text. Typing in the search box or tapping a tag reruns loadFilteredList with the
 * shared searchKey and defDisplayPage state. Tapping a row opens showItemMenu, whose actions play,
 * download, open or copy the row's address, or add and remove blocking rules for it.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.dp
import cn.obsavan.toolutils.getScreenX
import cn.obsavan.toolutils.getScreenY
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBeforeFirst
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import adapter.ListAdapter

/**
 * listView and tagListView are assigned in init, which runs before any handler can call
 * loadFilteredList, so the lateinit fields are set by the time they are read.
 */
class FvLogcat(context: Context):LocalVueFrame(context,null){

    lateinit var listView: ListView
    lateinit var tagListView: TagListView
    /**
     * Current search-box text; while it is empty, no row is dropped for its address.
     */
    var searchKey = ""

    /**
     * Category codes: 0 all, 1 media, 2 images, 3 scripts, 4 other, 5 rows that matched a blocking
     * rule. These equal the tag indexes, and codes 1 to 4 equal ResourceItem.type.
     */
    var defDisplayPage:Int=0   // 过滤方式

    // 获取缓存路径
    var tempPath:String=""

    companion object{

        /**
         * Builds and shows the popup action menu for the row at index, and returns quietly if no
         * item exists there.
         */
        fun showItemMenu(vue:FvLogcat,c:Context,adp:ListAdapter,v:View,index:Int){
            val ritem=vue.listView.getItem(index) ?: return
            val item=ritem as ResourceItem
            // Counts menu entries for the popup height: 5 or 2 page-specific actions plus 4 shared
            // ones. The media page therefore gives 9 × 45dp + 3.
            var size=0
            val menu= EdListView(c)

            menu.setBackgroundResource(R.drawable.bg_r6)

            // Media rows (page 1) get playback and cast actions; every other page gets only open
            // and download.
            if(vue.defDisplayPage == 1){
                menu.addItem(EdListItem().run {
                    img="img:bofang"
                    name="播放"
                    type=16
                    this
                })
                menu.addItem(EdListItem().run {
                    img="img:touping"
                    name="投屏"
                    type=16
                    this
                })
                menu.addItem(EdListItem().run {
                    img="img:xiazai"
                    name="下载"
                    type=16
                    this
                })
                menu.addItem(EdListItem().run {
                    img="img:xuanfushiping"
                    name="小窗播放"
                    type=16
                    this
                })
                menu.addItem(EdListItem().run {
                    img="img:liulanqi"
                    name="网页打开"
                    type=16
                    this
                })
                size=5
            } else {
                menu.addItem(EdListItem().run {
                    img="img:qm"
                    name="打开"
                    type=16
                    this
                })
                menu.addItem(EdListItem().run {
                    img="img:xiazai"
                    name="下载"
                    type=16
                    this
                })
                size=2
            }

            menu.addItem(EdListItem(15, ""))
            menu.addItem(EdListItem().run {
                img="img:yueduqi"
                name="查看地址"
                type=16
                this
            })
            menu.addItem(EdListItem().run {
                img="img:fuzhi"
                name="复制地址"
                type=16
                this
            })

            menu.addItem(EdListItem(15, ""))

            menu.addItem(EdListItem().run {
                img="img:android"
                name="使用其它App打开"
                type=16
                this
            })

            menu.addItem(EdListItem().run {
                img="img:lanjieguanggao"
                // The label depends on whether the row already matched a rule, and the click
                // handler below branches on this exact text.
                name=if(item.adRule == null) "拦截该文件" else "禁止拦截该文件"
                type=16
                this
            })
            size+=4

            App.runWithActivity { ctx ->
                val dia= UDialog(ctx)
                dia.showAtPosition(
                        menu, 190.dp, (size * 45).dp + 3,
                        vue.listView.downX, v.getScreenY()
                    )

                val url = item.url
                //获取文件名称
                val fUrl=if(url.contains("?")) url.substringBeforeFirst("?")!! else url
                val fName=fUrl.substringAfterLast("/")?:item.name

                // Actions are matched by their displayed name, so a label changed above must be
                // changed in the matching branch here as well.
                menu.nAdapter?.setOnItemClickListener {adapter,v,i->
                    when(menu.list[i].name){
                        "查看地址"->{
                            DiaUtils.showText(item.url)
                        }
                        "复制地址"->{
                            DimenUtils.copyText(c,item.url)
                        }
                        "下载"->{
                            var page=item.url
                            // The saved file name drops the query, but the download itself still
                            // uses the full address.
                            if(page.contains("?")) page=page.substringBeforeFirst("?")!!
                            val name=page.substringAfterLast("/")
                            WebUtils.download(name,item.url)
                        }
                        "打开"->{
                            vue.openUrl(item.url)
                        }
                        "播放"->{
                            Mg.showPage(VideoPage.create(fName,url))
                        }
                        "投屏"->{
                            App.runWithActivity { Widget.touping(fName,url) }
                        }
                        "小窗播放"->{
                            FloatPlayerUtils.start(fName,url)
                        }
                        "网页打开"->{
                            vue.openUrl(item.url)
                        }
                        "打开地址"->{
                            vue.openUrl(item.url ?: "")
                        }
                        "拦截该文件"->{
                            // Asks for a blocking rule, prefilled with the row's address so it can
                            // be edited first.
                            DiaUtils.showInputText(App.getStringRes(R.string.添加规则),"rule",item.url ?: "") { td0 ->
                                if(td0.isEmpty() || td0.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").isEmpty()){
                                    return@showInputText
                                }
                                AdManager.setCustomRule(td0)
                                // Only a rule equal to the address strikes the row through and
                                // redraws it. An edited rule is still saved, but the row stays
                                // unchanged.
                                if(td0==item.url){
                                    App.echo(App.getStringRes(R.string.完成))
                                    item.setName("<del>${item.name}</del>")
                                    vue.listView.re(index)
                                }
                            }
                        }
                        "禁止拦截该文件"->{
                            // Choice 0 shows the matched rule; choice 1 whitelists the address
                            // instead.
                            DiaUtils.showRadioStrings(v.getScreenX(),vue.listView.downY,{
                                when(it){
                                    0->{
                                        // Shows the rule text with two buttons; index 1 is the
                                        // delete button.
                                        DiaUtils.showTextWithButtons(item.adRule!!.a,"确定","删除"){
                                            when(it){
                                                1->{
                                                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)){
                                                        // Index 0 of the confirmation is the confirm answer.
                                                        if(it==0){
                                                            AdManager.removeRule(item.adRule!!)
                                                            App.echo("规则已被删除")
                                                            // Clearing the field makes the next menu for this
                                                            // row offer blocking again.
                                                            item.adRule=null
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    1->{
                                        // The @@ prefix turns the address into a whitelist entry
                                        // rather than a block.
                                        AdManager.setCustomRule("@@"+item.url)
                                        App.echo("添加白名单成功")
                                    }
                                }
                            },"查看过滤规则","添加到过滤白名单")
                        }
                        "使用其它App打开"->{
                            // Choice 0 hands the address to a video player; choice 1 fires a
                            // generic view intent.
                            DiaUtils.showRadioStrings(vue.listView.downX,v.getScreenY(),{
                                when(it){
                                    0->{
                                        WebUtils.openVideo(c,null,item.url,"没有可调用的App")
                                    }
                                    1->{
                                        try {
                                            val intent = Intent(Intent.ACTION_VIEW)
                                            intent.data = Uri.parse(item.url)
                                            c.startActivity(intent)
                                        } catch (e: Exception) {
                                            App.echo("没有可调用的App")
                                        }
                                    }
                                }
                            },"视频","其它")
                        }
                    }
                    // Runs after every click, so the menu closes even when a branch opens another
                    // dialog.
                    dia.dismissDialog()
                }
            }

        }


    }

    init {
        // The layout must be inflated first, because every findViewById below looks up views
        // inside it.
        View.inflate(context,R.layout.fv_jiazairizi,this)

        findViewById<EditText>(R.id.editRetrieval).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each keystroke rebuilds the list with the current category.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchKey = s.toString()
                loadFilteredList(defDisplayPage)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        tagListView=findViewById(R.id.tagListView)

        tagListView.loadStyle(R.layout.o_tag_bold)
        tagListView.bk_dw_selected_resId = R.drawable.bg_tag_select
        tagListView.bk_dw_notselected_resId = R.drawable.bg_tag
        tagListView.nColorNotSelected= App.getColor(R.color.name)
        tagListView.nColorSelected= App.getColor(R.color.select)
        // The tag order defines the category codes: all, media, images, scripts, other, filtered.
        val tags=arrayOf(
            App.getStringRes(R.string.所有),
            App.getStringRes(R.string.媒体),
            App.getStringRes(R.string.图片),
            App.getStringRes(R.string.脚本),
            App.getStringRes(R.string.其它),
            App.getStringRes(R.string.被过滤)
        )
        tags.forEach {
            tagListView.addItem(ListItem(it))
        }

        // The tapped tag index is passed straight through as the category code.
        tagListView.setOnItemClickListener { view, index, item ->
            loadFilteredList(index)
        }

        listView=findViewById(R.id.listView)

        listView.setupAdapter(R.layout.o_it_mini)

        listView.nAdapter!!.setOnItemClickListener { adapter, view, index ->
            showItemMenu(this,context,adapter,view,index)
        }

        // HTML rendering is needed because loadFilteredList builds row names with font and del
        // tags.
        listView.nAdapter!!.htmlEnabled=true

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER)

        tempPath=""

    }


    @SuppressLint("SetTextI18n")
    fun loadFilteredList(type:Int){
        defDisplayPage=type
        listView.clearItems()

        App.runOnUi {

            tagListView.setSelected(type)

        }

        try {
            // tempPath is resolved to the JSON resource list, which Gson parses through
            // ResourceListType.
            val json = Mg.resolveSign(tempPath)
            val list:List<WebResItem>? = Gson().fromJson(json,ResourceListType().type)
            // A null parse result leaves the list cleared.
            if(list==null){
                return
            }
            list.forEach {
                val item= ResourceItem()

                val fileType= it.fileType
                // Classification by MIME prefix, e.g. video/mp4 gives 1, image/png gives 2 with
                // the image address as its thumbnail, application/javascript gives 3 and text/css
                // gives 4.
                if(it.fileType.startsWith("video") || it.fileType.startsWith("audio")){
                    item.type=1
                    item.setImage("img:shiping")
                } else if(it.fileType.startsWith("image")){
                    item.setImage(it.url)
                    item.type=2
                }  else {
                    item.type=4
                    item.setImage(
                        if(it.fileType.startsWith("application")){
                            item.type=3
                            "img:wenjian_jiaoben"
                        } else
                            "img:browser"
                    )
                }
                // A non-null rule means this resource matched a blocking rule.
                item.adRule=it.adReg
                // Rows whose address lacks the typed search text are left out.
                if (searchKey.isNotEmpty() && !it.url.contains(searchKey)) return@forEach
                // Page 5 keeps only rows with a rule, pages 1 to 4 need an equal type, and page 0
                // keeps everything. A script row with a rule thus appears on pages 0, 3 and 5.
                if(type==5) {
                    if (item.adRule == null) {
                        return@forEach
                    }
                } else if(type>=1){
                    if (item.type != type) {
                        return@forEach
                    }
                }


                // A non-blank MIME type becomes a green label placed before the address.
                if(fileType?.isNotEmpty() != true || fileType!!.replace("\\s".toRegex(),"").replace(" ".toRegex(),"").isEmpty())
                    item.setName("")
                else
                    item.setName("<font color=\"#008500\">${it.fileType}  </font> ")

                item.setName(item.name + it.url)

                // Stored under "url" so that ResourceItem.url can read it back.
                item.putValue("url",it.url)
                // Outside the filtered page, rows with a rule are struck through.
                if(type != 5 && item.adRule != null) {
                    item.setName("<del>${item.name}</del>")
                }

                listView.addItem(item)

            }
        }catch (e:Exception){
            // A failure partway through keeps the rows already added.
            e.printStackTrace()
        }


    }

    /**
     * Null or empty input leaves tempPath and the list as they are.
     */
    override fun onItemsChanged(list: List<OItem>?) {
        if(list.isNullOrEmpty()) {
            return
        }

        list.forEach {
            // The page, empty and lp keys all fetch page content under the logcat sign and store a
            // new temp sign made from it; tmp supplies the sign directly.
            when(it.a){
                "page"-> {
                    App.withBrowserTab { fp ->
                        fp.getCurrentWp()?.getPageContentBySign(it.v,"logcat"){ str ->
                            tempPath= Mg.newTmpSign(str)
                        }
                    }
                }
                ""->{
                    App.withBrowserTab { fp ->
                        fp.getCurrentWp()?.getPageContentBySign(it.v,"logcat"){ str ->
                            tempPath= Mg.newTmpSign(str)
                        }
                    }
                }
                "type"->{
                    // A value that is not a number falls back to 0, showing all rows.
                    defDisplayPage=it.v.toIntOrNull() ?: 0
                }
                "lp"->{
                    App.withBrowserTab { fp ->
                        fp.getCurrentWp()?.getPageContentBySign(it.v,"logcat"){ str ->
                            tempPath= Mg.newTmpSign(str)
                        }
                    }
                }
                "tmp"->{
                    tempPath=it.v
                }
            }
        }


        // Reloads with whatever tempPath and category hold at this point.
        loadFilteredList(defDisplayPage)

    }

    /**
     * List row whose url and image live in ListItem2's value map; type and adRule are plain fields
     * filled by loadFilteredList.
     */
    class ResourceItem: ListItem2(){

        var type:Int=0  // 1=媒体 2=图片 3=脚本 4=其它
        var adRule: AdReg?=null

        /**
         * Returns an empty string when no string value is stored under "url".
         */
        val url:String
            get() {
                val o= getValue("url")
                return if(o is String) o else ""
            }

        /**
         * The thumbnail is stored under "img", either an image address or an img: resource name.
         */
        fun setImage(value:String){
            putValue("img",value)
        }

    }

}
