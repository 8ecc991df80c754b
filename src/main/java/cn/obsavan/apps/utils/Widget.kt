/*
 * Collects UI helpers for the browser: building menu entries whose click, long-press and checked
 * states are script strings, opening pickers and dialogs, sizing and placing dialogs on screen,
 * and loading icons and pictures into ImageViews. Most entry points wrap their arguments in an
 * action object and pass it to App.runWithActivity, sometimes inside App.post. showAdaptiveDialog
 * chooses between showBottomDialog and showUDialog by screen orientation, and showUDialog turns
 * preset negative widths into pixels through resolveSize. loadImage picks a path by address
 * prefix, recurses once for a cached network image, and draws "t:" text icons with
 * createTextBitmap. Screen size, paths and the current UA are read from AppData on each call.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.conf.AppConfigUtils
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextPaint
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.jusou.R
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.ivue.BottomDialogFragment
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.pw.Pw
import cn.nr19.u.view.list.list_ed.EdListAdapter
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

import cn.obsavan.toolutils.ColorUtils
import org.litepal.LitePal

import java.io.File
import cn.obsavan.toolutils.ViewUtils

/**
 * Stateless singleton; nothing is cached between calls, so every size and position below comes
 * from AppData at call time.
 */
object Widget {

    /** Shares the picture at this address as an image file. */
    fun shareImage(picUrl: String) {
        App.runWithActivity(ShareImageAction(picUrl))
    }

    /**
     * Builds a new list on each call, and the insertion order is the menu order. Some icons are
     * shared: houtui, chuangkou and e2 each appear twice.
     */
    fun getMenuItems(): List<ListItem> {
        val items = ArrayList<ListItem>()
        items.add(createListItem(R.string.窗口管理, "chuangkou", "M.窗口管理()"))
        // Back runs a normal back on click and the forced back on long press.
        items.add(createListItem(R.string.后退, "houtui", "M.后退()", "M.强制后退()"))
        items.add(createListItem(R.string.前进, "qianjin", "M.前进()"))
        items.add(createListItem(R.string.强制后退, "houtui", "M.强制后退()"))
        items.add(createListItem(R.string.首页, "zhuye", "M.首页()"))
        items.add(createListItem(R.string.菜单, "caidan", "M.菜单()"))
        items.add(createListItem(R.string.刷新, "shuaxin", "M.刷新()"))
        items.add(createListItem(R.string.退出, "tuichu", "M.退出()"))
        items.add(createListItem(R.string.网页脚本, "jiaoben", "打开(\"dia:script\")"))
        items.add(createListItem(R.string.分享, "fenxiang", "M.分享()"))
        items.add(createListItem(R.string.书签, "shuqian", "打开(\":bookmark\")"))
        items.add(createListItem(R.string.历史, "lishi", "打开(\":history\")"))
        items.add(createListItem(R.string.悬浮视频, "xuanfushiping", "M.悬浮视频()", check = "M.是否启用悬浮视频()"))
        // Ad filtering toggles on click, opens the ":set-ad" page on long press, and takes its
        // checked state from the third script.
        items.add(createListItem(R.string.过滤广告, "lanjieguanggao", "M.过滤广告()", "打开(\":set-ad\")", "M.是否启用过滤广告()"))
        items.add(createListItem(R.string.无痕模式, "yinsimoshi", "M.隐私模式()", check = "M.是否启用无痕模式()"))
        items.add(createListItem(R.string.电脑模式, "diannaomoshi", "M.电脑模式()", check = "M.是否启用电脑版()"))
        items.add(createListItem(R.string.添加书签, "tianjiashuqian", "M.添加书签()", check = "M.书签记录是否存在()"))
        items.add(createListItem(R.string.下载, "xiazai", "打开(\":download\")"))
        items.add(createListItem(R.string.审查元素, "shenchayuanshu", "M.审查元素()"))
        items.add(createListItem(R.string.扩展, "kuozhan", "M.扩展()"))
        items.add(createListItem(R.string.设置, "shezhi", "打开(\":setup\")"))
        items.add(createListItem(R.string.网站设置, "wangzhanshezhi", "M.网站设置()"))
        items.add(createListItem(R.string.无图模式, "wutu", "M.无图模式()", check = "M.是否启用无图模式()"))
        items.add(createListItem(R.string.夜间模式, "yejianmoshi", "M.夜间模式()", "打开(\":set-ui\")", "M.是否启用夜间模式()"))
        items.add(createListItem(R.string.阅读模式, "yuedumoshi", "M.阅读模式()", check = "M.是否启用阅读模式()"))
        items.add(createListItem(R.string.全屏模式, "quanping", "M.全屏模式()", check = "M.是否启用全屏模式()"))
        items.add(createListItem(R.string.加载日记, "jiazairiji", "M.资源记录()"))
        items.add(createListItem(R.string.页内查找, "yeneichazhao", "M.页内查找()"))
        items.add(createListItem(R.string.简手册, "e2", "打开(\":e3help\")"))
        items.add(createListItem(R.string.简调试, "e3debug", "打开(\":e3\")"))
        items.add(createListItem(R.string.E2调试, "e2", "打开(\":e2\")"))
        items.add(createListItem(R.string.UA设置, "uashezhi", "M.UA设置()"))
        items.add(createListItem(R.string.源码, "yuanma", "M.源码()"))
        items.add(createListItem(R.string.翻译, "fanyi", "M.翻译()"))
        items.add(createListItem(R.string.投屏, "touping", "M.投屏()"))
        items.add(createListItem(R.string.搜索, "sousuo", "M.搜索()"))
        items.add(createListItem(R.string.关闭, "x", "M.关闭()"))
        items.add(createListItem(R.string.创建窗口, "chuangkou", "M.创建窗口()"))
        return items
    }

