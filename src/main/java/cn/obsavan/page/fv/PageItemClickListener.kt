package cn.obsavan.page.fv

import adapter.ListAdapter
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
/**
 * The kind value picks the owner type: 0 FvBookmark, 1 FvDownload, 2 FvE3Help.EListView, 3
 * FvExtend, anything else FvExtendShop. An owner of another type throws ClassCastException.
 */
class PageItemClickListener(val owner: ViewGroup, val kind: Int) : ListAdapter.OnItemClickListener {

    override fun onItemClick(adapter: ListAdapter?, view: View?, position: Int) {
        when (kind) {
            0 -> {
                val page:FvBookmark = owner as FvBookmark
                // Assumes the folder list has an item at this position; the !! throws otherwise.
                val id = page.listFolder.getItem(position)!!.id
                page.upList(id)
            }
            1 -> {
                (owner as FvDownload).apply {
                    val item = listDownloadIng.getItem(position) ?: return;
                    showItemMenu(false,item,listDownloadIng.downX,ViewUtils.getScreenY(view).toFloat(),FvDownloadMoveCallback(position))
                }
            }
            2 -> {
                (owner as FvE3Help.EListView).apply {
                    val item = items[position] ?: return
                    // Flips isCustom and redraws only that row.
                    item.isCustom = !item.isCustom
                    re(position)
                }
            }
            3 -> {
                (owner as FvExtend).apply {
                    onListClick(listView!!.downX,ViewUtils.getScreenY(view).toFloat(),listView!!,position)
                }
            }
            else -> {
                (owner as FvExtendShop).apply {
                    // The last entry of the list adds a new subscription
                    if(position == leftList.size() -1){
                        // Each failed check colours its field's hint red and returns true. Only a
                        // saved entry returns false.
                        DiaUtils.input2(App.getStringRes(R.string.添加订阅),App.getStringRes(R.string.名称),App.getStringRes(R.string.地址),"","",object: DialogCallback{
                            override fun onDialogInputListener(value: String, vararg ag: EditText?): Boolean {
                                val a1 = ag[0] ?: return true
                                val a2 = ag[1] ?: return true
                                val title = a1.value
                                val url = a2.value
                                if(title.isEmpty()){
                                    ag[0]?.setHintTextColor(Color.RED)
                                    return true
                                }
                                if(!url.startsWith("http")){
                                    ag[1]?.setHintTextColor(Color.RED)
                                    return true
                                }
                                // Titles must be unique among existing entries in dataList.
                                if(dataList[title] != null){
                                    ag[0]?.setHintTextColor(Color.RED)
                                    ag[0]?.hintText("取名重复")
                                    return true
                                }

                                val z = ZData().apply {
                                    this.id = Extendzd.getid("set")
                                    this.title = title
                                    this.exp = url
                                    this.desc = "云端共享订阅"
                                    this.x = -1
                                    this.type = 0
                                    this.super_id = 0
                                }
                                z.save()

                                App.updataLv()
                                return false
                            }
                        })
                    }else{
                        selectItem(position)
                    }
                }
            }
        }
    }
}
