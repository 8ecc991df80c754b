/*
 * Handles a choice from an item menu: choice 0 copies the url of the list item at position, and
 * any other choice does nothing.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.apps.App
import cn.obsavan.utils.DimenUtils
internal class ItemUrlActionCallback(private val view: VideoPlayerView,
                                      private val position: Int
) : (Int) -> Unit {
    override fun invoke(sel: Int) {
        if(sel==0){
            DimenUtils.copyText(App.getContext(),view.listItemCode.getItem(position)?.url)
        }
    }
}