    /** Picks one of the app functions (getMenuItems) at x,y, or from a bottom sheet when x is 0. */
    fun showFunctionList(callback: (ListItem) -> Unit, x: Float, y: Float) {
        App.runWithActivity(AppFunctionPicker(x, y, callback))
    }

    /** Picks one of the app's function icons at x,y, or from a bottom sheet when x is 0. */
    fun pickGalleryIcon(callback: (String) -> Unit, x: Float, y: Float) {
        App.runWithActivity(AppIconPicker(x, y, callback))
    }

    /** Edits a text icon, its text followed by "#rrggbb". */
    fun editTextIcon(text: String, callback: (String) -> Unit) {
        DiaUtils.showInputText(App.getStringRes(R.string.文字图标), "#", text, callback)
    }

    /** Opens the cast (DLNA) dialog with the given name and address. */
    fun touping(name: String, url: String) {
        App.runWithActivity(DlnaDialogAction(name, url))
    }

    /**
     * Switches PC mode to pc and offers the site's own version for it (without or with "m."):
     * back gets the address to load, the site's other version or url itself.
     */
    fun setPcMode(pc: Boolean, hostName: String, back: (String) -> Unit, url: String) {
        // PC mode is saved before the question is asked, so it changes even if the user cancels.
        // With pc true and hostName "m.abc", newHost is "abc". With pc false and hostName "abc",
        // newHost is "m.abc". With pc true and a host that has no "m." prefix, newHost equals
        // hostName and the address stays the same.
        AppConfigUtils.setPcMode(pc)
        val newHost = if (pc) hostName.removePrefix("m.") else "m.$hostName"
        // Index 0 is the first (confirm) button. Any other index hands back the original url.
        DiaUtils.showTextWithButtons("是否同时打开 $newHost ？", App.getStringRes(R.string.确定), App.getStringRes(R.string.取消)) {
            // replaceFirst swaps only the first literal occurrence of hostName, which is normally
            // the host part of the address.
            back(if (it == 0) url.replaceFirst(hostName, newHost) else url)
        }
    }

    fun showFanyiDialog(text: String) {
        val dialog = FanyiDialog()
        // The text must be set on the dialog before it is handed over to be shown.
        dialog.initialText = text
        App.runWithActivity(FanyiDialogAction(dialog))
    }

    fun editHomeItem(id: String, item: HomeItemSql, completeCallback: (HomeItemSql) -> Unit) {
        App.runWithActivity(EditHomeItemAction(id, item, completeCallback))
    }

    fun showFileChooser(root: String?, callback: (String) -> Unit, sx: Float, sy: Float, ext: String) {
        // selDir is false, so this chooser returns files only.
        showFileDialog(root, false, callback, sx, sy, ext)
    }

