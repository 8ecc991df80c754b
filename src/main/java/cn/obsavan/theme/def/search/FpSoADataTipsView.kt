/*
 * Builds the search-tips panel under a search box and fills one TagListView with tags. setKeyword
 * drives it. An empty keyword lists recent saved searches behind a clear-all tag. A new non-empty
 * keyword adds matching history, bookmarks and saved searches from the LitePal database. When
 * enabled, it also fetches remote suggestions on a background thread and merges them in on the UI
 * thread. lastKeyword is read on both threads so that stale network results are dropped. Tag
 * clicks either go to onItemClickListener or delete stored search history.
 */
package cn.obsavan.theme.def.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.extend.filechooser.KrSetTypeListener
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.TagListView
import org.json.JSONException
import org.json.JSONObject
import org.litepal.LitePal
import java.net.URLEncoder

class FpSoADataTipsView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    /**
     * Holds the last keyword passed to setKeyword. A repeated non-empty keyword is ignored, and
     * the network callback discards its results when this no longer matches.
     */
    private var lastKeyword = ""
    val tagListView: TagListView
    val listView: ListView
    val contentView: View = inflate(context, R.layout.def_so_a_input_tips,this)
    var onItemClickListener : ((item: ListItem, position: Int)->Unit)? = null
        set(value) {
            field = value
            // A tag with id -1 is the clear-all entry built in setKeyword. Every other tag goes to
            // the callback with its position.
            tagListView.setOnItemClickListener { _, i, item ->
                if(item.id == -1) {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除所有记录)) { ite ->
                        if(ite != 0) return@showConfirmText
                        LitePal.deleteAll(SearchHistorySql::class.java)
                        tagListView.clearItems()
                    }
                } else {
                    value?.invoke(item, i)
                }
            }
            // Adapter clicks reach the same callback through KrSetTypeListener. If nAdapter is
            // null, no listener is attached.
            listView.nAdapter?.onItemClickListener = KrSetTypeListener(value, this, 4)
        }

    init {
        tagListView = findViewById(R.id.listTag)
        listView = findViewById(R.id.listView)
        tagListView.loadStyle(R.layout.mfp_item_search_history_tag)
        listView.setupAdapter(R.layout.o_itt)

        listView.setBackgroundColor(App.getColor(R.color.back))

        // A long click on the clear-all tag acts like a click. On any other tag it confirms and
        // deletes that one record, then removes its view and its mList entry.
        tagListView.itemLongClickListener = { _, i, item ->
            if(item.id == -1) {
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除所有记录)) { ite ->
                    if(ite != 0) return@showConfirmText
                    LitePal.deleteAll(SearchHistorySql::class.java)
                    tagListView.clearItems()
                }
            } else {
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) { ite ->
                    when(ite) {
                        0 -> {
                            LitePal.delete(SearchHistorySql::class.java, item.id.toLong())
                            val items = tagListView.mList
                            // Removal is skipped when i is outside mList.
                            if(i in 0 until items.size) {
                                tagListView.removeView(items[i].view)
                                items.removeAt(i)
                            }
                        }
                    }
                }
            }
        }

    }

    fun setKeyword(keyword: String) {
        tagListView.clearItems()
        tagListView.hideNullView = true
        if(keyword.isEmpty()) {
            val listItems = ArrayList<ListItem>()

            // The newest 16 come back newest first. Inserting each at index 0 reverses them, so
            // times 3,2,1 end up as 1,2,3.
            for(sd in LitePal.order("time desc").limit(16).find(SearchHistorySql::class.java)) {
                listItems.add(0, ListItem(sd.id, sd.value))
            }
            // The clear-all tag is added only when at least one record exists, and it is always
            // placed first.
            if(listItems.size >= 1) {
                listItems.add(0, ListItem().apply {
                    imgId = R.mipmap.qingli
                    name = App.getStringRes(R.string.清理记录)
                    nameColor = App.getColor(R.color.delete)
                    imgColor = App.getColor(R.color.delete)
                    id = -1
                })
            }
            tagListView.addItems(listItems)
        } else {
            // This return also skips the lastKeyword update, which is harmless because it already
            // equals keyword.
            if(lastKeyword == keyword) return
            val listItems = ArrayList<ListItem>()
            // Remote suggestions are requested only for keywords of 1 to 9 characters.
            if(AppConfigUtils.openSearchTips && keyword.length < 10 && keyword.length >= 1) {
                App.runOnFixedThread {
                    val encodedKeyword = URLEncoder.encode(keyword, "UTF-8")
                    val tipItems = ArrayList<ListItem>()
                    // A null response ends the task without touching the list.
                    val s = NetUtils.fetchHtml("http://suggestion.baidu.com/su?wd=$encodedKeyword&p=3&cb=") ?: return@runOnFixedThread

                    try {
                        // strip the callback wrapper around the JSON
                        val st = s.substring(1, s.length - 2)

                        // On a JSON error, any tips parsed so far are still posted.
                        try {
                            val std = JSONObject(st)
                            val tips = std.getJSONArray("s")
                            for(i in 0 until tips.length()) {
                                val tip = tips[i] as String
                                // Each tip is inserted at index 0, so suggestions show in reverse
                                // of the array order.
                                tipItems.add(0, ListItem(0, tip).apply { imgId = R.mipmap.sousuo })
                            }
                        } catch (e:JSONException) {e.printStackTrace()}
                        // listItems is the same list that the database queries below fill. The
                        // tips are put ahead of its contents, and all tags are rebuilt from it, so
                        // nothing is duplicated.
                        App.runOnUi {
                            // The result is discarded when the keyword changed while the request
                            // was in flight.
                            if(lastKeyword != keyword) return@runOnUi
                            listItems.addAll(0, tipItems)
                            tagListView.clearItems()
                            tagListView.addItems(listItems)
                            // Scrolls as far down as the content allows.
                            scrollTo(0, contentView.height)
                        }
                    }catch (e:java.lang.Exception) {e.printStackTrace()}
                }
            }
            // History and bookmarks each match name or url with LIKE, up to 10 rows each. t2 marks
            // the source, 4 for history and 3 for bookmarks, and the stored type picks the icon.
            if(SetupPrefs.getBoolean2("search2History", true)) {
                val sqlS = LitePal.where("name like ? or url like ? ", "%$keyword%", "%$keyword%")
                    .limit(10).find(HistorySql::class.java)
                for(sd in sqlS) {
                    listItems.add(
                        ListItem(sd.id.toInt(), sd.name, sd.url).apply {
                            t2 = 4
                            imgId = when(sd.type) {
                                5 -> R.mipmap.qm
                                15 -> R.mipmap.wenjianjia
                                8 -> R.mipmap.shiping
                                9 -> R.mipmap.yueduqi
                                else -> R.mipmap.browser
                            }
                        })
                }
            }
            if(SetupPrefs.getBoolean2("searchBookmarkRecord", true)) {
                for(sd in LitePal.where("name like ? or url like ? ", "%$keyword%", "%$keyword%")
                    .limit(10).find(Bookmark::class.java)) {
                    listItems.add(
                        ListItem(sd.id.toInt(), sd.name, sd.url).apply {
                            t2 = 3
                            imgId = when(sd.type) {
                                5 -> R.mipmap.qm
                                15 -> R.mipmap.wenjianjia
                                8 -> R.mipmap.shiping
                                9 -> R.mipmap.yueduqi
                                else -> R.mipmap.browser
                            }
                        })
                }
            }
            // Saved searches are not gated by a setting and keep their stored id.
            for(sd in LitePal.where("value like ?", "%$keyword%").limit(10).find(SearchHistorySql::class.java)) {
                listItems.add(ListItem(sd.id,  sd.value).apply {
                    imgId = R.mipmap.sousuo
                })
            }

            // Local matches appear first. A later remote result clears them and re-adds them
            // behind the tips.
            App.runOnUi {
                tagListView.addItems(listItems)
                scrollTo(0, contentView.height)
            }
        }
        // This is set in both branches. After an empty keyword, retyping the same text is queried
        // again.
        lastKeyword = keyword
    }


    companion object {
        const val UNSET = 0
    }
}
