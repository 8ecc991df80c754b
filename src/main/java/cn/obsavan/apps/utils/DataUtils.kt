/*
 * Manages bookmark, folder, history and home-page records stored through LitePal, and converts the
 * bookmark tree to and from browser-style bookmark HTML. Bookmarks form a tree in which each row's
 * catalog holds the id of its parent folder (type 15), and 0 stands for the root. The import and
 * export routines walk that tree recursively. The add and edit dialogs and the folder picker share
 * one pattern: a CatalogInputDialog calls back into selectBookmarkFolder to choose a parent, then
 * saves the Bookmark and adds or removes a matching HomeItemSql row. openByType is the shared
 * dispatcher that opens a stored entry by its type.
 */
package cn.obsavan.apps.utils

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EVPageDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.jusou.R
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.litepal.LitePal
import jsonutil.JsonUtils
object DataUtils {
    /**
     * Parses the whole HTML text and imports from its body into the root folder (catalog 0).
     */
    fun importBookmarksHtml(code: String) {
        val document = Jsoup.parse(code)
        val element = document.body()
        importBookmarks(element, 0)
    }

    /**
     * Walks the direct children of element in document order. catalog is the folder that links at
     * this level go into.
     */
    fun importBookmarks(element: Element, catalog: Int) {
        // Holds the folder id that the most recent h3 sibling created or found, so the dl that
        // follows it is imported into that folder. Until an h3 is seen it equals catalog.
        var catalog2 = catalog
        val child = element.children()
        for (it in child) {
            when (it.tagName()) {
                "h3" -> {
                    // 书签文件夹
                    if (it.attr("PERSONAL_TOOLBAR_FOLDER") == "true") continue
                    // Looks up a folder with the same name under the same parent before creating
                    // one, so importing the same file twice merges into the existing folders
                    // instead of duplicating them.
                    val book = LitePal.where(
                        "catalog=? and type=? and name=?",
                        catalog.toString(),
                        "15",
                        it.text()
                    ).findFirst(Bookmark::class.java) ?: Bookmark().apply {
                        this.catalog = catalog
                        this.name = it.text()
                        this.type = 15
                        save()
                    }

                    // Later dl siblings recurse with this id, which is how the usual h3-then-dl
                    // layout nests links under their folder.
                    catalog2 = book.id.toInt()
                }
                "dl" -> importBookmarks(it, catalog2)
                "dt" -> {
                    // An empty dt has nothing to import; continue moves on to the next sibling.
                    if (it.children().size <= 0) continue
                    val cc = it.children().first()

                    // Only the first child of a dt is inspected: an anchor is a link, and an h3
                    // marks a folder whose dl is found by recursing into the dt itself.
                    if (cc.tagName() == "a") {
                        val name = cc.text()
                        val url = cc.attr("href")
                        val img = cc.attr("icon")

                        // Skips a link when a row with the same parent, url and name already
                        // exists. Any of those three differing creates a new row.
                        if (LitePal.where("catalog=? and url=? and name=?", catalog.toString(), url, name).findFirst(Bookmark::class.java)==null) {
                            Bookmark().apply {
                                // The type attribute is the one written by exportBookmarksHtml;
                                // files without it, or with only whitespace, get type 2.
                                val type = cc.attr("type")
                                val value = cc.attr("value")
                                // 去除空白字符后为空则视为网页书签
                                this.type = if(type.isEmpty() || type.replace(Regex("\\s"), "").isEmpty()) 2 else StringUtils.toInt(cc.attr("type"))
                                this.name = name
                                this.url = url
                                this.img = img
                                this.value = value
                                this.catalog = catalog
                                save()
                            }
                        }
                    } else if (cc.tagName() == "h3") {
                        // 子文件夹
                        importBookmarks(it, catalog);
                    }
                }
            }
        }
    }

