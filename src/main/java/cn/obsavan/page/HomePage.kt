/*
 * Builds and runs the browser's home page: a grid of saved home items from the LitePal HomeItemSql
 * table, plus a logo, search box, scan button and background whose look is read from homeconf.eon
 * under AppData.dataPath. onCreateView binds the layout, wires an ItemTouchHelper and a
 * HomeItemAdapter over the shared items list, and wraps everything in RootLayout, which turns
 * vertical swipes into configured script runs. setEditMode switches edit mode. Entering it appends
 * a placeholder item with position -1 that acts as the add button, allows drag reordering and
 * shows the style controls; leaving it drops that trailing item. onReload applies each style
 * section through the update methods, and the style drawer later sends single-section edits back
 * through onReloadKey.
 */
package cn.obsavan.page

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.jusou.R
import cn.obsavan.page.home.HomeItemAdapter
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.pw.Pw
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.FileIOUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.card.MaterialCardView

import java.io.File
import java.util.Collections
import cn.wellalix.widget.elemDebug.MultiListener
import java.util.concurrent.locks.ReentrantReadWriteLock

import org.litepal.LitePal

@SuppressLint("NonConstantResourceId")
class HomePage : Page() {
    companion object {
        /**
         * The url argument is read once in onStart; a url ending in "/r" opens the page straight
         * into edit mode with the style drawer shown.
         */
        fun newInstance(url: String): HomePage = HomePage().apply {
            arguments = Bundle().apply {
                putString("url", url)
            }
        }

        @JvmStatic
        internal fun handleItemClick(page: HomePage, v: View, position: Int) {
            val item = page.items[position]
            when {
                // the trailing item with position -1 is the "add" button
                item.position == -1 -> {
                    if (!page.nAdapter.editMode) {
                        page.setEditMode(true)
                    }
                    // The callback index i follows the order of the three labels passed after it:
                    // 0 creates a blank item, 1 offers built-in pages, and 2 only shows a hint
                    // text.
                    DiaUtils.showRadioStrings(v.x, v.y, { i ->
                        when (i) {
                            0 -> {
                                // The new row from HomeItemSql().add() goes to the editor;
                                // afterwards loadItems rereads the whole table, so the new item
                                // appears in position order.
                                Widget.editHomeItem(App.getStringRes(R.string.添加项目), HomeItemSql().add()) {
                                    page.loadItems()
                                }
                            }
                            1 -> {
                                val list = ArrayList<ListItem>()
                                list.add(ListItem("书签", "m:bookmark"))
                                list.add(ListItem("历史", "m:history"))
                                list.add(ListItem("扩展", "m:extend-list"))
                                list.add(ListItem("坏猫", "http://portal.example"))
                                DiaUtils.showRadioList(v.x, v.y, list) { index ->
                                    val listItem = list[index]
                                    val sql = HomeItemSql().add()
                                    // The name is cut to its first two characters, which needs
                                    // every label in the list to have at least two. The image gets
                                    // "t:", the first character and a random colour appended to
                                    // whatever img the new row already holds.
                                    sql.name = listItem.name.substring(0, 2)
                                    sql.url = listItem.msg
                                    sql.img = sql.img + "t:" + sql.name.substring(0, 1) + DimenUtils.randomColor()
                                    Widget.editHomeItem(App.getStringRes(R.string.添加项目), sql) {
                                        page.loadItems()
                                    }
                                }
                            }
                            2 -> {
                                DiaUtils.showText(App.getStringRes(R.string.提示_主页_添加其它))
                            }
                        }
                    }, "创建网页", "软件功能", "其它内容")
                }
                !page.nAdapter.editMode -> {
                    // Types 5 and 3 are reread from the database by id before opening. Type 3
                    // treats the stored value as a bookmark id, so it must parse as an Int or
                    // toInt throws. Every other type loads its url directly.
                    if (item.type == 5) {
                        val item1 = LitePal.find(HomeItemSql::class.java, item.id)
                        if (item1 != null)
                            DataUtils.openByType(item1.type, item1.url, item1.value, false, false)
                    } else if (item.type == 3) {
                        val id = LitePal.find(HomeItemSql::class.java, item.id).value.toInt()
                        DataUtils.openBookmarkById(id)
                    } else {
                        Mg.loadAsync(item.url)
                    }
                }
                else -> {
                    val title = App.getStringRes(R.string.编辑)
                    // The edited copy replaces the list entry and only that row is redrawn,
                    // through runWithActivity; nothing is reread from the database here.
                    Widget.editHomeItem(title, item) {
                        page.items[position] = it
                        App.runWithActivity {
                            page.nAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }
        }
    }

    /**
     * Serialized EONObj of home style settings: onReload reads it, and the Complete button
     * rewrites it from layoutSetView.data.
     */
    val confPath = AppData.dataPath + "homeconf.eon"

    @BindView(R.id.drawer) lateinit var drawer: DrawerLayout
    @BindView(R.id.listView) lateinit var listView: RecyclerView

    @BindView(R.id.logoImg) lateinit var logoImg: ImageView
    @BindView(R.id.logoText) lateinit var logoText: TextView
    @BindView(R.id.frameSearchdiv) lateinit var frameSearchdiv: com.google.android.material.card.MaterialCardView
    @BindView(R.id.homeRelative) lateinit var homeRelative: View
    @BindView(R.id.imageBack) lateinit var imageBack: ImageView
    @BindView(R.id.btnScan) lateinit var btnScan: ImageView

    @BindView(R.id.btnStyleSetup) lateinit var btnStyleSetup: View
    @BindView(R.id.btnComplete) lateinit var btnComplete: View
    @BindView(R.id.layoutSetView) lateinit var layoutSetView: HomeLayoutSetupView

    lateinit var root: ViewGroup

    lateinit var nAdapter: HomeItemAdapter

    /**
     * The same list instance is handed to HomeItemAdapter in onCreateView. It must therefore be
     * cleared and refilled rather than replaced, or the adapter would keep drawing the old list.
     */
    var items = ArrayList<HomeItemSql>()
    /**
     * Taken around the rebuild in loadItems, the placeholder add and remove in setEditMode, the
     * position renumbering in clearView and the whole style pass in onReload; each use pairs lock
     * with unlock.
     */
    val readLock: ReentrantReadWriteLock.ReadLock = ReentrantReadWriteLock().readLock()

    private var viewCache = mutableMapOf<Int, View?>()

    /**
     * Back handling in order of priority. Before the views are bound, back is not consumed. An
     * open right drawer is closed first. Otherwise edit mode is left and the styles are reapplied
     * through onReload. Returning false lets the caller handle back as usual.
     */
    override fun goBack(): Boolean {
        if (!::drawer.isInitialized) {
            return false
        } else if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT)
            return true
        } else if (nAdapter.editMode) {
            setEditMode(false)
            onReload()
            return true
        }

        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.page_home, null)
        ButterKnife.bind(this, view)
        PAGE_NAME = App.getStringRes(R.string.主页)
        PAGE_URL = "m:home"
        // The style drawer is locked closed so it cannot be swiped open; only btnStyleSetup or the
        // "/r" url open it from code.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Items are laid out in a five-column grid.
        listView.layoutManager = IGridLayoutManager(ctx, 5)
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        homeRelative.isLongClickable = true
        // Reordering by drag only: long press does not start a drag here, and swipe flags are
        // always 0, so items cannot be swiped away.
        val ih = object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val pos = viewHolder.adapterPosition
                // Only real items may move, and only in edit mode; the add placeholder at position
                // -1 gets no movement flags.
                return if (nAdapter.editMode && items[pos].position != -1) {
                    ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
                } else
                    ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            }

