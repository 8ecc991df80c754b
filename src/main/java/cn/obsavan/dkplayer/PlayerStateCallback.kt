package cn.obsavan.dkplayer

/**
 * What a player's PlayerControl passes on (VideoPlayerListener): speed and repeat mode, and the
 * player state codes that DkController reports through setProgress, which reach onStateChanged.
 */
open class PlayerStateCallback {
    open fun setSpeed(speed: Float) {}

    open fun setProgress(state: Int) = onStateChanged(state)

    open fun setRepeatMode(mode: Int) {}

    open fun onStateChanged(state: Int) {}
}
