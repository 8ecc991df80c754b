/*
 * Lists the playback controls a player offers: position, mute, progress, repeat mode, scale type
 * and speed.
 */
package cn.obsavan.dkplayer;

public interface PlayerControl {
    int getCurrentPosition();

    void setMuted(boolean muted);

    void setProgress(int progress);

    void setRepeatMode(int repeatMode);

    void setScaleType(int scaleType);

    void setSpeed(float speed);
}
