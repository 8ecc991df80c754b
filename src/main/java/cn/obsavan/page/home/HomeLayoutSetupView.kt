/*
 * Builds a settings panel for customizing the home page and keeps the edited configuration in one
 * EONObj. inin stores a configuration in data and then, on the UI thread, rebuilds five section
 * containers (background, LOGO, search box, items, scan button) from its groups. Each control
 * writes its value into its group object and passes that group to saveValue, which puts it into
 * data under the group key and calls onUpDataListener with data and that key. upLogo and upScan
 * rebuild their own sections whenever their mode changes, since the controls shown depend on the
 * mode. inin must run before edits are stored, because saveValue only writes while data is
 * non-null.
 */
package cn.obsavan.page.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.item.ItemRequest
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.view.setup.SetupPanel
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import java.io.File
import cn.obsavan.toolutils.ViewUtils

/**
 * Settings panel whose rows are added to rootLayout from SetupPanel; the section containers below
 * are placed once in init and refilled by inin, upLogo and upScan.
 */
@SuppressLint("SetTextI18n")
class HomeLayoutSetupView(context: Context, attrs: AttributeSet?): SetupPanel(context, attrs) {
    /**
     * Receives the whole configuration and the key of the group that changed; after a reset the
     * key is an empty string.
     */
    var onUpDataListener: ((EONObj, String) -> Unit)? = null

    /**
     * Each section gets its own vertical container, so one section can be cleared and rebuilt
     * without touching the others or the dividers between them.
     */
    val set_back = LinearLayout(context,attrs)
    val set_logo = LinearLayout(context,attrs)
    val set_search = LinearLayout(context,attrs)
    val set_bookmark = LinearLayout(context,attrs)
    val set_scan = LinearLayout(context,attrs)

    companion object {
        // Background tag selected when the stored index is missing or out of range; index 0 is the
        // none option.
        const val defaultIndex = 0
    }



    /**
     * Configuration being edited; it stays null until inin is called, and until then saveValue
     * stores nothing.
     */
    var data: EONObj? = null


