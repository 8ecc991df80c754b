/*
 * Menu handler: choice 1 shares the URL held in playurl, which is read when the choice is made.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.utils.DimenUtils
import kotlin.jvm.internal.Ref
internal class PlayUrlActionCallback(private val playurl: Ref.ObjectRef<String>) : (Int) -> Unit {
    override fun invoke(pos: Int) {
        if(pos == 1){
            DimenUtils.share(null, null, playurl.element)
        }
    }
}
