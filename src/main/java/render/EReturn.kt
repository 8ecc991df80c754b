package render

import android.content.Context
import android.view.Surface
import android.view.TextureView

/**
 * A texture view that hands its current surface to its listeners (app.list.ViewRunnable swaps it).
 */
class EReturn(context: Context) : TextureView(context) {
    var surface: Surface? = null
    val listeners = ArrayList<SurfaceUpdateListener>()

    interface SurfaceUpdateListener {
        fun onSurfaceAvailable(surface: Surface)
    }
}
