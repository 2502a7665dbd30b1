package com.synoria.bean;

/**
 * EventBus event about the spoken information of a POI: playing, or complete.
 */
public class DetailInfoEventBean {

    private long poiId;
    private boolean complete;
    private boolean playing;

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
