package cn.obsavan.apps.extend.kr.evlayout

import android.net.Uri
import cn.obsavan.apps.extend.e3v.E3V
import com.google.android.exoplayer2.util.Util
import player.DecoderEventListener

/**
 * A single Runnable that serves several posted actions chosen by handler. o and v are cast per
 * branch, so a mismatched pair throws ClassCastException when run.
 */
class DispatchRunnable(val o: Any, val v: Any, val handler: Int) : Runnable {
    override fun run() {
        when(handler) {
            0 -> {
                val view = o as EvAttrPanelView
                val ev = v as E3V
                val sb = StringBuilder()
                val bs = view.getAttrValue(ev, "标识")
                // Falls back to 未命名 when the 标识 attribute is missing, empty or not a String.
                sb.append(if(bs is String && bs.isNotEmpty()) bs else "未命名")
                sb.append('(')
                sb.append(ev.typeName)
                sb.append(')')
                view.mTvTitle.text = sb.toString()
            }
            1 -> {
                val provider = o as com.google.android.exoplayer2.audio.b_2.a_2
                val name = v as String
                Util.castNonNull(provider.b).d(
                    name
                )
            }
            2 -> {
                val info = o as com.google.android.exoplayer2.drm.c_2.a_2
                (v as com.google.android.exoplayer2.drm.c_2).F(info.a, info.b)
            }
            3 -> {
                val infoHolder = o as com.google.android.exoplayer2.source.hls.playlist.a_2.c_2
                val url = v as Uri
                infoHolder.i = false
                infoHolder.b(url)
            }
            else -> {
                val provider = o as DecoderEventListener.EventDispatcher
                val name = v as String
                Util.castNonNull(provider.listener).onDecoderReleased(
                    name
                )
            }
        }
    }
}
