/*
 * Holds a control point and a renderer, both set through setData, and reports each command to its
 * single listener. play calls onPlayError when the renderer, control point or url is missing, and
 * otherwise uses the url as the title when none is given. pause does nothing without a renderer.
 */
package cn.obsavan.page.ivue.dlna

import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.support.model.MediaInfo
import org.fourthline.cling.support.model.PositionInfo

/**
 * Sends play and pause to the chosen renderer through the given control point, or the manager's
 * when none is given; without a renderer, playing reports an error.
 */
class DlnaPlayer {
    var controlPoint: ControlPoint? = null
    var device: Device<*, *, *>? = null
    private var listener: Listener? = null

    /**
     * Of these callbacks, this class itself only calls onPlayError, onPlay and onPaused.
     */
    interface Listener {
        fun onTimelineChanged(positionInfo: PositionInfo)
        fun onVolumeChanged(vol: Int)
        fun onPaused()
        fun onPlay()
        fun onStop()
        fun onPlayError()
        fun onMuteStatusChanged(muted: Boolean)
        fun onSeekCompleted()
        fun onMediaInfoChanged(mediaInfo: MediaInfo)
    }

    fun setListener(l: Listener) {
        listener = l
    }

    fun setData(cp: ControlPoint?, d: Device<*, *, *>?) {
        // A null control point falls back to the shared manager's, whose getInstance does not use
        // its context.
        controlPoint = cp ?: DlnaManager.getInstance(null).controlPoint
        device = d
    }

    fun play(title: String?, url: String?) {
        val d = device
        val cp = controlPoint
        if (d == null || cp == null || url == null) {
            listener?.onPlayError()
            return
        }
        cp.play(d, title ?: url, url)
        // onPlay is reported as soon as cp.play returns, not on any answer from the renderer.
        listener?.onPlay()
    }

    fun pause() {
        val d = device ?: return
        controlPoint?.pause(d)
        // onPaused fires even when the control point is null, since only the device is checked.
        listener?.onPaused()
    }
}
