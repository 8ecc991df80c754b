package cn.obsavan.apps.extend.mk._zhuti.menu

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import adapter.BaseViewHolder
import adapter.BaseItemAdapter
class MenuAdapter(layoutResId: Int, data: MutableList<Any>): BaseItemAdapter<Any, BaseViewHolder>(layoutResId, data) {
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    var titleTextSize: Int = 0
    var appId: Long = 0

    /**
     * A value of 0 turns off all recoloring of the title and icon, so normalColor is used only
     * when this is nonzero.
     */
    var selectedColor = 0 // 选中文字颜色
    var normalColor = 0 // 未选中文字颜色
    var baseDir:String ="" // 基础uri
    /**
     * When this is -1, each row's selection comes from the item's own "选中" boolean instead of from
     * its position.
     */
    var selectedPosition:Int = -1 // 选中项

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        if(helper==null)
            return

        // A null item leaves the row untouched, and a non-null item of any other type makes the
        // cast throw.
        val obj = item as EONObj? ?: return

        for(entry in obj.datas) {
            // Non-string entries, such as the "选中" flag, are never bound and are read only through
            // obj.get.
            if(entry.value !is String) continue
            val key = entry.key
            var html = entry.value as String

            // The entry key is looked up as an id resource name, and a null view skips the entry.
            val view: View? = helper.getView<View>(DimenUtils.getResId(mContext, key, "id"))

            if(view !=null&& !StringUtils.isEmpty(html)) {
                // Values that already carry a font color tag are used as they are. Other text
                // values get a leading space.
                if (view is TextView && !html.contains("<font color")) {
                    html = " " + html + "";
                }

                if (html.isNotEmpty()) {
                    if (view is TextView) {
                        view.setText(Html.fromHtml(html))
                        view.visibility = View.VISIBLE

                        if (entry.key == "标题") {
                            if (titleTextSize != 0)
                                view.textSize = titleTextSize.toFloat()
                            if (selectedColor != 0) {
                                val color = if (selectedPosition != -1) {
                                    // Only the row whose layoutPosition matches gets
                                    // selectedColor. For example, selectedPosition 2 highlights
                                    // the third row, and every other row gets normalColor.
                                    if (selectedPosition == helper.layoutPosition) selectedColor else normalColor
                                } else {
                                    val select = obj.get("选中")
                                    if (select is Boolean && select) selectedColor else normalColor
                                }
                                view.setTextColor(color)
                            }
                        }

                    } else if (view is ImageView) {
                        if (StringUtils.isEmpty(html) || html == "null") {
                            continue
                        }

                        // The view is filled with a plain color first, so a recycled view does not
                        // keep the previous row's image while the new one loads.
                        view.setImageResource(R.color.xian);
                        if (imageHeight != 0)
                            view.layoutParams.height = imageHeight

                        if (imageWidth != 0)
                            view.layoutParams.width = imageWidth

                        if (html.startsWith("res://")) {
                            html = "file://" + AppData.getExtensionDir(appId) + "res/" + html.substring(6);
                        } else if (html.startsWith("data://")) {
                            html = "file://" + AppData.getExtensionDir(appId) + "data/" + html.substring(7);
                        } else if (html.startsWith("cache://")) {
                            html = "file://" + AppData.cacheDir + "qm_" + appId + "/" + html.substring(8);
                        }
                        // This runs after the scheme rewrite, but a value starting with "img:"
                        // never matched those schemes, so it reaches here unchanged.
                        if (html.startsWith("img:")) {
                            val mResourceId = mContext.resources.getIdentifier(html.substring(4), "mipmap", mContext.packageName);
                            if (mResourceId != 0) {
                                view.setImageResource(mResourceId);
                            } else {
                                val asset = html.substring(4);

                                if (FileUtils.assetExists(mContext, "png/$asset.png")) {
                                    // The bundled asset is looked up as png/<name>.png. If it is
                                    // absent, the whole "img:" string is handed to Glide.
                                    Glide.with(mContext).load("file:///android_asset/png/" + html.substring(4) + ".png").into(view);
                                } else {
                                    Glide.with(mContext).load(html).into(view);
                                }
                            }
                        } else {

                            val resolved = ExtUtils.resolvePath(html, baseDir)
                            val filePath = if (html.startsWith("file://")) html else null
                            var bitmap: Bitmap? = null
                            if (html.startsWith("data:image/")) {
                                try {
                                    // Everything after ";base64," is decoded. If decoding throws,
                                    // bitmap stays null and the load falls back to the resolved
                                    // path.
                                    val bytes = Base64.decode(StringUtils.substringAfterFirst(html, ";base64,"), Base64.DEFAULT)
                                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // 优先本地文件，其次内联图片数据，最后为解析后的地址
                            if (imageHeight == 0 && imageWidth == 0) {
                                Glide.with(mContext).load(filePath ?: bitmap ?: resolved)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .into(view)
                            } else {
                                if (imageHeight != 0)
                                    view.layoutParams.height = imageHeight
                                if (imageWidth != 0)
                                    view.layoutParams.width = imageWidth

                                if (imageHeight != 0) {
                                    // When the width is unset, the height is used for both sides,
                                    // so height 40 with width 0 loads at 40x40. Only this branch
                                    // shows pic_error on failure.
                                    Glide.with(mContext).load(filePath ?: bitmap ?: resolved)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .error(R.mipmap.pic_error)
                                        .override(if (imageWidth == 0) imageHeight else imageWidth, imageHeight)
                                        .into(view)
                                } else {
                                    // Here only the width is set, so no size override is applied.
                                    Glide.with(mContext).load(filePath ?: bitmap ?: resolved)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA).into(view)
                                }
                            }
                            view.visibility = View.VISIBLE
                        }

                        // The icon is tinted with the same selection rule as the title.
                        if(entry.key == "图标") {
                            if(selectedColor!=0) {
                                val color = if (selectedPosition != -1) {
                                    if (selectedPosition == helper.layoutPosition) selectedColor else normalColor
                                } else {
                                    val select = obj.get("选中")
                                    if (select is Boolean && select) selectedColor else normalColor
                                }

                                ViewUtils.setViewColor(view, color)
                            }
                        }
                    }
                }
            }
        }
    }
}
