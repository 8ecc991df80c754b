/*
 * Builds the download settings page as a two-row list: the downloader choice and the storage
 * folder. Taps pass through KrSettingsClickListener with kind 3 to onItemClick, which matches the
 * row by its displayed name. The downloader row opens a picker over ds, and the storage row only
 * shows a notice.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.filechooser.KrSettingsClickListener
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class DownloadSetPage(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0):
    ExtendHeadView(context, null){

    /**
     * These display names are indexed by AppConfigUtils.downloaderType, so that setting must stay
     * within 0 to 2 or building the page throws.
     */
    val ds = listOf(
        App.getStringRes(R.string.默认),
        "IDM","ADM"
    )

    companion object{
        @JvmStatic
        fun onItemClick(listView: EdListView,
                        page: DownloadSetPage,adapter: ListAdapter?,view: View, i: Int){
            // A null row at index i ends the click with no action.
            val it = listView.list[i] ?: return
            when (it.name) {
                App.getStringRes(R.string.下载器) -> {
                    // The picker appears at the list's last touch x and the view's screen y;
                    // FvSetDownloadItemPicker receives the row, the page, the list and the index.
                    DiaUtils.showRadioStrings(
                        listView.downX,
                        ViewUtils.getScreenY(view),
                        FvSetDownloadItemPicker(it,page,listView,i),
                        *page.ds.toTypedArray()
                    )
                }
                App.getStringRes(R.string.存储位置) -> {
                    App.echo(App.getStringRes(R.string.系统限制不可更改))
                }
            }
        }
    }

    init {
        val setView = EdListView(context)
        setView.nAdapter?.onItemClickListener = KrSettingsClickListener(setView,
            this,3
        )

        setView.addItem(
            EdListItem(
                6,
                App.getStringRes(R.string.下载器),
                ds[AppConfigUtils.downloaderType]
            )
        )
        setView.addItem(EdListItem(
            10,
            App.getStringRes(R.string.存储位置),
            AppData.downloadDir
        ))

        setView(setView)
        setName(App.getStringRes(R.string.下载设置))
    }

}