    fun showList(sx: Float, sy: Float, list: List<ListItem>, msg: String, callback: (Int) -> Unit) {
        // Passes 0 as both cid and def.
        showSelList(sx, sy, 0, 0, list, msg, callback)
    }

    fun showSelList(sx: Float, sy: Float, cid: Int, def: Int, list: List<ListItem>, msg: String, callback: (Int) -> Unit) {
        App.runWithActivity(SelListContentBuilder(msg, list, def, sx, sy, cid, callback))
    }

    fun showFileSel(sx: Float, sy: Float, defDir: String, callback: (String) -> Unit, vararg exts: String) {
        Pw.requestFileReadWrite {
            // The picker is built only inside the callback given to Pw.requestFileReadWrite. The
            // vararg extensions are copied into a fresh array.
            FileSelectLambda(sx, sy, callback, defDir, arrayOf(*exts))()
        }
    }

    fun showDialogA(
        msg: String,
        view: View,
        sx: Float,
        sy: Float,
        w: Int,
        h: Int,
        callback: (View, Dialog?, ImageView?, TextView?, TextView?) -> Unit
    ) {
        // App.post defers the whole activity lookup, not just the dialog creation.
        App.post {
            App.runWithActivity(DialogALambda(msg, view, sx, sy, w, h, callback))
        }
    }

    fun showColorTools(color: Int, defAlpha: Boolean, callback: (Int) -> Unit) {
        App.post {
            App.runWithActivity(ColorToolsLambda(color, defAlpha, callback))
        }
    }

    fun selImageView(callback: (String) -> Unit) {
        // The picked image comes back through MainActivity's result callback.
        App.withMainActivity(SelImageHandler(callback))
    }

    /**
     * The "img:" prefix makes loadImage look the icon up as a mipmap, then as an asset png. The
     * label comes from the string resource. The data keys "点击", "长按" and "选中" hold the click,
     * long-press and checked scripts. Omitted scripts are stored as empty strings.
     */
    fun createListItem(name: Int, icon: String, d1: String, d2: String = "", check: String = ""): ListItem{
        val o = ListItem().apply {
            img = "img:$icon"
            this.name = App.getContext().getString(name)

            setData("点击", d1)
            setData("长按", d2)
            setData("选中", check)
        }

        return o
    }

    /**
     * 竖屏时显示底部弹窗，横屏时显示定位弹窗
     */
    fun showAdaptiveDialog(view: View, px: Float, py: Float, w: Int, h: Int, callback: (Any) -> Unit) {
        // Only a strictly taller-than-wide screen counts as portrait; a square screen gets the
        // positioned dialog. The callback receives either a BottomDialogFragment or a
        // TouchDismissDialog.
        if (AppData.screenWidth < AppData.screenHeight) {
            showBottomDialog(view, true, w, h, callback)
        } else {
            showUDialog(view, px, py, w, h, callback)
        }
    }