    /**
     * Builds the inner HTML for one folder level, ordered by position ascending. Folders become
     * dt/h3 followed by a dl holding their recursively exported children, which matches what
     * importBookmarks reads back.
     */
    fun exportBookmarksHtml(catalog: Int):String {
        val bottom = StringBuilder()
        // Catalog 0 exports the whole tree starting from the root.
        val list = LitePal.order("position asc").where("catalog=$catalog").find(Bookmark::class.java)
        for (item in list) {
            // Folders recurse by their own id, so the nesting depth of the output equals the depth
            // of the folder tree.
            if (item.type == 15) {
                bottom.append("<dt>")
                bottom.append("<h3>")
                bottom.append(TextUtils.htmlEncode(item.name))
                bottom.append("</h3>")
                bottom.append("\n")
                bottom.append("<dl>")
                bottom.append(exportBookmarksHtml(item.id.toInt()))
                bottom.append("</dl>")
                bottom.append("\n")
                bottom.append("</dt>")
            } else if(item.type  == 2) {
                // Link entries carry type and, only when non-empty, icon and value attributes;
                // every text value goes through TextUtils.htmlEncode so quotes and angle brackets
                // cannot break the markup.
                bottom.append("<dt>")
                bottom.append("<a href=\"")
                bottom.append(TextUtils.htmlEncode(item.url))
                bottom.append("\" ")
                bottom.append(" type=\"")
                bottom.append(item.type)
                bottom.append("\" ")
                if(item.img!="") {
                    bottom.append(" icon=\"")
                    bottom.append(TextUtils.htmlEncode(item.img))
                    bottom.append("\" ")
                }

                if(item.value!="") {
                    bottom.append(" value=\"")
                    bottom.append(TextUtils.htmlEncode(item.value))
                    bottom.append("\" ")
                }

                bottom.append(" >")
                bottom.append(TextUtils.htmlEncode(item.name))
                bottom.append("</a></dt>")
            } else {
                // Rows that are neither folders nor type 2 are left out of the export and only
                // logged.
                App.log("无法备份",item.name,item.type)
            }
        }
        return bottom.toString()
    }

    /**
     * Records a visit on App's fixed background thread, merging repeat visits that fall within one
     * minute.
     */
    fun addHistory(title: String, url: String) {
        App.runOnFixedThread {
            // Takes the newest history row with the same url and title. When none exists, a fresh
            // unsaved HistorySql is used, which becomes a new row either way.
            var his = LitePal.where("url=? and name=?",url,title).order("time desc").findFirst(HistorySql::class.java) ?:HistorySql()
            // With a match saved at time T: at T+30s, now-60000 equals T-30000, which is not
            // greater than T, so the old row is reused and only its time is refreshed. At T+90s
            // the test passes and a separate row is saved.
            if(System.currentTimeMillis()- 60*1000 > his.time) {
                his = HistorySql()
            }
            his.name = title
            his.type = 2
            his.url = url
            his.time = System.currentTimeMillis()
            his.save()
        }
    }

