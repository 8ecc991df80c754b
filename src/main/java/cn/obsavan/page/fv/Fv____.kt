/*
 * Shows a list of images as either a one-column list or a three-column grid, lets the user select
 * entries and downloads the selected ones. setTmpSign fills the shared list from a sign string.
 * applyStyle builds a fresh ImageAdapter over that same list and wires its callbacks. Three paths
 * change the selection: a row click (listItemListener), a row checkbox and the select-all box.
 * Each keeps selectSize, the select-all label and the bottom bar in step with the items'
 * isSelected flags.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.math.BigDecimal
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
class Fv图片管理(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LocalVueFrame(context, null) {

    /**
     * Replaced with a new instance on every applyStyle call, so listeners must be set again after
     * each switch.
     */
    var adapter: ImageAdapter? = null
    lateinit var recycler: RecyclerView
    lateinit var bottomBar: View
    lateinit var selectAll: CheckBox
    var style = 0
    var batchX = false
    /**
     * Running count of selected entries; it must match the number of items with isSelected set, or
     * the label and bar logic drift.
     */
    var selectSize = 0

    /**
     * The one data list shared by every adapter instance, so selections survive a style switch.
     */
    val list = ArrayList<ListItem>()

    init {
        // Inflation must come before initView, which looks up these child views.
        View.inflate(context, R.layout.fv_tupianguanli, this)
        initView()
    }

    /** 0 shows a single column list, anything else a three column grid. */
    fun applyStyle(l: Int) {
        style = l
        when (l) {
            0 -> {
                adapter = ImageAdapter(R.layout.o_it_sel_danlie, list)
                recycler.layoutManager = IGridLayoutManager(context, 1)
                adapter?.itemSize = ViewUtils.dpToPx(100)
            }
            else -> {
                adapter = ImageAdapter(R.layout.o_it_sel_duolie, list)
                recycler.layoutManager = IGridLayoutManager(context, 3)
                // A third of the screen width, so each grid cell is roughly square; for example, a
                // 1080 px screen gives 360 px.
                adapter?.itemSize = AppData.screenWidth / 3
            }
        }
        recycler.adapter = adapter
        // Batch mode, signalled by batchX, mutes both the row checkboxes and the select-all box.
        adapter!!.checkedListener = { b, i ->
            if(!batchX) {
                list[i].isSelected = b
                selectSize += if(b) 1 else -1
                updateSelectText()
                // Assigned only on a real change, because setting isChecked runs the select-all
                // listener, which rewrites every item.
                if (selectAll.isChecked != (selectSize == list.size))
                    selectAll.isChecked = selectSize == list.size
            }
        }
        adapter?.setOnItemClickListener { _, _, it ->
            listItemListener(it, list[it])
        }
    }

    private fun initView() {
        recycler = findViewById(R.id.listView)
        bottomBar = findViewById(R.id.batchManagerDIV)
        // Needs recycler already assigned, since applyStyle attaches the adapter to it.
        applyStyle(DEFAULT_STYLE)
        findViewById<ImageView>(R.id.btnMode).setOnClickListener { applyStyle(if (style == 0) 1 else 0) }
        findViewById<View>(R.id.btnDownload).setOnClickListener {
            // Starts one download for each entry currently marked selected; nothing happens if
            // none is.
            list.filter { it.isSelected }.forEach { DownloadImageCallback(it).invoke() }
        }
        selectAll = findViewById(R.id.checkSelectAll)
        selectAll.setOnCheckedChangeListener { _, b ->
            if(batchX) return@setOnCheckedChangeListener
            list.forEach { it.isSelected = b }
            adapter?.notifyDataSetChanged()
            // Sets the count straight to all or none instead of adding, matching the flags just
            // written.
            selectSize = if(b) list.size else 0
            updateSelectText()
            bottomBar.visibility = if(b) View.VISIBLE else View.GONE
        }
    }

    /**
     * Resolves the sign through Mg into JSON, parses it as a list of OItem, and appends entries
     * using a as the name and v as the image. Any parse or resolve failure is printed and ignored,
     * leaving the list as it was.
     */
    fun setTmpSign(tmpSign: String) {
        try {
            val ls: List<OItem> = GsonUtils.fromJson(Mg.resolveSign(tmpSign), GsonUtils.getListType(OItem::class.java))
            ls.forEach {
                list.add(ListItem().also { l -> l.name = it.a; l.img = it.v })
            }
            adapter?.notifyDataSetChanged()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateSelectText() {
        // Shows the selected count against the total, for example 3 / 12.
        selectAll.text = "全选 （$selectSize / ${list.size}）"
    }

    /**
     * Inner so convert can read the current style and the view's context.
     */
    inner class ImageAdapter(
        @LayoutRes resId: Int,
        data: List<ListItem>
    ) : ListItemAdapter(resId, data) {
        var itemSize = 0
        override fun convert(helper: MyItemBaseViewHolder?, item: ListItem?) {
            if(item == null || helper == null) return
            // The single-column layout shows the image address in the name field; the grid shows
            // the entry name.
            bindText(helper.getView<View>(R.id.name), if(style == 0) item.img else item.name)
            bindText(helper.getView<View>(R.id.msg), item.msg)
            if(itemSize != 0)
                helper.itemView.layoutParams?.height = itemSize
            helper.getView<CheckBox>(R.id.check)?.let{
                // The old listener is removed before setting the state, so a recycled view does
                // not write into the item it showed before.
                it.setOnCheckedChangeListener(null)
                it.isChecked = item.isSelected
                it.setOnCheckedChangeListener { _, b -> item.isSelected = b }
            }
            val img = helper.getView<ImageView>(R.id.img)
            // Tags the view with its item, so an async load can tell whether the view has since
            // been rebound.
            img.setTag(R.id.img, item)
            // Without a size text yet, load the bitmap first to fill in file size and dimensions
            if(item.msg.isEmpty()) {
                Glide.with(context).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .load(item.img)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // byteCount is the size of the decoded bitmap in memory. For example,
                            // 3,000,000 bytes gives 2929 after one division, which is not under
                            // 1024, and then 2 after two divisions, so "2mb".
                            val size = resource.byteCount.toLong()
                            item.msg = when {
                                size < 1024 -> "${size}b"
                                size / 1024 < 1024 -> "${size / 1024}kb"
                                size / 1024 / 1024 < 1024 -> "${size / 1024 / 1024}mb"
                                else -> "${BigDecimal(size / 1024 / 1024 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()}gb"
                            }
                            item.msg += "\n\n${resource.width}*${resource.height}"
                            // The text is stored on the item even if the view was recycled, so the
                            // next bind takes the direct load branch.
                            if (img.getTag(R.id.img) !== item) return
                            bindText(helper.getView<View>(R.id.msg), item.msg)
                            // A bitmap no taller than the cell is shown as is; a taller one is
                            // loaded again scaled to an itemSize square.
                            if(resource.height <= itemSize)
                                img.setImageBitmap(resource)
                            else
                                Glide.with(context).load(item.img)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .override(itemSize, itemSize)
                                    .into(img)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }else{
                // Size text already known, so the image is loaded straight at the cell size.
                Glide.with(context).load(item.img)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(itemSize, itemSize)
                    .into(img)
            }
        }
    }

    /** Toggles the selection of a clicked entry and updates the batch bar. */
    private fun listItemListener(index: Int, item: ListItem) {
        var isChecked = false
        item.isSelected = !item.isSelected
        adapter?.notifyItemChanged(index)
        item.isSelected.also { isChecked = it }
        // Goes up or down by one to follow the flag after it was flipped.
        selectSize += if(isChecked) 1 else -1
        updateSelectText()
        // A count between 1 and list.size, when list.size is above 1, leaves the bar and the
        // select-all box as they are; when the list has one entry, the list.size branch wins over
        // the 1 branch.
        when (selectSize) {
            0 -> {
                bottomBar.visibility = View.GONE
                selectAll.isChecked = false
            }
            list.size -> {
                selectAll.isChecked = true
                bottomBar.visibility = View.VISIBLE
            }
            1 -> bottomBar.visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_STYLE = 0
    }
}
