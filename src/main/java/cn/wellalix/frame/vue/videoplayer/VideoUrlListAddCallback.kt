/*
 * Appends a found link to listItemCode as an item named by newType and tagged with playItemSign,
 * but only while sign is still the current play item.
 */
package cn.wellalix.frame.vue.videoplayer

import app.tasks.HostContext
import cn.wellalix.widget.listview.ListItem
import kotlin.jvm.internal.Ref
internal class VideoUrlListAddCallback(
    private val view: VideoPlayerView,
    private val sign: String,
    private val newType: Ref.ObjectRef<String>,
    private val link: String
) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        if(view.playItemSign == sign){

            val item = ListItem(newType.element)
            item.url = link
            // t is the key that PlayCodeChangeCallback uses to find this item's results in
            // parserResultList.
            item.t = view.playItemSign
            view.listItemCode.add(item)
        }
    }
}