    /**
     * The order of the addView calls fixes the on-screen order of the sections, each separated by
     * a divider.
     */
    init {
        addTextItem(rootLayout,"首页定制").setPadding(0, ViewUtils.dpToPx(20),0, ViewUtils.dpToPx(10))
        addDivider()

        set_back.orientation = LinearLayout.VERTICAL
        rootLayout.addView(set_back,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addDivider()
        set_logo.orientation = LinearLayout.VERTICAL
        rootLayout.addView(set_logo,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addDivider()
        set_search.orientation = LinearLayout.VERTICAL
        rootLayout.addView(set_search)
        addDivider()
        set_bookmark.orientation = LinearLayout.VERTICAL
        rootLayout.addView(set_bookmark)
        addDivider()
        set_scan.orientation = LinearLayout.VERTICAL
        rootLayout.addView(set_scan)
        addDivider()

        addTextItem(rootLayout,"恢复默认配置").apply {
            setPadding(0, ViewUtils.dpToPx(20),0, ViewUtils.dpToPx(20))
            setOnClickListener {
                // Loads a default with empty background, search box and item groups and an 80 by
                // 80 LOGO; the saveValue call then notifies the listener with the new data and an
                // empty key.
                inin(EONObj("{背景:{},搜索框:{},LOGO:{宽度:80,高度:80},项目:{}}"))
                saveValue("", null)
            }
        }
    }

    // 写入（或删除）某一分组的配置，并通知监听器
    fun saveValue(key: String, obj: EONObj?) {
        // A null obj removes the group from data; when data is null nothing is stored, but the
        // listener still fires with a fresh empty EONObj.
        data?.let {
            if (obj == null) {
                it.datas.remove(key)
            } else {
                it.put(key, obj)
            }
        }
        onUpDataListener?.invoke(data ?: EONObj(), key)
    }

    // 按配置重建各设置分组
    fun inin(eon: EONObj) {
        // data is set before posting to the UI thread, so a saveValue right after inin, as in the
        // reset button, already sees the new configuration.
        data = eon
        App.runOnUi {
            // 背景
            val back = eon.getEONObj("背景") ?: EONObj()
            set_back.removeAllViews()
            addSectionTitle(set_back, "背景")
            val backTag = addTagGroup(set_back, { view, index ->
                val back = data?.getEONObj("背景") ?: EONObj()
                when(index) {
                    1 -> Widget.selImageView {
                        back.put("图片", it)
                        back.put("背景", index)
                        saveValue("背景", back)
                        updateTagSelection(view.parent as ViewGroup, index)
                    }
                    2 -> {
                        // An empty or unparsable stored color falls back to 0 as the picker's
                        // starting color.
                        val color = try {
                            Color.parseColor(back.getStr("底色") ?: "")
                        }catch (e: Exception) {
                            0
                        }
                        Widget.showColorTools(color, false) {
                            back.put("底色", ColorUtils.toRgbHex(it))
                            back.put("背景", index)
                            saveValue("背景", back)
                            updateTagSelection(view.parent as ViewGroup, index)
                        }
                    }
                    else -> {
                        // Choosing none clears the group object and removes the background group
                        // from data entirely.
                        back.datas.clear()
                        saveValue("背景", null)
                        updateTagSelection(view.parent as ViewGroup, index)
                    }
                }
            }, "无","图片","颜色")

            val idx = back.getInt("背景") ?: defaultIndex
            // Out-of-range stored indexes select the default rather than the nearest tag; for
            // example, 3 and -1 both select index 0.
            updateTagSelection(backTag, if (idx < 0) { defaultIndex } else if (idx > 2) { defaultIndex } else idx)

            upLogo(eon.getEONObj("LOGO") ?: EONObj())

            // 搜索框
            val search = eon.getEONObj("搜索框") ?: EONObj()
            set_search.removeAllViews()
            addSectionTitle(set_search, "搜索框")

            addColorItem(set_search, "底色", search.str("底色","")) {
                search.put("底色", it)
                saveValue("搜索框", search)
            }
            addColorItem(set_search, "边框颜色", search.str("边框颜色","")) {
                search.put("边框颜色", it)
                saveValue("搜索框", search)
            }
            // Border thickness ranges from 0 to 6 dp with 1 as the default; the label shows the
            // stored value followed by its unit.
            addSeekItem(set_search, "边框粗细", search.int_("边框粗细", 1).toString() + "dp",search.int_("边框粗细", 1),6,{i, txt ->
                txt.text = "${i}dp"
                search.put("边框粗细", i)
                saveValue("搜索框", search)
            })

            addSeekItem(set_search, "透明度", search.int_("透明度", 0).toString() + "%",search.int_("透明度", 0),100,{i, txt ->
                txt.text = "${i}%"
                search.put("透明度", i)
                saveValue("搜索框", search)
            })

            // Corner radius is stored as a percent from 0 to 100 with a default of 50; the height
            // below ranges from 0 to 90 dp with a default of 45.
            addSeekItem(set_search, "圆角", search.int_("圆角", 50).toString() + "%",search.int_("圆角", 50),100,{i, txt ->
                txt.text = "${i}%"
                search.put("圆角", i)
                saveValue("搜索框", search)
            })

            addSeekItem(set_search, "高度", search.int_("高度", 45).toString() + "dp",search.int_("高度", 45),90,{i, txt ->
                txt.text = "${i}dp"
                search.put("高度", i)
                saveValue("搜索框", search)
            })


            // 项目显示
            val book = eon.getEONObj("项目") ?: EONObj()
            set_bookmark.removeAllViews()
            addSectionTitle(set_bookmark, "项目")
            val bookmarkSize = book.int_("图标大小", 39)
            // The seek bar holds the size minus 10, so with max 50 the icon size ranges from 10 to
            // 60 dp; the default of 39 starts the bar at 29.
            addSeekItem(set_bookmark, "图标大小",  "${bookmarkSize}dp", bookmarkSize - 10, 50, {
                index, e1 ->
                e1.text = "${index + 10}dp"
                book.put("图标大小", index + 10)
                saveValue("项目", book)
            })

            // 圆角
            val yj = book.int_("圆角", 100)
            addSeekItem(set_bookmark, "圆角",  "${yj}%", yj, 100, {
                    index, e1 ->
                e1.text = "${index}%"
                book.put("圆角", index)
                saveValue("项目", book)
            })

            // 名称大小
            val namesize = book.int_("名称大小", 11)
            // Same offset scheme with 8: bar values 0 to 10 map to name sizes 8 to 18 dp, and the
            // default of 11 starts the bar at 3.
            addSeekItem(set_bookmark, "名称大小",  "${namesize}dp", namesize - 8, 10, {
                    index, e1 ->
                e1.text = "${index + 8}dp"
                book.put("名称大小", index + 8)
                saveValue("项目", book)
            })

            // 扫码按钮
            val scan = eon.getEONObj("扫码按钮")
            // A missing scan group is edited through a new object, which only enters data once a
            // control saves it.
            upScan(scan ?: EONObj())
        }
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun upLogo(k: EONObj) {
        set_logo.removeAllViews()
        addSectionTitle(set_logo, "LOGO")
        // Tags map to modes 0 image, 1 text and 2 none; for text, the mode is stored only after
        // the user confirms a text, and each tap rebuilds the section so that mode's own controls
        // appear.
        addTagGroup(set_logo, { it, index ->
            if (index == 1) {
                DiaUtils.showInputText(App.getStringRes(R.string.文字), "", k.str("文字", "")) {
                    k.put("文字", it)
                    k.put("LOGO", index)
                    upLogo(k)
                    saveValue("LOGO", k)
                }
            } else {
                k.put("LOGO", index)
                saveValue("LOGO", k)
                upLogo(k)
            }
        }, "图片","文字", "无").apply {
            updateTagSelection(this, k.int_("LOGO", 0))
        }

        when(k.int_("LOGO", 0)) {
            0 -> {
                // Writes the default mode into k explicitly, so it is present when k is next
                // saved.
                k.put("LOGO", 0)
                val item = addClickValueItem(set_logo,"图标", k.str("路径", "img:logo"))
                val txt  = item.findViewById<TextView>(R.id.value)

                item.setOnClickListener(LogoClickListener(this, txt, k, "LOGO"))

                val width = k.int_("宽度", 80)
                var height = k.int_("高度", 80)

                // The width bar holds the width minus 10 with max 300, giving 10 to 310 dp; the
                // height bar below uses max 150, giving 10 to 160 dp.
                addSeekItem(set_logo, "宽度", "${width}dp", width - 10,300, {
                        index, e1 ->
                    e1.text = "${index + 10}dp"
                    k.put("宽度", index+10)
                    saveValue("LOGO", k)
                })


                addSeekItem(set_logo, "高度", "${height}dp", height - 10,150, {
                        index, e1 ->
                    e1.text = "${index + 10}dp"
                    k.put("高度", index+10)
                    saveValue("LOGO", k)
                })
            }
            1 -> {

                val fontSize = k.int_("字体大小", 10)

                // Font size uses the same minus-10 offset: bar values 0 to 100 map to 10 to 110
                // dp, and the default of 10 starts the bar at 0.
                addSeekItem(
                    set_logo,
                    "字体大小",
                    "${fontSize}dp",
                    fontSize - 10,
                    100,
                    { index, txt ->
                        val v = (index + 10)
                        txt.text = "${v}dp"
                        k.put("字体大小", v)
                        saveValue("LOGO", k)
                    }
                )

                addSwitchItem(set_logo, "粗体", k.boolear("粗体", false)).setOnCheckedChangeListener(BoldCheckListener(k, this,"LOGO"))
                addSwitchItem(set_logo, "斜体", k.boolear("斜体", false)).setOnCheckedChangeListener(
                    CheckChangeListener(k, this, "LOGO", 0)
                )
            }
            else -> {
                // Any mode other than 0 or 1 is normalized to 2 and saved at once, so building
                // this section also fires the listener.
                k.put("LOGO", 2)
                saveValue("LOGO", k)
            }
        }
    }

    fun selimagePath(downX: Float, downY: Float, callback: (String) -> Unit) {
        // Options map by position: 0 default icon, 1 gallery icon, 2 image from a file, 3 network
        // icon.
        DiaUtils.showRadioStrings(downX, downY, { which ->
            when (which) {
                0 -> {
                    callback.invoke("default")
                }
                1 -> {
                    Widget.pickGalleryIcon({ path ->
                        callback.invoke(path)
                    }, downX, downY)
                }
                2 -> {
                    Widget.selImageView {
                        callback.invoke(it)
                    }
                }
                3 -> {
                    DiaUtils.showInputSimple("输入图标地址", "") { url ->
                        val rurl = UrlHelper.secondary.resolveUrl(url, null)
                        if (!UrlHelper.secondary.isUrl(rurl)) {
                            App.echo("地址无效")
                            return@showInputSimple
                        }

                        // The icon is downloaded to m_logo.jpg in the data directory, but the
                        // callback receives the resolved URL, and only after the download
                        // succeeds.
                        NetUtils.downFile(ItemRequest().apply { title = rurl }, File(AppData.dataPath + "m_logo.jpg")) {
                            if (it) {
                                callback.invoke(rurl)
                            } else {
                                App.echo("加载图标失败")
                            }
                        }
                    }
                }
            }
        }, "默认图标", "系统图标", "外部文件", "网络图标")
    }

    fun upScan(k: EONObj) {
        set_scan.removeAllViews()
        addSectionTitle(set_scan, "扫码按钮")
        // Tag 0 shows the icon and tag 1 hides it; the choice is saved and the section rebuilt, so
        // the path row appears only in icon mode.
        addTagGroup(set_scan, { it, index ->
            k.put("图标", index)

            saveValue("扫码按钮", k)
            upScan( k)

        }, "图标", "无").apply {
            updateTagSelection(this, k.int_("图标", 0))
        }

        if (k.int_("图标", 0) == 0) {
            //图标
            //路径
            val item = addClickValueItem(set_scan,"路径", k.str("路径", "默认"))
            val txt  = item.findViewById<TextView>(R.id.value)

            item.setOnClickListener(ScanClickListener(this, txt, k, "扫码按钮"))
        }
    }
}