    fun addWebBookmark(title: String,name: String,url: String,callback: (Bookmark?) -> Unit,defCatalog: Int = 0,defCatalogName:String = App.getStringRes(R.string.根目录)) {
        // Counted before the dialog opens. chk is 1 when some home item already uses this url and
        // -1 otherwise, and the save callback compares it with the checkbox result.
        val home = LitePal.where("url=?",url).count(HomeItemSql::class.java)
        // 首页是否已添加：1 已添加，-1 未添加
        var chk = if(home==0) -1 else 1
        var img = ""
        if(url.isNotEmpty()){
            // The icon guess is what StringUtils.substringBeforeFrom returns for index 9 and "/"
            // (the whole url when it returns null), followed by /favicon.ico.
            val ua = StringUtils.substringBeforeFrom(url, 9,"/")
            img = "${ua ?:url}/favicon.ico"
        }
        // Adapter the dialog calls when the folder field is tapped. It ignores the current id and
        // name, opens the folder picker at the tapped view's screen position and hands the chosen
        // id and name back to the dialog.
        val eventCatalog: (View, Int, String, (Int, String) -> Unit) -> Unit =
            { view: View, _: Int, _: String, eventListu: (Int, String) -> Unit ->
                selectBookmarkFolder(ViewUtils.getScreenX(view).toFloat(),ViewUtils.getScreenY(view).toFloat()) { dd: Int, cc: String ->
                    eventListu.invoke(dd,cc)
                }
            }

        // The lambda runs once the user confirms. Its title, url, img and catalog parameters are
        // the edited values and shadow the method's own arguments.
        App.runWithActivity(CatalogInputDialog(title,
            App.getStringRes(R.string.名称), name,
            App.getStringRes(R.string.地址),url,
            App.getStringRes(R.string.图标),img,
            defCatalog, defCatalogName, App.getStringRes(R.string.添加),
            App.getStringRes(R.string.取消), chk, eventCatalog) { title: String,url: String,img: String,catalog: Int,cName: String,homChk: Boolean ->
                if(StringUtils.isBlank(title)||StringUtils.isBlank(url)) {
                    App.echo(App.getStringRes(R.string.标题及地址不可空))
                } else {
                    val bms = Bookmark()
                    bms.name = title
                    bms.type = 2
                    bms.url = url
                    bms.catalog = catalog
                    bms.img = img
                    bms.time = System.currentTimeMillis()
                    bms.value = ""
                    // callback receives the saved bookmark, or null when save() returns false. The
                    // home-item step below still runs in both cases.
                    if(bms.save()) callback.invoke(bms) else callback.invoke(null)

                    // Adds a home item only when the box is checked and none existed. Its label is
                    // cut by StringUtils.leftOf(title,4), and a missing icon becomes a "t:" text
                    // icon made of the first label character and a random color.
                    if(homChk&&chk!=1) {
                        val ts = StringUtils.leftOf(title,4) ?: title
                        HomeItemSql(ts,url,img).apply {
                            if(ts.isEmpty()){
                                this.name = "未命名"
                            }
                            if(img.isEmpty()) {
                                this.img = "t:${ts.substring(0,1)}${DimenUtils.randomColor()}"
                            }
                            save()
                        }
                    } else if(chk == 1&&!homChk) {
                        // Unchecking a box that started checked removes every home item with this
                        // url.
                        LitePal.deleteAll(HomeItemSql::class.java,"url=?",url)
                    }
                }
            })

    }

    /**
     * Opens a stored entry. isBlank and isFold are passed unchanged to Mg.
     */
    fun openByType(type: Int,url: String,value: String,isBlank: Boolean,isFold: Boolean) {
        // A url starting with "qm:" goes to Mg.loadAsync whatever its type.
        if(url.startsWith("qm:")) {
            Mg.loadAsync(url)
            return
        }
        when(type) {
            // For type 5, value is a JSON object. Any parsing or cast failure is caught and
            // reported with a message instead of opening a page.
            5 -> {
                try {
                    val obj = JSONObject(value)
                    val id = JsonUtils.getValue(obj, "id", 0L, 2) as Long
                    // A missing keyword gives an empty string.
                    val keyword = if(obj.has("keyword")) com.blankj.utilcode.util.JsonUtils.getString(obj, "keyword", null) else ""
                    // org.json's isNull is true both for a missing key and for JSON null, so pre
                    // is built only when a real value is present.
                    val pre = if(obj.isNull("pre")) null else EVPageDataItem(obj.getString("pre"))
                    // The page gets the url text after its first colon, or the whole url when
                    // there is no colon.
                    Mg.showPage(QmPage.create(id,0,StringUtils.substringAfterFirst(url, ":") ?: url, pre,keyword),isBlank,isFold)
                }catch (e: Exception) {
                    e.printStackTrace()
                    App.echo("无法打开数据")
                }
            }
            // Types other than 5 and 2 fall through, and nothing is opened.
            2 ->{
                Mg.openUrl(url, "", isBlank, isFold)
            }
        }
    }

