package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.apps.App
import cn.obsavan.utils.DimenUtils
import callbacks.Callback1

internal class ItemUrlActionCallback(private val view: VideoPlayerView,
                                      private val position: Int
) : Callback1<Int> {
    override fun invoke(sel: Int) {
        // Only menu choice 0 copies this row's URL; every other choice does nothing here.
        if(sel==0){
            DimenUtils.copyText(App.getContext(),view.listItemCode.getItem(position)?.url)
        }
    }
}
