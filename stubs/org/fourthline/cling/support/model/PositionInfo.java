package org.fourthline.cling.support.model;

/** Stand-in (see org.fourthline.cling.Main): a renderer's play position. */
public class PositionInfo {
    private final String trackDuration;
    private final String absTime;
    private final String relTime;

    public PositionInfo(String trackDuration, String absTime, String relTime) {
        this.trackDuration = trackDuration;
        this.absTime = absTime;
        this.relTime = relTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getAbsTime() {
        return absTime;
    }

    public String getRelTime() {
        return relTime;
    }
}
