/*
 * Shows a dialog for editing a home item's name, address and icon, and saves the item when the
 * edit is confirmed. invoke fills the dialog from item and builds an icon preview: either a loaded
 * image, or text on a coloured card encoded in item.img as "t:" + text + colour. The icon menu's
 * four choices write item.img at once and update the preview. The complete button copies the
 * fields back, checks them, adds a scheme if needed, saves the item, calls completeCallback and
 * then refreshes the page.
 */
package cn.obsavan.apps.utils

import cn.obsavan.toolutils.ColorUtils
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.FileSelecter
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import cn.obsavan.utils.DimenUtils
import app.tasks.HostContext

/**
 * Used as a function of HostContext: each call builds and shows a new dialog that edits the item
 * instance passed in.
 */
class EditHomeItemAction(val title:String,val item: HomeItemSql,val completeCallback:(HomeItemSql)->Unit):(HostContext)->Unit{
    override fun invoke(ctx: HostContext) {
        val layoutView = FrameLayout.inflate(ctx, R.layout.fv_home_edit_tag, null)

        val tdName = layoutView.findViewById<EditText>(R.id.tdName)
        val tdUrl = layoutView.findViewById<EditText>(R.id.tdUrl)
        layoutView.findViewById<TextView>(R.id.ttTitle).setText(title)
        layoutView.findViewById<TextView>(R.id.btnComplete).setText(title)

        tdName.setText(item.name)
        var isEditUrl: Boolean
        // For a "qm:" address over 500 characters, only the first 500 are shown, and isEditUrl
        // stays false so the cut-off text is never written back to item.url.
        if (item.url.startsWith("qm:")&& item.url.length > 500) {
            //当前站点是轻站页
            tdUrl.setText(item.url.substring(0,500))
            tdUrl.setEnabled(false)
            (tdUrl.parent as FloatLabeledEditText).setHint("地址属轻站页，不可更改")
            isEditUrl = false
        } else {
            tdUrl.setText(item.url)
            isEditUrl = true
        }

        val textImg = layoutView.findViewById<TextView>(R.id.textimg)
        val img = layoutView.findViewById<ImageView>(R.id.img)
        val bgImg = layoutView.findViewById<CardView>(R.id.imgback)
        // Any non-empty img without the "t:" prefix is treated as an image source. Otherwise the
        // text-icon form is used, and a default is made first if img is empty.
        if (item.img.isNotEmpty() && !item.img.startsWith("t:")) {
            Widget.loadImage(ctx, img, item.img, true)
            img.visibility = View.VISIBLE
            if (textImg != null) textImg.visibility = View.GONE
        } else {
            if (item.img.isEmpty()) {
                // With an empty name the text is "no"; otherwise it is the first character, e.g.
                // name "Maps" gives "M" plus a random colour.
                item.img = if (item.name.isEmpty()) {
                    "no"
                } else {
                    item.name.substring(0, 1)
                }
                item.img = "t:" + item.img + DimenUtils.randomColor()
            }
            var c = item.img.substring(2)
            val b = StringUtils.substringBeforeFirst(c, "#") ?: ""

            c = item.img.substring(b.length + 2)
            try {
                // A colour part that cannot be parsed is ignored, and the card keeps its current
                // background.
                bgImg.setCardBackgroundColor(Color.parseColor(c))
            }catch (e:Exception){}
            textImg.visibility = View.VISIBLE
            textImg.text = b
            img.visibility = View.GONE
        }

        DiaUtils.newView(layoutView) { dialog,ctx2 ->
            layoutView.findViewById<View>(R.id.btnIcon).setOnClickListener {
                DiaUtils.showRadioStrings(it.x, it.y, { idx ->
                    when (idx) {
                        0 -> {
                            // Text choice: b and c are the current text and the colour without its
                            // '#'. The colour is turned into an int once, before the input dialog,
                            // so the new text keeps the old colour, or a random one if none was
                            // stored.
                            var b = ""
                            var c = ""
                            if (item.img.startsWith("t:")) {
                                c = item.img.substring(2)
                                b = StringUtils.substringBeforeFirst(c, "#") ?: ""
                                c = StringUtils.substringAfterFirst(c, "#") ?: ""
                            }
                            if (b.isEmpty()) {
                                // With no stored text, the first character of the name is used, or
                                // "T" when leftOf returns null.
                                b = StringUtils.leftOf(item.name, 1) ?: "T"
                            }
                            if (c.isNotEmpty()) {
                                c = "#$c"
                            } else {
                                c = DimenUtils.randomColor()
                            }
                            val colorInt = if (c.isNotEmpty()) {
                                ColorUtils.parseColor(c)
                            } else {
                                0
                            }
                            DiaUtils.showInputText(
                                App.getStringRes(R.string.显示文本),
                                "",
                                b
                            ) {
                                b = it
                                textImg.text = b
                                textImg.visibility = View.VISIBLE
                                bgImg.visibility = View.VISIBLE
                                img.visibility = View.GONE

                                // c already starts with '#' here, so the stored form stays
                                // "t:<text>#<hex>" and can be parsed again the same way.
                                item.img = "t:$b$c"

                                bgImg.setCardBackgroundColor(colorInt)
                            }
                        }
                        1 -> {
                            // Colour choice: e is the current text and c is the current colour.
                            // Without a stored colour the picker starts at 0.
                            var c = ""
                            var e = ""
                            if (item.img.startsWith("t:")) {
                                c = item.img.substring(2)
                                e = StringUtils.substringBeforeFirst(c, "#") ?: ""
                                c = StringUtils.substringAfterFirst(c, "#") ?: ""
                            }

                            if (c.isNotEmpty()) {
                                c = "#$c"
                            }
                            val defaultColor =
                                if (c.isNotEmpty()) ColorUtils.parseColor(c) else 0

                            Widget.showColorTools(defaultColor,false) {

                                bgImg.setCardBackgroundColor(it)
                                if (e == "") {
                                    e = StringUtils.leftOf(item.name, 1) ?: "T"
                                }
                                textImg.text = e
                                textImg.visibility = View.VISIBLE
                                bgImg.visibility = View.VISIBLE
                                img.visibility = View.GONE

                                // The text is kept, or defaulted as in choice 0, and the chosen
                                // colour is stored as the hex string from ColorUtils.toRgbHex.
                                item.img = ("t:${e}${ColorUtils.toRgbHex(it)}")
                            }
                        }
                        2 -> {
                            FileSelecter.show(ctx2,{
                                item.img = ("file:///$it")
                                if (StringUtils.isEmpty(item.img)) {
                                    textImg.setVisibility(View.VISIBLE)
                                    img.setVisibility(View.GONE)
                                } else {
                                    Widget.loadImage(ctx, img, item.img, true)
                                    textImg.setVisibility(View.GONE)
                                    img.setVisibility(View.VISIBLE)
                                }
                            },"png", "jpg", "jpeg", "gif")
                        }
                        3 -> {
                            //网络图片
                            DiaUtils.showInputText(
                                App.getStringRes(R.string.网络文件),
                                "",
                                item.img
                            ) {
                                // The entered address replaces item.img as it is. An empty entry
                                // shows the text view again, but only the visibility changes.
                                item.img = (it)
                                if (StringUtils.isEmpty(item.img)) {
                                    textImg.setVisibility(View.VISIBLE)
                                    img.setVisibility(View.GONE)
                                } else {
                                    Widget.loadImage(ctx, img, it, true)
                                    textImg.setVisibility(View.GONE)
                                    img.setVisibility(View.VISIBLE)
                                }
                            }
                        }
                    }
                }, App.getStringRes(R.string.显示文本),
                    App.getStringRes(R.string.背景颜色),
                    App.getStringRes(R.string.本地图标),
                    App.getStringRes(R.string.网络图标)
                )
            }

            layoutView.findViewById<View>(R.id.btnCancel).setOnClickListener {
                // Cancel only dismisses the dialog. Any item.img change made from the icon menu
                // stays on the item object but is not saved.
                DimenUtils.toggleKeyboard(ctx2, tdUrl, true)
                dialog.dismiss()
            }

            layoutView.findViewById<View>(R.id.btnComplete).setOnClickListener {
                DimenUtils.toggleKeyboard(ctx2, tdUrl, true)
                dialog.dismiss()
                // name and url are written to item before the check, so on an empty value the
                // object keeps these edits even though the dialog is already closed and nothing is
                // saved.
                item.name = (tdName.text.toString())
                if (isEditUrl) {
                    item.url = (tdUrl.text.toString())
                }
                if (StringUtils.isEmpty(item.name) || StringUtils.isEmpty(item.url)) {
                    DiaUtils.showText(App.getStringRes(R.string.值不可为空))
                } else {
                    if (
                        !item.url.contains(":")
                    ) {
                        item.url = ("http://${item.url}")
                    }


                    // The item is saved before completeCallback and before PageMg.refreshPage, so
                    // both run after the stored item has been updated.
                    item.save()

                    completeCallback(item)
                    PageMg.refreshPage()
                }
            }

        }



    }

}
