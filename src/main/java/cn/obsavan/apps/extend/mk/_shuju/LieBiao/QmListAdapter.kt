/*
 * Binds rows of extension data to views. Each entry of an item's datas names a view by its key and
 * supplies a value; the value is resolved through Mg.resolveSign and then shown as HTML text or
 * loaded as an image with Glide. Layouts are registered per item type from
 * QvPuTongLieBiao.layoutIds at construction. The public fields set sizing, corner radius, base
 * address and request headers for image loads. headers and height are also written during binding,
 * so their values carry over to later rows. A weak map from view to bound item lets asynchronous
 * image callbacks ignore results for views that now show another item.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import adapter.BaseViewHolder
import adapter.MultiTypeListAdapter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView
import com.bumptech.glide.Glide as ImageLoader
import imageurl.LazyUrl
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.WeakHashMap

class QmListAdapter(list:List<QmDataItem>): MultiTypeListAdapter<QmDataItem, BaseViewHolder>(list) {
    /**
     * Item type i uses layoutIds[i], so every item's type must be a valid index into that array.
     */
    init {
        for (i in QvPuTongLieBiao.layoutIds.indices){
            addItemType(i,QvPuTongLieBiao.layoutIds[i])
        }
    }

    /**
     * maxWidth is the target width for auto-height images; width and height, when nonzero, fix the
     * size of every image view.
     */
    var maxWidth = 0
    var width = 0
    var height = 0
    var cornerRadius = 0
    /**
     * With autoHeight and a positive maxWidth, each row's image height is taken from the image's
     * aspect ratio and stored in item.itemHeight.
     */
    var autoHeight = false
    /**
     * Shared by all rows: it is created on the first remote image and is only added to afterwards,
     * so later images reuse its Host and referer and any headers merged from an "@{...}" suffix.
     */
    var headers: MutableMap<String, String>? = null
    var qmId: Long = 0
    var baseUrl: String = ""
    /**
     * Weak keys let dropped views be collected; the stored item is compared in the image callback
     * to detect a view rebound to a different item.
     */
    private val boundItems = WeakHashMap<View, QmDataItem>()

    /**
     * Null holders or items are skipped, and any exception thrown while binding is printed and
     * swallowed instead of reaching the adapter.
     */
    override fun convert(h: BaseViewHolder?, item: QmDataItem?) {
        if(h!=null && item!=null) {
            try {
                convertx(h, item)
            }catch (e: Exception){
                e.printStackTrace()
            }finally {
            }
        }
    }

    fun convertx(h: BaseViewHolder?, item: QmDataItem?) {
        for (q in item!!.datas) {
            var data: String = Mg.resolveSign(q.value)

            // Entries whose view cannot be found in this row's layout are skipped.
            val v: View = h!!.getView(DimenUtils.getResId(context, q.key, "id")) ?: continue
            boundItems[v] = item
            // Blank resolved values and a raw value of "0" hide the view in the else branch; note
            // that the "0" test uses the unresolved q.value.
            if (data.trim().isNotEmpty() && q.value != "0") {
                v.visibility = View.VISIBLE

                if (!StringUtils.isEmpty(data)) {
                    // Text (not images) without font-colour markup gets one leading space.
                    data = if (data.contains("<font color") || v is ImageView) {
                        data
                    } else {
                        " $data"
                    }

                    if (data.isNotEmpty()) {
                        if (v is ImageView) {
                            // The literal text "null" loads no image, although the view was
                            // already made visible above.
                            if (!StringUtils.isEmpty(data) && data!="null") {
                                val img = v
                                // The corner radius is applied only when the image's direct parent
                                // is a MaterialCardView.
                                val cardView: MaterialCardView? = if(img.parent is MaterialCardView){
                                    img.parent as MaterialCardView
                                }else null
                                cardView?.radius = cornerRadius.toFloat()
                                // Replaces any image left from the view's previous row while the
                                // new one loads.
                                img.setImageResource(R.color.xian)

                                var objcData: LazyUrl? = null
                                var bitmap: Bitmap? = null

                                // Map extension-relative schemes to local file paths
                                if (data.startsWith("res://")) {
                                    data = "file://" + AppData.getExtensionDir(qmId) + "res/" + data.substring(6)
                                } else if (data.startsWith("data://")) {
                                    data = "file://" + AppData.getExtensionDir(qmId) + "data/" + data.substring(7)
                                } else if (data.startsWith("cache://")) {
                                    data = "file://" + AppData.cacheDir + "qm_" + qmId + "/" + data.substring(8)

                                }

                                // Only local file paths keep data; otherwise the decoded bitmap or the LazyUrl is loaded
                                if (data.startsWith("data:image/")) {
                                    try {
                                        // Everything after the first ";base64," is decoded. If
                                        // decoding fails, the error is printed and bitmap stays
                                        // null; objcData is also null on this path, so the loads
                                        // below receive null.
                                        val baseStr = StringUtils.substringAfterFirst(data, ";base64,")
                                        val decodeResult = Base64.decode(baseStr, Base64.DEFAULT)
                                        bitmap = BitmapFactory.decodeByteArray(decodeResult, 0, decodeResult.size)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // Empty data means "load bitmap, or else objcData" in every
                                    // load call below.
                                    data = ""
                                } else if (!data.startsWith("file://")) {
                                    // Remote image: send request headers; a trailing "@{...}" JSON adds more headers
                                    if (baseUrl.isNotEmpty()) {
                                        // Relative addresses are resolved against baseUrl only
                                        // when one is set.
                                        data = UrlHelper.resolveUrl(data, baseUrl)
                                    }
                                    if (headers == null) {
                                        headers = HashMap()
                                        // Host and referer both come from the host of the first
                                        // remote image bound while headers is null.
                                        headers!!["Host"] = UrlHelper.stripToHost(data)
                                        headers!!["referer"] = UrlHelper.stripToHost(data)
                                    }
                                    // A User-Agent is added whenever it is missing, including when
                                    // the caller supplied its own headers.
                                    if (!headers!!.containsKey("User-Agent")) {
                                        headers!!["User-Agent"] = AppData.webviewDefaultUa
                                    }
                                    val t = StringUtils.substringAfterLast(data, "@{")
                                    if (t == null) {
                                        // The cache key is computed when Glide asks for it and
                                        // reads the shared headers field at that time, so later
                                        // header changes also change keys. Addresses containing
                                        // "http" are keyed by the address plus the headers. Other
                                        // values containing "/" are keyed by the MD5 of their last
                                        // path segment, and anything else is keyed by itself.
                                        objcData = LazyUrl(data, getCustomCacheKey = { url: String? ->
                                            var cacheKey: String? = ""
                                            cacheKey = if (url!!.contains("http")) {
                                                getGlideKey(false, url, headers)
                                            } else if (url.contains("/")) {
                                                DimenUtils.getMD5(url.substring(url.lastIndexOf("/") + 1))
                                            } else {
                                                url
                                            }
                                            cacheKey
                                        })
                                    } else {
                                        // Parsed headers are merged into the shared map and the
                                        // suffix is cut from the address. If parsing fails, the
                                        // full address with its suffix is loaded instead.
                                        try {
                                            val jsonStr = "{$t"
                                            val type = GsonUtils.getMapType(String::class.java, String::class.java)
                                            val g = GsonUtils.getGson()
                                            val mm = g.fromJson<Map<String, String>>(jsonStr, type)
                                            for (mmI in mm.entries) {
                                                headers!![mmI.key] = mmI.value
                                            }
                                            val urlTmp = StringUtils.substringBeforeLast(data, "@{")
                                            objcData = LazyUrl(urlTmp, getCustomCacheKey = { url: String ->
                                                var cacheKey: String?

                                                cacheKey = if (url.contains("http")) {
                                                    getGlideKey(false, url, headers)
                                                } else if (url.contains("/")) {
                                                    DimenUtils.getMD5(url.substring(url.lastIndexOf("/") + 1))
                                                } else {
                                                    url
                                                }

                                                cacheKey
                                            })

                                        } catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                            objcData = LazyUrl(data, getCustomCacheKey = { url: String ->
                                                var cacheKey: String?

                                                cacheKey = if (url.contains("http")) {
                                                    getGlideKey(false, url, headers)
                                                } else if (url.contains("/")) {
                                                    DimenUtils.getMD5(url.substring(url.lastIndexOf("/") + 1))
                                                } else {
                                                    url
                                                }
                                                cacheKey
                                            })
                                        }
                                    }
                                    data = ""
                                }
                                if (autoHeight && maxWidth > 0) {
                                    // An itemHeight of 0 means the image has not been measured
                                    // yet, so it is first fetched as a bitmap to compute the
                                    // height; later binds of the item reuse the stored height.
                                    if (item.itemHeight == 0) {
                                        ImageLoader.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .load(if (data.isEmpty()) bitmap ?: objcData else data)
                                            .into(object : CustomTarget<Bitmap?>() {
                                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                                                    // Drops the result if the view has since been bound
                                                    // to another item.
                                                    if (boundItems[v] !== item) return
                                                    val h = resource.height
                                                    // Images 10 pixels tall or less are ignored, which
                                                    // leaves the placeholder colour in place.
                                                    if (h > 10) {
                                                        v.visibility = View.VISIBLE

                                                        // Scales the height to fill maxWidth: with maxWidth
                                                        // 1080, a 540×300 image gives 1080 / 540 × 300 =
                                                        // 600.
                                                        val height = maxWidth / resource.width.toFloat() * resource.height
                                                        item.itemHeight = height.toInt()
                                                        // The last measured height is also written to the
                                                        // shared height field.
                                                        this@QmListAdapter.height = item.itemHeight

                                                        val lp = v.layoutParams
                                                        lp.height = item.itemHeight
                                                        // Because itemHeight scales the image by maxWidth /
                                                        // width, the height test holds whenever the width
                                                        // exceeds maxWidth. For example, 2160×1200 gives
                                                        // itemHeight 600, so the image is reloaded
                                                        // downscaled to 1080×600; smaller images use the
                                                        // fetched bitmap directly.
                                                        if (resource.width > maxWidth && resource.height > item.itemHeight) {
                                                            ImageLoader.with(context).load(if (data.isEmpty()) bitmap ?: objcData else data).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(maxWidth, item.itemHeight)
                                                                .into(v)
                                                        } else {
                                                            v.setImageBitmap(resource)
                                                        }
                                                    }
                                                }

                                                override fun onLoadCleared(placeholder: Drawable?) {}
                                            })
                                    } else {
                                        // Already measured: the view is sized from the stored
                                        // height and the image is loaded directly at maxWidth ×
                                        // itemHeight.
                                        v.layoutParams.height = item.itemHeight
                                        ImageLoader.with(context).load(if (data.isEmpty()) bitmap ?: objcData else data).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(maxWidth, item.itemHeight)
                                            .into(v)
                                    }
                                } else {
                                    // Only the nonzero fixed dimensions are applied to the view. A
                                    // fixed height also limits the load to (width, or maxWidth if
                                    // width is 0) × height and shows pic_error as the placeholder.
                                    if (height != 0 || width != 0) {
                                        val p = v.layoutParams
                                        if (height != 0) {
                                            p.height = height
                                        }
                                        if (width != 0) {
                                            p.width = width
                                        }
                                        if (height != 0) {
                                            ImageLoader.with(context).load(if (data.isEmpty()) bitmap ?: objcData else data).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(
                                                R.mipmap.pic_error
                                            ).override(
                                                if (width == 0) maxWidth else width, height
                                            ).into(v)
                                        } else {
                                            ImageLoader.with(context).load(if (data.isEmpty()) bitmap ?: objcData else data).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(v)
                                        }
                                    } else {
                                        ImageLoader.with(context).load(if (data.isEmpty()) bitmap ?: objcData else data).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(v)
                                    }
                                }
                                // The card, if there is one, takes the image view's visibility.
                                v.visibility = View.VISIBLE
                                cardView?.visibility = v.visibility
                            }
                        } else if (v is TextView) {
                            // Values are rendered as HTML, so font-colour markup from the source
                            // is kept.
                            v.text = Html.fromHtml(data)
                            v.visibility = View.VISIBLE
                            // Only the 标题 field is coloured by the item's sel flag; this code
                            // leaves the colours of other text views unchanged.
                            if (q.key == "标题") {
                                v.setTextColor(App.getColor(if (item.sel) R.color.select else R.color.name))
                            }
                        }
                    }
                }
            } else {
                v.visibility = View.GONE
            }
        }
    }

    /** Cache key of a remote image: its address, followed by the request headers unless they are ignored. */
    private fun getGlideKey(ignoreHeaders: Boolean, url: String, headers: Map<String, String>?): String =
        if (ignoreHeaders || headers.isNullOrEmpty()) url else url + headers.toSortedMap()
}