    fun showUDialog(view: View, px: Float, py: Float, w: Int, h: Int, callback: (UDialog.TouchDismissDialog) -> Unit) {
        // Widths below -2, meaning the presets -5 to -8, are resolved with size 0 into fixed dp.
        // For example, -7 becomes 320dp. Other values pass through unchanged.
        val width = if (w < -2) resolveSize(0, w) else w
        // -2 and 0 both mean the 260dp default, -1 means full screen width, and any other value is
        // a pixel width.
        val result1 = if (width == -2) {  // 默认宽
            ViewUtils.dpToPx(260)
        } else if (width == -1) { // 填充满屏
            AppData.screenWidth
        } else if (width == 0) { // 默认宽
            ViewUtils.dpToPx(260)
        } else { // 指定宽
            width
        }
        val width1 = if (result1 > AppData.screenWidth) AppData.screenWidth else result1 // 超过屏幕则采用屏幕宽度

        var thisH = h
        // A height of 0 means automatic. Example: screenHeight 1800 and py 150 is below 200, so
        // the height is 1440, which the 800dp cap below may then reduce.
        if (thisH == 0) {
            thisH = if (py < AppData.screenHeight / 9) {  // 靠近顶部时，80%高度
                (AppData.screenHeight * 0.8).toInt()
            } else {                                      // 默认高
                ViewUtils.dpToPx(390)
            }
        }
        // The 800dp cap is applied first. Only a height still taller than the screen falls back to
        // 90% of the screen height.
        if (thisH > ViewUtils.dpToPx(800)) thisH = ViewUtils.dpToPx(800)
        if (thisH > AppData.screenHeight) thisH = (AppData.screenHeight * 0.9).toInt()

        // Puts the touch point one third of the way into the dialog. Example: px 600 and width 780
        // give xpos 340. If that is negative, the left edge moves to px itself, or to 0 when px is
        // not positive.
        var xpos = px - width1 / 3
        if (xpos < 0) {
            xpos = if (px > 0) px else 0f
        }
        // The 6dp edge margin is enforced only for widths up to 80% of the screen. Wider dialogs
        // keep the xpos computed above.
        if (width1 > 10 && width1 <= AppData.screenWidth * 0.8) {
            if (xpos < ViewUtils.dpToPx(6)) {
                xpos = ViewUtils.dpToPx(6).toFloat()
            } else if (xpos + width1 >= AppData.screenWidth) {
                xpos = (AppData.screenWidth - ViewUtils.dpToPx(6) - width1).toFloat()
            }
        }
        // Requires a current activity; the !! throws if App.getAc() returns null.
        val dia = UDialog(App.getAc()!!).showAtPosition(view, width1, thisH, xpos, py)
        callback(dia)
    }

    fun showBottomDialog(view: View, d: Boolean, w: Int, h: Int, callback: (BottomDialogFragment) -> Unit) {
        val width = if (w > 0) w else AppData.screenWidth
        val height = if (h < 1) ViewUtils.dpToPx(390) else (if (h > ViewUtils.dpToPx(800)) ViewUtils.dpToPx(800) else h)

        val dia = BottomDialogFragment()
        // Arguments are attached before show so the fragment can read displayCloseButton when it
        // is created.
        dia.arguments = Bundle()
        dia.requireArguments().putBoolean("displayCloseButton", d)
        // A view can have only one parent, so it is detached from any previous one before being
        // added; addView would otherwise throw. If frameContent is null, the view is not added,
        // but the callback still runs.
        dia.pendingAction = {
            if (view.parent != null)
                (view.parent as ViewGroup).removeView(view)
            dia.frameContent?.addView(view)
            callback(dia)
        }
        // Shown under the fragment tag "new" through App.post.
        App.post {
            dia.show(App.getAc()!!.supportFragmentManager, "new")
        }
    }

    /**
     * 显示UA选择器
     */
    fun showUaSetupDialog(px: Float, py: Float, def: String = AppData.webviewUa, callback: (String) -> Unit) {
        // The default entry is always first, and its msg is the built-in UA. Saved UaSql rows
        // follow in the order LitePal returns them, with their ids narrowed to Int.
        val items = ArrayList<ListItem>()
        items.add(ListItem(App.getStringRes(R.string.默认), AppData.webviewDefaultUa))
        val list = LitePal.findAll(UaSql::class.java)
        for (item in list) {
            val listItem = ListItem(item.name, item.value)
            listItem.id = item.id.toInt()
            items.add(listItem)
        }
        // The default entry starts out selected. The loop below moves the selection to the first
        // entry whose UA equals def and ignores later duplicates. If def is the default UA, entry
        // 0 matches itself and stays selected.
        if (items.size > 0) {
            items[0].isSelected = true
        }
        for (it in items) {
            if (it.msg == def) {  // 当前应用了该UA
                if (items.size > 0) items[0].isSelected = false  // 去默认选中
                it.isSelected = true
                break
            }
        }
        App.runWithActivity(UaSetupDialogBuilder(items, px, py, callback))
    }

