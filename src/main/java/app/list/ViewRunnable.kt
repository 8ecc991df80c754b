/*
 * Runs one of two tasks picked by kind: kind 0 starts an EnVar thread at the list view's last down
 * position and gives arg a ClickDispatcher, and any other kind installs a new SurfaceTexture on an
 * EReturn view.
 */
package app.list

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.utils.EnVar
import render.EReturn

class ViewRunnable(val owner: View, val arg: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val listView = owner as CodeFormatListView
                val tv = arg as TextView
                Thread(EnVar(listView.downPositionX.toInt(), listView.downPositionY.toInt(), true)).start()
                tv.setOnClickListener(ClickDispatcher(tv, 0))
            }
            else -> {
                val view = owner as EReturn
                val st = arg as SurfaceTexture
                // The old texture and surface are kept until every listener has been handed the
                // new Surface, and are released only after that.
                val oldSt = view.surfaceTexture
                val oldSf = view.surface
                val surface = Surface(st)
                view.surfaceTexture = st
                view.surface = surface
                val iterator: Iterator<*> = view.listeners.iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as EReturn.SurfaceUpdateListener).onSurfaceAvailable(surface)
                }
                oldSt?.release()
                oldSf?.release()
            }
        }
    }
}
