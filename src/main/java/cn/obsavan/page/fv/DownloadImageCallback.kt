package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.utils.download.DownloadManager

/**
 * Starts the download of one image entry.
 */
internal class DownloadImageCallback(
    private val I: ListItem,
) : Function0<Unit> {
    override fun invoke() {
        // The entry's name goes along with its image address.
        DownloadManager.downloadImage(this.I.img, this.I.name)
    }
}