    fun showFileDialog(root: String?, selDir: Boolean, callback: (String) -> Unit, sx: Float, sy: Float, ext: String) {
        // Inflating needs a current activity. The list is configured after the dialog call;
        // loadFolder runs last.
        val view = View.inflate(App.getAc()!!, R.layout.widget_dia_files, null)
        val listView = view.findViewById<TreeFileList>(R.id.listView)

        // A nonzero sx shows a positioned dialog at the default 260dp width and automatic height.
        // sx of 0 goes through DiaUtils.newView instead.
        if (sx != 0f) {
            showUDialog(view, sx, sy, 0, 0, FileChooserBinder(view, callback, listView))
        } else {
            val handler = FileDialogBinder(view, listView, callback)
            DiaUtils.newView(view, handler)
        }

        listView.selectDir = selDir
        listView.selectFile = true // 是否为选择文件
        listView.fileExt = ext // 文件扩展名
        // A null root falls back to AppData.sdcardPath.
        listView.loadFolder(root ?: AppData.sdcardPath) // 加载根目录

    }

    /**
     * 将几种万能尺寸转换为dp/px
     * @param size 参照尺寸，为 0 时按固定 dp 换算
     * @param value 尺寸值
     * @return 尺寸
     */
    fun resolveSize(size: Int, value: Int): Int {
        // The presets -5, -6, -7 and -8 map to fixed dp when size is 0. Otherwise they map to 35%,
        // 65%, 80% and 95% of size, truncated. Example: size 1080 with -6 gives 702. Every other
        // value, including -1, -2 and 0, is returned unchanged.
        if (size == 0) {
            return when (value) {
                -5 -> {
                    ViewUtils.dpToPx(220)
                }
                -6 -> {
                    ViewUtils.dpToPx(260)
                }
                -7 -> {
                    ViewUtils.dpToPx(320)
                }
                -8 -> {
                    ViewUtils.dpToPx(390)
                }
                else -> {
                    value
                }
            }
        } else {
            val w = size.toDouble()
            return when (value) {
                -5 -> {
                    (w * 0.35).toInt()
                }
                -6 -> {
                    (w * 0.65).toInt()
                }
                -7 -> {
                    (w * 0.8).toInt()
                }
                -8 -> {
                    (w * 0.95).toInt()
                }
                else -> {
                    value
                }
            }
        }
    }