    /**
     * Builds the folder subtree under catalog depth-first. Each node's level is one more than its
     * parent's, and only type-15 rows are included, so links never appear in the picker. No sort
     * order is applied to siblings.
     */
    fun buildFolderTree(catalog: Int,pItem: TreeListItem): List<TreeListItem> {
        val ret=ArrayList<TreeListItem>()
        val list = LitePal.where("catalog=? and type=?",catalog.toString(),"15").find(Bookmark::class.java)
        list.forEach {
            val item=TreeListItem()
            item.type=0
            item.name=it.name
            item.id = it.id.toInt()
            item.child = ArrayList<TreeListItem>()
            item.parent = pItem
            item.level = pItem.level+1
            // The recursion fills each node's children before the node is added, so the returned
            // list is already complete.
            item.child!!.addAll(buildFolderTree(item.id,item))
            ret.add(item)
        }
        return ret
    }

    /**
     * Loads the row by id and hands its type, url and value to openByType.
     */
    fun openBookmarkById(id: Int,isBlank: Boolean = false,isFold: Boolean = false) {
        val bookmark = LitePal.find(Bookmark::class.java,id.toLong())
        if(bookmark==null) {
            DiaUtils.showText(App.getStringRes(R.string.空数据))
            return
        }
        openByType(bookmark.type,bookmark.url,bookmark.value,isBlank,isFold)
    }

    /**
     * Opens an edit dialog for the row with this id and does nothing if it no longer exists. event
     * receives the result of save().
     */
    fun showBookmarkEdit(id: Int,event: (Boolean) -> Unit) {
        val book = LitePal.find(Bookmark::class.java,id.toLong()) ?: return

        // Unlike addWebBookmark, this home-item check matches on type as well as url.
        val home = LitePal.where("url=? and type="+book.type,book.url).count(HomeItemSql::class.java)
        // 首页是否已添加：1 已添加，-1 未添加
        var chk = if(home==0) -1 else 1
        val eventCatalog: (View, Int, String, (Int, String) -> Unit) -> Unit =
            { view: View, _: Int, _: String, eventListu: (Int, String) -> Unit ->
                selectBookmarkFolder(ViewUtils.getScreenX(view).toFloat(),ViewUtils.getScreenY(view).toFloat()) { dd: Int, cc: String ->
                    eventListu.invoke(dd,cc)
                }
            }

        // Looks up the parent folder to show its name. A parent with no row, such as root 0, shows
        // the root label.
        val td = LitePal.where("id="+book.catalog).findFirst(Bookmark::class.java)
        val defName = td?.name ?: App.getStringRes(R.string.根目录)
        // Folders are edited with the address and icon fields passed as null.
        if(book.type == 15) {

            val model=App.getStringRes(R.string.修改)
            App.runWithActivity(CatalogInputDialog(model,
                App.getStringRes(R.string.名称), book.name,
                null,null,null,null,
                book.catalog, defName, App.getStringRes(R.string.修改),
                App.getStringRes(R.string.取消), chk, eventCatalog) { title: String,url: String,img: String,catalog: Int,cName: String,homChk: Boolean ->
                if(title.isEmpty()||title.replace(Regex("\\s"), "").isEmpty()) {
                    App.echo(App.getStringRes(R.string.名称不可为空))
                } else {
                    book.catalog = catalog
                    book.name = title
                    // Gives the folder a url of the form ":bookmark/<id>", which is what its home
                    // item is stored and deleted under.
                    book.url = ":bookmark/${book.id}"
                    event.invoke(book.save())
                    if(homChk&&chk!=1) {
                        val ts = StringUtils.leftOf(title,4) ?: title
                        HomeItemSql(ts,book.url,"").apply {
                            if(ts.isEmpty()){
                                this.name = "未命名"
                            }
                            // Folder home items always get a generated text icon, because folders
                            // have no image.
                            this.img = "t:${ts.substring(0,1)}${DimenUtils.randomColor()}"
                            save()
                        }
                    } else if(chk == 1&&!homChk) {
                        LitePal.deleteAll(HomeItemSql::class.java,"url=?",book.url)
                    }
                }
            })
        } else {

            // For a link, the confirmed name, url, icon and parent overwrite the row.
            val model=App.getStringRes(R.string.编辑)
            App.runWithActivity(CatalogInputDialog(model,
                App.getStringRes(R.string.名称), book.name,
                App.getStringRes(R.string.地址),book.url,
                App.getStringRes(R.string.图标),book.img,
                book.catalog, defName, App.getStringRes(R.string.编辑),
                App.getStringRes(R.string.取消), chk, eventCatalog) { title: String,url: String,img: String,catalog: Int,cName: String,homChk: Boolean ->
                if(StringUtils.isBlank(title)||StringUtils.isBlank(url)) {
                    App.echo(App.getStringRes(R.string.标题及地址不可空))
                } else {
                    book.catalog = catalog
                    book.name = title
                    // The previous url is kept because an existing home item is stored under it,
                    // and the delete below has to match that old value even when the url was
                    // edited.
                    val oldUrl = book.url
                    book.url = url
                    book.img = img
                    event.invoke(book.save())
                    // Copies type and value onto the new home item so it can be opened the same
                    // way as the bookmark.
                    if(homChk&&chk!=1) {
                        HomeItemSql(title,url,img).apply {
                            type = book.type
                            value = book.value
                            save()
                        }
                    } else if(chk == 1&&!homChk) {
                        LitePal.deleteAll(HomeItemSql::class.java,"url=?",oldUrl)
                    }
                }
            })
        }
    }

