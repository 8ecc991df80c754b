/*
 * Implements DlnaPlayer.Listener by writing each playback event to App.log, with onStop left
 * empty; DlnaDialog attaches one instance to its player.
 */
package cn.obsavan.page.ivue.dlna

import cn.obsavan.apps.App
import org.fourthline.cling.support.model.MediaInfo
import org.fourthline.cling.support.model.PositionInfo

class DlnaPlayerListener : DlnaPlayer.Listener {
    override fun onTimelineChanged(positionInfo: PositionInfo) {
        // Logs track duration, absolute time and relative time, comma-separated in that order.
        App.log("onTimelineChanged:" + positionInfo.trackDuration + "," + positionInfo.absTime + "," + positionInfo.relTime)
    }

    override fun onVolumeChanged(vol: Int) {
        App.log("onVolumeChanged:$vol")
    }

    override fun onPaused() {
        App.log("onPaused")
    }

    override fun onPlay() {
        App.log("<-onPlay->")
    }

    override fun onStop() {
    }

    override fun onPlayError() {
        App.log("onPlayError")
    }

    override fun onMuteStatusChanged(muted: Boolean) {
        App.log("onMuteStatusChanged:$muted")
    }

    override fun onSeekCompleted() {
        App.log("onSeekCompleted")
    }

    override fun onMediaInfoChanged(mediaInfo: MediaInfo) {
        // Logged under the label onGetMediaInfo, followed by duration, play medium, record medium
        // and current URI.
        App.log("onGetMediaInfo:" + mediaInfo.mediaDuration + "," + mediaInfo.playMedium + "," + mediaInfo.recordMedium + "," + mediaInfo.currentURI)
    }
}