            // Moves the dragged item to the target slot by bubbling it through adjacent swaps,
            // which keeps the order of the items in between. For example, dragging from 1 to 4
            // swaps (1,2), (2,3) and (3,4), so the old items at 2, 3 and 4 shift to 1, 2 and 3. A
            // drop onto the placeholder is refused, so the placeholder stays last.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val position_dragged = viewHolder.adapterPosition
                val position_target = target.adapterPosition
                // 不能移动到空白.

                if (items[position_target].position == -1) return false

                if (Math.abs(position_dragged - position_target) == 1) {
                    Collections.swap(items, position_dragged, position_target)
                } else
                //边界交换.
                    if (position_dragged > position_target) {
                        var i = position_dragged
                        while (i > position_target) {
                            Collections.swap(items, i, i - 1)
                            i--
                        }
                    } else if (position_dragged < position_target) {
                        var i = position_dragged
                        while (i < position_target) {
                            Collections.swap(items, i, i + 1)
                            i++
                        }
                    }
                // The adapter is told about the move only here, after items is already reordered,
                // so both adapter positions still name the old and new slots.
                nAdapter.notifyItemMoved(
                        viewHolder.adapterPosition, target.adapterPosition
                )
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }

            // Runs when a drag ends. The whole grid is redrawn, and each real item's position is
            // set to its list index and saved, so the order survives loadItems, which sorts by
            // position. The counter also steps past the placeholder, but since it is last this
            // shifts nothing.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                nAdapter.notifyDataSetChanged()
                try {
                    readLock.lock()
                    var i = 0
                    for (item in items) {
                        if (item.position != -1) {
                            item.position = i
                            item.save()
                        }
                        i++
                    }
                } finally {
                    readLock.unlock()
                }
            }
        }
        val touchHelper = ItemTouchHelper(ih)
        touchHelper.attachToRecyclerView(listView)
        drawer.isEnabled = false
        // The Complete and style buttons stay hidden until setEditMode(true) shows them.
        btnStyleSetup.visibility = View.GONE
        btnComplete.visibility = View.GONE

        // The inflated page fills RootLayout (-1 is MATCH_PARENT for both sizes), and RootLayout
        // is what this method returns, so every touch on the page passes through its swipe
        // handling first.
        root = RootLayout(inflater.context)
        root.addView(view, -1, -1)

        // The adapter shares the items list. Item taps go to handleItemClick, a long press only
        // enters edit mode, and child clicks go to a MultiListener built with this page and 0.
        nAdapter = HomeItemAdapter(R.layout.fv_home_tag, items).apply {
            editMode = false
            setOnItemClickListener { _, v, position ->
                handleItemClick(this@HomePage, v, position)
            }
            setOnItemLongClickListener { _, _, _ ->
                if (!editMode) {
                    setEditMode(true)
                }
                // Returning true consumes the long press, so no click follows it.
                true
            }
            setOnItemChildClickListener(MultiListener(this@HomePage, 0))
        }
        listView.adapter = nAdapter
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * A long press on the empty home area also enters edit mode.
     */
    @OnLongClick(R.id.homeRelative)
    fun onLongClick(v: View) {
        if (!nAdapter.editMode) {
            setEditMode(true)
        }
    }

    @OnClick(R.id.btnComplete, R.id.btnInputback, R.id.btnScan, R.id.btnStyleSetup)
    fun onClick(v: View) {
        when (v.id) {
            // Leaves edit mode, then writes the drawer's current settings to confPath on the
            // App.post queue. If the drawer holds no data, an empty EONObj is written instead.
            R.id.btnComplete -> {
                setEditMode(false)
                App.post {
                    FileIOUtils.writeFileFromString(confPath, (layoutSetView.data ?: EONObj()).toString())
                }
            }
            R.id.btnInputback -> {
                App.withBrowserTab { it.onPageChanged(null) }
            }
            R.id.btnScan -> {
                // The scanner activity starts only from Pw.camera's callback, with request code 11
                // for whoever receives the result.
                Pw.camera {
                    App.runWithActivity {
                        it.startActivityForResult(Intent(ctx, ScanActivity::class.java), 11)
                    }
                }
            }
            R.id.btnStyleSetup -> {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                drawer.openDrawer(Gravity.RIGHT)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Items are reread from the database each time the page resumes, which picks up edits made
        // elsewhere.
        loadItems()
    }

    override fun onStart() {
        super.onStart()
        // An empty list triggers a full style reload. The url check below runs once per page,
        // guarded by isLoad, and a missing url counts as "".
        if (items.size == 0) {
            onReload()
        }
        if (!isLoad) {
            isLoad = true
            val url = requireArguments().getString("url")
            if ((url ?: "").endsWith("/r")) {
                setEditMode(true)
                drawer.openDrawer(Gravity.RIGHT)
            }
        }
    }

    /**
     * Reapplies all five style sections from confPath and returns early if the views are not bound
     * yet. A missing or unparseable file falls back to an empty EONObj. Each absent section is
     * applied as an empty EONObj, so its update method uses its own defaults.
     */
    override fun onReload() {
        if (!::imageBack.isInitialized)
            return
        var eonObj: EONObj
        try {
            readLock.lock()
            eonObj = EONObj()
            try {
                val file = File(confPath)
                if (file.exists()) {
                    try {
                        eonObj = EONObj(FileIOUtils.readFile2String(confPath))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            }

            eonObj.getEONObj("背景")?.also {
                updateBackground(it)
            } ?: updateBackground(EONObj())


            eonObj.getEONObj("搜索框")?.also {
                updateSearchFrame(it)
            } ?: updateSearchFrame(EONObj())

            eonObj.getEONObj("LOGO")?.also {
                updateLogo(it)
            } ?: updateLogo(EONObj())

            eonObj.getEONObj("项目")?.also {
                updateItemStyle(it)
            } ?: updateItemStyle(EONObj())

            eonObj.getEONObj("扫码按钮")?.also {
                updateScanButton(it)
            } ?: updateScanButton(EONObj())

            // The drawer is filled with the same settings object on the posted queue. Its change
            // callback then sends each edited key to onReloadKey.
            App.post {
                layoutSetView.inin(eonObj)
                layoutSetView.onUpDataListener = { ev, key -> onReloadKey(ev, key) }
            }
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Applies one edited section from the settings object ev. A key that is not one of the five
     * section names falls through to the end and reapplies all five, with missing sections applied
     * as empty objects.
     */
    private fun onReloadKey(ev: EONObj, key: String) {
        var eonObj2 = ev.getEONObj(key)
        if (eonObj2 == null) {
            eonObj2 = EONObj()
        }

        when (key) {
            "背景" -> {
                updateBackground(eonObj2)
                return
            }
            "搜索框" -> {
                updateSearchFrame(eonObj2)
                return
            }
            "LOGO" -> {
                updateLogo(eonObj2)
                return
            }
            "项目" -> {
                updateItemStyle(eonObj2)
                return
            }
            "扫码按钮" -> {
                updateScanButton(eonObj2)
                return
            }
        }

        ev.getEONObj("LOGO")?.also {
            updateLogo(it)
        } ?: updateLogo(EONObj())

        ev.getEONObj("背景")?.also {
            updateBackground(it)
        } ?: updateBackground(EONObj())

        ev.getEONObj("搜索框")?.also {
            updateSearchFrame(it)
        } ?: updateSearchFrame(EONObj())

        ev.getEONObj("项目")?.also {
            updateItemStyle(it)
        } ?: updateItemStyle(EONObj())

        ev.getEONObj("扫码按钮")?.also {
            updateScanButton(it)
        } ?: updateScanButton(EONObj())
    }

    /**
     * Must run on the main thread; from any other thread it reposts itself through App.runOnUi and
     * returns. PAGE_TOUCHBACK is set before that check. Each call with true appends another
     * placeholder, which is why callers check nAdapter.editMode first. Leaving removes the last
     * element of items, relying on the placeholder added on entry, or appended again by loadItems,
     * still being last.
     */
    fun setEditMode(editMode: Boolean) {
        PAGE_TOUCHBACK = !editMode
        if (!DimenUtils.isMainThread()) {
            App.runOnUi {
                setEditMode(editMode)
            }
            return
        }

        if (editMode) {
            val sql = HomeItemSql().apply {
                position = -1
                img = "img:tianjia_fangkuai"
            }

            readLock.lock()
            items.add(sql)
            readLock.unlock()
            btnComplete.visibility = View.VISIBLE
            btnStyleSetup.visibility = View.VISIBLE
        } else {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) drawer.closeDrawer(Gravity.RIGHT)
            btnComplete.visibility = View.GONE
            btnStyleSetup.visibility = View.GONE
            readLock.lock()
            items.removeAt(items.size - 1)
            readLock.unlock()
        }
        // The grid is hidden whenever the list is empty, which in edit mode cannot happen because
        // of the placeholder.
        listView.visibility = if (items.size == 0) View.GONE else View.VISIBLE
        nAdapter.editMode = editMode
        nAdapter.notifyDataSetChanged()
    }

    var scale = 1.0f
    /**
     * The mode comes from key "背景". Mode 2 uses the "底色" colour string, 1 loads "图片" as an image,
     * and anything else, including the default 0, shows the theme back colour. For colour modes,
     * the page header and bottom colours follow the chosen colour, and item text uses
     * R.color.name.
     */
    fun updateBackground(obj: EONObj) {
        if (!DimenUtils.isMainThread()) {
            App.runOnUi {
                updateBackground(obj)
            }
            return
        }

        var backgroundColor = App.getColor(R.color.back)
        when (obj.int_("背景", 0)) {
            2 -> {//颜色
                imageBack.visibility = View.GONE
                val color = obj.str("底色", "")
                if (color.trim().isNotEmpty()) {
                    backgroundColor = cn.obsavan.toolutils.ColorUtils.parseColor(color)
                }

            }
            1 -> {//图片
                val img = obj.str("图片", "")
                imageBack.visibility = View.VISIBLE
                Widget.loadImage(ctx, imageBack, img, true)
                App.log("obj.str", img)
                // For an image, Widget.loadImage shows it, while Glide loads the same source again
                // as a bitmap to sample colours. The centre column at row 20 gives the header,
                // three rows above the bottom gives the bottom bar, and mid-height picks day or
                // night text; for a 1080x1920 image, x=540 is sampled at y=20, 1917 and 960. The
                // early return skips root.setBackgroundColor, so root keeps its previous colour.
                Glide.with(this).asBitmap().load(img).into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val i = resource.width / 2
                        PAGE_COLOR_HEADER = resource.getPixel(i, 20)
                        PAGE_COLOR_BOTTOM = resource.getPixel(i, resource.height - 3)
                        val bottomColor = resource.getPixel(i, (resource.height / 2))
                        nAdapter.defaultTextColor = App.getColor(if (cn.obsavan.toolutils.ColorUtils.isLight(bottomColor)) R.color.navBtnColorDay else R.color.navBtnColorNight)
                        App.runOnUi {
                            nAdapter.notifyItemRangeChanged(0, items.size)
                        }
                        upUi()
                    }

                })
                return
            }
            else -> {
                imageBack.visibility = View.GONE
            }
        }

        root.setBackgroundColor(backgroundColor)
        PAGE_COLOR_HEADER = backgroundColor
        PAGE_COLOR_BOTTOM = backgroundColor
        nAdapter.defaultTextColor = App.getColor(R.color.name)
        App.runOnUi {
            nAdapter.notifyItemRangeChanged(0, items.size)
        }

        upUi()
    }

    /**
     * Icon size comes from "图标大小" in dp (default 39) and is converted to px. The corner radius is
     * a percentage of half that size, taken from "圆角" or else "图标圆角" (default 100, a full circle).
     * For example, 39 dp at 3x density is 117 px, and a value of 50 gives 0.5 × 58 = 29 px,
     * because cardSize / 2 is integer division.
     */
    fun updateItemStyle(obj: EONObj) {
        if (!DimenUtils.isMainThread()) {
            App.runOnUi {
                updateItemStyle(obj)
            }
            return
        }

        nAdapter.cardSize = ViewUtils.dpToPx(obj.int_("图标大小", 39))
        nAdapter.cardRadius = (((obj.getInt("圆角") ?: obj.int_("图标圆角", 100)) / 100f) * (nAdapter.cardSize / 2)).toFloat()
        nAdapter.textSize = obj.int_("名称大小", 11)
        // A missing or empty name colour is stored as 0 instead of a parsed colour.
        val color = obj.getStr("名称颜色")
        if (color == null || color.isEmpty()) {
            nAdapter.textColor = 0
        } else {
            nAdapter.textColor = cn.obsavan.toolutils.ColorUtils.parseColor(color)
        }

        nAdapter.notifyDataSetChanged()
    }


    /**
     * Rebuilds items from the table, ordered by position, on the App.post queue, then redraws on
     * the UI thread. Clearing drops the placeholder, so in edit mode it is appended again. Does
     * nothing before onCreateView has created the adapter.
     */
    fun loadItems() {
        App.post {
            if (!::nAdapter.isInitialized)
                return@post
            try {
                readLock.lock()
                items.clear()
                items.addAll(LitePal.order("position asc").find(HomeItemSql::class.java))
                if (nAdapter.editMode) {
                    val sql = HomeItemSql().apply {
                        position = -1
                        img = "img:tianjia_fangkuai"
                    }
                    items.add(sql)
                } else if (items.size == 0) {
                    App.runOnUi {
                        listView.visibility = View.GONE
                    }
                }
                // The count is captured here, so the UI block shows the grid based on the list as
                // it was just rebuilt.
                val hasItems = items.size != 0
                App.runOnUi {
                    if (hasItems) listView.visibility = View.VISIBLE
                    nAdapter.notifyDataSetChanged()
                }
            } finally {
                readLock.unlock()
            }
        }
    }

    /**
     * The mode comes from "LOGO". Mode 0, the default, shows an image from "路径", else "图片", else
     * the built-in logo, sized by "宽度" and "高度" in dp (default 80). Mode 1 shows "文字" as text with
     * a size and bold and italic flags. Mode 2 hides both views, and any other value changes
     * nothing.
     */
    fun updateLogo(obj: EONObj) {
        if (!DimenUtils.isMainThread()) {
            App.runOnUi {
                updateLogo(obj)
            }
            return
        }

        when (obj.int_("LOGO", 0)) {
            0 -> {//图片
                logoImg.visibility = View.VISIBLE
                logoText.visibility = View.GONE
                var src = obj.getStr("路径")
                if (src == null) {
                    src = obj.str("图片", "img:logo")
                }
                Widget.loadImage(ctx, logoImg, src, true)
                logoImg.layoutParams.width = ViewUtils.dpToPx(obj.int_("宽度", 80))
                logoImg.layoutParams.height = ViewUtils.dpToPx(obj.int_("高度", 80))
            }
            1 -> {//文字
                logoImg.visibility = View.GONE
                logoText.visibility = View.VISIBLE
                logoText.text = obj.str("文字", "")
                logoText.textSize = obj.int_("字体大小", 20).toFloat()
                val b = obj.boolear("粗体", false)

                val lean = obj.boolear("斜体", false)
                logoText.typeface = when {
                    b && lean -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
                    b -> Typeface.defaultFromStyle(Typeface.BOLD)
                    lean -> Typeface.defaultFromStyle(Typeface.ITALIC)
                    else -> Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
            2 -> {
                logoImg.visibility = View.GONE
                logoText.visibility = View.GONE
            }
        }
    }

    /**
     * Only an "图标" value of 1 hides the button. A missing or any other value shows it with the
     * image from "路径", then "图片", then the default scan icon.
     */
    fun updateScanButton(obj: EONObj) {
        if (!DimenUtils.isMainThread()) {
            App.runOnUi {
                updateScanButton(obj)
            }
            return
        }

        val k = obj.getInt("图标")
        if (k == null || k != 1) {
            btnScan.visibility = View.VISIBLE
            Widget.loadImage(ctx, btnScan, obj.getStr("路径")
                    ?: (obj.getStr("图片")
                            ?: "img:saoma"), true)
        } else {
            btnScan.visibility = View.GONE
        }
    }

    /**
     * Missing or empty colours fall back to theme colours. The height "高度" defaults to 45 dp, and
     * the corner radius is "圆角" percent of half the height: 45 dp at 2x is 90 px, so the default
     * 50 gives 0.5 × 45 = 22.5 px. "透明度" is a transparency percentage, so 30 gives alpha 0.7.
     */
    fun updateSearchFrame(obj: EONObj) {
        if (!DimenUtils.isMainThread()) {
            App.runOnUi {
                updateSearchFrame(obj)
            }
            return
        }

        //search frame
        var color = obj.getStr("底色")
        if (color == null || color.isEmpty()) {
            frameSearchdiv.setCardBackgroundColor(App.getColor(R.color.touming))
        } else {
            frameSearchdiv.setCardBackgroundColor(cn.obsavan.toolutils.ColorUtils.parseColor(color))
        }

        color = obj.getStr("边框颜色")
        if (color == null || color.isEmpty()) {
            frameSearchdiv.setStrokeColor(App.getColor(R.color.text))
        } else {
            frameSearchdiv.setStrokeColor(cn.obsavan.toolutils.ColorUtils.parseColor(color))
        }

        var h = ViewUtils.dpToPx(obj.int_("高度", obj.int_("高度", 45)))
        frameSearchdiv.layoutParams.height = h
        frameSearchdiv.radius = (((obj.int_("圆角", 50) / 100f) * (h / 2)).toFloat())

        frameSearchdiv.alpha = (100.0f - obj.int_("透明度", 0)) / 100.0f
        frameSearchdiv.strokeWidth = ViewUtils.dpToPx(obj.int_("边框粗细", 1))
    }

    // restores the views faded or moved by a swipe gesture
    private fun resetSwipeViews() {
        ViewUtils.setAlpha(listView, 1f)
        ViewUtils.setAlpha(frameSearchdiv, 1f)
        ViewUtils.setAlpha(logoImg, 1f)
        val layoutParams = frameSearchdiv.layoutParams as RelativeLayout.LayoutParams
        // 10 dp is the same baseline margin that RootLayout reduces while a down swipe is in
        // progress.
        layoutParams.bottomMargin = ViewUtils.dpToPx(10)
        frameSearchdiv.layoutParams = layoutParams
    }

    /**
     * Watches vertical swipes on the home page outside edit mode. It only observes
     * dispatchTouchEvent and always passes each event on through super, so children still receive
     * every touch. A direction is chosen after 15 px of vertical travel. If horizontal travel
     * passes 15 px first, or no action is configured for that direction, the gesture is ignored
     * until the next ACTION_DOWN.
     */
    inner class RootLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, null) {
        /**
         * One swipe step is a thirtieth of the screen height. On a 1920 px screen a step is 64 px,
         * so five steps, or 320 px, are needed to run an action.
         */
        private var mSwipeUpY = AppData.screenHeight / 30

        // -1: ignored, 0: undecided, 1: up, 2: down
        private var mSwipeDownY = 0
        /**
         * Set on each move to the current step count, or to 0 if that count fell below the
         * previous one, so moving back before lifting cancels the action.
         */
        private var mSwipeMTh = 0
        private var mDownX = 0f
        private var mDownY = 0f
        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // Events pass straight through when null, in edit mode, or after the gesture was
            // marked ignored (-1); only a new ACTION_DOWN resets that state.
            if (ev == null || nAdapter.editMode || (mSwipeDownY == -1 && ev.action != MotionEvent.ACTION_DOWN)) return super.dispatchTouchEvent(ev)
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = ev.rawX
                    mDownY = ev.rawY
                    mSwipeDownY = 0
                    mSwipeMTh = 0
                }
                MotionEvent.ACTION_MOVE -> {
                    // my is upward travel in pixels since mDownY. For a down swipe it is mirrored
                    // to positive travel, and in both directions motion the wrong way counts as 0.
                    var my = mDownY - ev.rawY
                    when (mSwipeDownY) {
                        1 -> {
                            //向上
                            if (my < 0)
                                my = 0f
                        }
                        2 -> {
                            if (my > 0)
                                my = 0f
                            my = Math.abs(my)
                        }
                        0 -> {
                            // Once the direction is locked, mDownY is reset so that steps count
                            // from this point rather than from the touch-down.
                            if (Math.abs(my) > 15) {
                                mSwipeDownY = if (my > 0) {
                                    //向上
                                    if (AppConfigUtils.homeSwipeUp != "") 1 else -1
                                } else {
                                    if (AppConfigUtils.homeSwipeDown != "") 2 else -1
                                }
                                mDownY = ev.rawY
                            } else {
                                val mx = Math.abs(ev.rawX - mDownX)
                                if (mx > 15f) {
                                    mSwipeDownY = -1
                                }
                            }
                            return super.dispatchTouchEvent(ev)
                        }
                    }
                    // i is the number of whole steps travelled, capped at 5 for fading only;
                    // mSwipeMTh gets the uncapped value. For example, 200 px at 64 px per step
                    // gives 3 steps: the grid alpha becomes 0, and the search box or logo becomes
                    // 0.4.
                    var i = (my / mSwipeUpY).toInt()
                    mSwipeMTh = if (i >= mSwipeMTh) i else 0

                    if (i > 5)
                        i = 5
                    ViewUtils.setAlpha(listView, 1.0f - i / 3f)
                    if (mSwipeDownY == 1) {
                        //搜索框
                        ViewUtils.setAlpha(frameSearchdiv, 1.0f - i / 5f)
                    } else {
                        // A down swipe fades the logo and shrinks the search box's bottom margin
                        // by a fifth of the travel, so 200 px takes 40 px off the 10 dp baseline.
                        ViewUtils.setAlpha(logoImg, 1.0f - i / 5f)
                        val layoutParams = frameSearchdiv.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.bottomMargin = ViewUtils.dpToPx(10) - my.toInt() / 5
                        frameSearchdiv.layoutParams = layoutParams
                    }

                    return super.dispatchTouchEvent(ev)
                }
                MotionEvent.ACTION_UP -> {
                    // Lifting with a step count of 0 just passes the event on.
                    if (mSwipeMTh == 0)
                        return super.dispatchTouchEvent(ev)
                    //松手
                    if (mSwipeMTh >= 5) {
                        val evname: String
                        val errFun: E3Interpreter.ErrorHandler
                        if (mSwipeDownY == 2) {
                            evname = AppConfigUtils.homeSwipeDown
                            errFun = object : E3Interpreter.ErrorHandler() {
                                override fun onError(E: E3Exception) {
                                    DiaUtils.showText("执行设定失败 $E \n ${AppConfigUtils.homeSwipeDown}")
                                }
                            }
                        } else {
                            evname = AppConfigUtils.homeSwipeUp
                            errFun = object : E3Interpreter.ErrorHandler() {
                                override fun onError(E: E3Exception) {
                                    DiaUtils.showText("执行设定失败 $E \n ${AppConfigUtils.homeSwipeUp}")
                                }
                            }
                        }

                        ERunManager.runOnView(rootView, evname, errFun)

                        postDelayed({
                            resetSwipeViews()
                        }, 500)
                    } else {
                        postDelayed({
                            resetSwipeViews()
                        }, 10)
                    }
                }
            }
            // Every other action, including ACTION_CANCEL, is passed on unchanged.
            return super.dispatchTouchEvent(ev)
        }
    }
}
