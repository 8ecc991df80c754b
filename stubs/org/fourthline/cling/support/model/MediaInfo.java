package org.fourthline.cling.support.model;

/** Stand-in (see org.fourthline.cling.Main): what a renderer reports about the loaded media. */
public class MediaInfo {
    private final String mediaDuration;
    private final String playMedium;
    private final String recordMedium;
    private final String currentURI;

    public MediaInfo(String mediaDuration, String playMedium, String recordMedium, String currentURI) {
        this.mediaDuration = mediaDuration;
        this.playMedium = playMedium;
        this.recordMedium = recordMedium;
        this.currentURI = currentURI;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    /**
     * Cling returns a StorageMedium here; this stub returns a string.
     */
    public String getPlayMedium() {
        return playMedium;
    }

    public String getRecordMedium() {
        return recordMedium;
    }

    public String getCurrentURI() {
        return currentURI;
    }
}