    /**
     * Deletes a row and, for folders, everything under it. Children are removed depth-first before
     * their parent. Both null and non-null input return true.
     */
    fun deleteBookmark(bookmark: Bookmark?): Boolean {
        if(bookmark==null) return true
        // Only folders have children, since rows point to their parent through catalog.
        if(bookmark.type == 15) {
            val list = LitePal.where("catalog=${bookmark.id}").find(Bookmark::class.java)
            for(it in list) {
                deleteBookmark(it)
            }
        }
        bookmark.delete()
        return true
    }

    /**
     * Shows a tree dialog of all folders near screen point (x, y). callback receives the selected
     * folder's id and name when the confirm button is pressed with a selection; cancel or no
     * selection calls nothing.
     */
    fun selectBookmarkFolder(x: Float,y: Float,callback: (Int, String) -> Unit) {
        App.runWithActivity {
            val view = View.inflate(it,R.layout.widget_dia_treelist,null)
            val treeList = view.findViewById<TreeList>(R.id.listView)
            // The list is refreshed before any items are added; the root node is appended further
            // down, and the adapter listeners are set up first.
            treeList.refresh()
            treeList.adapter.apply {
                selectedColor = App.getColor(R.color.selectBack)
                setOnItemClickListener { _, _, i ->
                    treeList.setSel(i)
                }

                setOnItemLongClickListener { _, v, i ->
                    val item = treeList.list[i] as TreeListItem
                    val ret = ArrayList<ListItem>()
                    // The root node has id 0 and no database row, so it offers only "new folder";
                    // renaming or deleting it is not possible here.
                    if(item.id!=0) {
                        ret.add(ListItem(App.getStringRes(R.string.修改)))
                        ret.add(ListItem(App.getStringRes(R.string.删除)))
                    }

                    ret.add(ListItem(App.getStringRes(R.string.新建文件夹)))

                    DiaUtils.showRadioList(treeList.downX,ViewUtils.getScreenY(v).toFloat(),ret) { index: Int ->
                        val name = ret[index].name
                        // Menu choices are matched by their localized label text, so each branch
                        // must compare against the same string resource used when building ret.
                        if(name == App.getStringRes(R.string.修改)) {
                            DiaUtils.showInputText(App.getStringRes(R.string.修改),App.getStringRes(R.string.名称),item.name) { text: String ->
                                if(text.isEmpty()) {
                                    App.echo(App.getStringRes(R.string.名称不可为空))
                                } else {
                                    item.name = text
                                    treeList.re(i)
                                    val bookmark = LitePal.find(Bookmark::class.java,item.id.toLong()) ?: return@showInputText
                                    bookmark.name = item.name
                                    bookmark.save()
                                }
                            }
                        } else if(name == App.getStringRes(R.string.删除)) {
                            var text = ""
                            // Counts only direct children of any type, so nested contents are not
                            // included in the number shown in the warning.
                            val count = LitePal.where("catalog=?",item.id.toString()).count(Bookmark::class.java)
                            if(count > 0) {
                                text = String.format("该文件夹包含%s个书签，",count.toString())
                            }
                            DiaUtils.showConfirmText(text + "确定删除该文件夹吗？") { which: Int ->
                                // 0 为确定
                                if(which == 0) {
                                    // The node is removed from its parent's child list and from
                                    // the visible list before the recursive database delete, which
                                    // keeps the tree in step with the stored rows.
                                    item.parent?.child?.remove(item)
                                    treeList.removeAt(i)
                                    deleteBookmark(LitePal.find(Bookmark::class.java,item.id.toLong()))
                                }
                            }
                        } else if(name == App.getStringRes(R.string.新建文件夹)) {
                            DiaUtils.showInputText(App.getStringRes(R.string.新建文件夹),App.getStringRes(R.string.名称),"") { text: String ->
                                if(text.isEmpty()) {
                                    App.echo(App.getStringRes(R.string.名称不可为空))
                                } else {
                                    // The folder is saved first so that bookmark.id is available
                                    // for the new tree node.
                                    val bookmark = Bookmark()
                                    bookmark.catalog = item.id
                                    bookmark.type = 15
                                    bookmark.name = text
                                    bookmark.save()
                                    val folder = TreeListItem()
                                    folder.name = bookmark.name
                                    folder.parent = item
                                    folder.id = bookmark.id.toInt()
                                    folder.level = item.level+1
                                    // The child list is created lazily before the new node is
                                    // added; expand(i) then shows it under the parent.
                                    if(item.child == null) {
                                        item.child = ArrayList<TreeListItem>()
                                    }
                                    item.child!!.add(folder)
                                    treeList.expand(i)
                                }
                            }
                        }
                    }
                    true
                }

                setOnItemChildClickListener { _, v, i ->
                    when(v.id) {
                        // Tapping the state icon toggles the row between expanded and collapsed.
                        R.id.icState -> {
                            val item = treeList.list[i]
                            if(item.isOpen){
                                treeList.collapse(i)
                            } else {
                                treeList.expand(i)
                            }
                        }
                    }
                }
            }
            // The synthetic root (id 0) holds the whole folder tree and is expanded so the first
            // level is visible when the dialog opens.
            val rog = TreeListItem()
            rog.name = App.getStringRes(R.string.根目录)
            rog.id=0
            rog.child = ArrayList<TreeListItem>()
            rog.child!!.addAll(buildFolderTree(0,rog))
            treeList.list.add(rog)
            treeList.expand(0)
            val ttTitle = view.findViewById<TextView>(R.id.ttTitle)
            ttTitle.text = App.getStringRes(R.string.选择文件夹)

            // The dialog object may be either a Dialog or a DialogFragment, so both buttons check
            // which one it is before dismissing.
            Widget.showAdaptiveDialog(view,x,y,0,0) { dialog ->
                val btn0 = view.findViewById<View>(R.id.btn0)
                btn0.setOnClickListener {
                    if (dialog is android.app.Dialog) dialog.dismiss() else (dialog as? androidx.fragment.app.DialogFragment)?.dismiss()
                    // The dialog is dismissed before the selection is read. If nothing is
                    // selected, the callback is skipped.
                    val curSelItem = treeList.curSelItem ?: return@setOnClickListener
                    callback.invoke(curSelItem.id,curSelItem.name)
                }

                view.findViewById<View>(R.id.btn1).setOnClickListener {
                    if (dialog is android.app.Dialog) dialog.dismiss() else (dialog as? androidx.fragment.app.DialogFragment)?.dismiss()
                }
            }
        }
    }

}