    /**
     * 加载图片到 ImageView，支持 img:、file、本地路径、data:image、http、apk:、t: 等格式
     */
    fun loadImage(context: Context, imageView: ImageView, url: String, cache: Boolean): Boolean {
        // Returns false only when an "img:" name is found neither as a mipmap nor as an asset png.
        // Every other path returns true, including failed decodes and unknown schemes. Checks run
        // in order: img:, a "file" prefix, an existing local path, then data:image, http, apk: and
        // t:.
        var url = url
        url = url.trim()
        if (url.startsWith("img:")) {
            // getIdentifier returns 0 when no mipmap has that name.
            val apkRes = context.resources.getIdentifier(
                url.substring(4), "mipmap", context.packageName
            )
            if (apkRes != 0) {
                imageView.setImageResource(apkRes)
            } else if (FileUtils.assetExists(
                    context,
                    "png/" + url.substring(4) + ".png"
                )
            ) {
                Glide.with(context).load("file:///android_asset/png/" + url.substring(4) + ".png").into(imageView)
            } else {
                return false
            }
            return true
        }
        if (url.startsWith("file")) {
            Glide.with(context).load(url).into(imageView)
        } else {
            var exists = false
            // A path that throws while being checked is treated as not existing.
            try {
                exists = File(url).exists()
            } catch (e: Exception) {
            }
            if (!exists) {
                var drawable: Drawable? = null
                var bitmap: Bitmap? = null
                if (url.startsWith("data:image")) {
                    try {
                        val base64 = StringUtils.substringAfterFirst(url, ";base64,")
                        // If no ";base64," marker yields a payload, the whole address is decoded
                        // instead. A decode failure returns true and leaves the view unchanged.
                        val b = Base64.decode(base64 ?: url, 0)
                        bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        return true
                    }
                } else if (url.startsWith("http")) {
                    // 链接末尾可带 @{...} 形式的请求头 JSON
                    val o = StringUtils.substringAfterLast(url, "@{")
                    val headers = HashMap<String, String>()
                    val glideUrl: GlideUrl
                    if (o == null) {
                        glideUrl = GlideUrl(url, Headers { headers })
                    } else {
                        // If the JSON does not parse, the full address, suffix included, is
                        // requested with no headers.
                        glideUrl = try {
                            val maps = GsonUtils.fromJson<Map<String, String>>(
                                "{$o", GsonUtils.getMapType(String::class.java, String::class.java)
                            )
                            for ((key, value) in maps) {
                                headers[key] = value
                            }
                            GlideUrl(
                                StringUtils.substringBeforeLast(
                                    url, "@{"
                                ),
                                Headers { headers }
                            )
                        }catch (e: java.lang.Exception){
                            e.printStackTrace()
                            GlideUrl(url, Headers { headers })
                        }
                    }

                    if (cache) {
                        // The cache file name is the MD5 of the full address, header suffix
                        // included, plus ".img.tmp" in AppData.imageCacheDir.
                        val imgCachePath = AppData.imageCacheDir + DimenUtils.getMD5(url) + ".img.tmp"
                        var ecac = false
                        try {
                            ecac = File(imgCachePath).exists()
                        }catch (e: java.lang.Exception){ }

                        if (ecac) {
                            // A cached file is loaded by calling loadImage again with its path, so
                            // the network is not used.
                            return loadImage(context, imageView, imgCachePath, cache)
                        } else {
                            // Glide keeps both the original and the transformed image in its disk
                            // cache. The cache path and the view are handed to SaveBitmapTarget.
                            Glide.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(glideUrl)
                                .into(SaveBitmapTarget(imgCachePath, imageView))
                            return true
                        }
                    } else {
                        // Without caching, R.mipmap.browser is shown until the image arrives.
                        Glide.with(context).asDrawable().load(glideUrl).placeholder(R.mipmap.browser).into(imageView)
                        return true
                    }
                } else if (url.startsWith("apk:")) {
                    val apk = url.substring(4)
                    val pm = context.packageManager
                    val info = pm.getPackageArchiveInfo(apk, 1)
                    if (info != null) {
                        val appInfo = info.applicationInfo
                        // The source paths are pointed at the archive so loadIcon can read
                        // resources from a package that is not installed.
                        appInfo.sourceDir = apk
                        appInfo.publicSourceDir = apk
                        try {
                            drawable = appInfo.loadIcon(pm)
                        } catch (e2: OutOfMemoryError) {
                            e2.toString()
                        }
                    }
                    imageView.setImageDrawable(drawable)
                    return true
                } else if (!url.startsWith("t:")) {
                    return true
                } else {
                    try {
                        // Format "t:text#rrggbb". Example: "t:AB#ff0000" gives the text "AB" and a
                        // red background. isLight picks R.color.bai text on light backgrounds and
                        // R.color.name otherwise. The text size is 10 px.
                        val s = StringUtils.substringBetween(url, ":", "#") ?: ""
                        val color = ColorUtils.parseColor("#" + StringUtils.substringAfterFirst(url, "#"))
                        val textColor = if (!ColorUtils.isLight(color)) App.getColor(R.color.name) else App.getColor(R.color.bai)
                        bitmap = Widget.createTextBitmap(color, s, 10, textColor)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        return true
                    }
                }
                try {
                    // BitmapFactory returns null for bytes it cannot decode, and a null bitmap
                    // clears the view.
                    imageView.setImageBitmap(bitmap)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                Glide.with(context).load("file://$url").into(imageView)
            }
            return true
        }
        return true
    }

    /**
     * 生成一个文字图片
     */
    fun createTextBitmap(bg: Int, text: String, size: Int, color: Int): Bitmap? {
        // The bitmap is sized exactly to the text: width is the rounded-up measured width, and
        // height is the rounded-up sum of |top| and |bottom|. The baseline is drawn at |ascent| so
        // that glyphs start at the top edge. Empty text measures 0 wide, and Bitmap.createBitmap
        // rejects a zero width with an IllegalArgumentException, which the "t:" branch of
        // loadImage catches.
        val textPaint = TextPaint()
        textPaint.textSize = size.toFloat()
        textPaint.color = color
        val w: Int = Math.ceil(textPaint.measureText(text).toDouble()).toInt()
        val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        val h: Int = Math.ceil(Math.abs(fontMetrics.bottom).toDouble() + Math.abs(fontMetrics.top)).toInt()
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(bg)
        val canvas = Canvas(bitmap)
        canvas.drawText(text, 0f, Math.abs(fontMetrics.ascent), textPaint)
        return bitmap
    }
}
