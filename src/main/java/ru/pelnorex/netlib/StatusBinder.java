/*
 * Keeps the latest connection speed, progress percentages and totals in one Android Binder and
 * forwards each change to at most one StatusListener. Each scalar setter caches its value before
 * notifying. A listener attached later is brought up to date by setListener replaying the cached
 * values. The per-track video count and size maps are held here but only read or replaced through
 * their accessors, with no listener call. Subclasses supply resetCurrentPackageState.
 */
package ru.pelnorex.netlib;

import android.os.Binder;

import java.util.HashMap;
import java.util.Map;

public abstract class StatusBinder extends Binder {
    /**
     * Cached copies of the last value passed to each setter; all start at zero, which
     * setListener's replay treats as no value yet.
     */
    private long connectionSpeed;
    private int filePercent;
    private int videosPercent;
    private int tracksPercent;
    private int eventsPercent;
    private int ecuPercent;
    private int totalVideosCount;
    private long totalVideosSize;
    private int totalTracksCount;
    private int totalEventsCount;
    private int totalEcuCount;

    /**
     * Keyed by track id string; they start empty and are replaced as whole maps by their setters,
     * never merged. The getters return these same map objects, so changes made through them change
     * this binder's state.
     */
    private Map<String, Integer> videosCountPerTrackId = new HashMap<>();
    private Map<String, Long> videosSizePerTrackId = new HashMap<>();

    /**
     * Single listener slot; assigning a new listener drops the previous one without telling it.
     */
    private StatusListener listener;

    /**
     * Every scalar setter below follows this pattern: store the value, then forward it to the
     * current listener if there is one. Zero and negative values are forwarded here, unlike in
     * setListener's replay.
     */
    public void setConnectionSpeed(long connectionSpeed) {
        this.connectionSpeed = connectionSpeed;
        if(listener != null) {
            listener.connectionSpeed(connectionSpeed);
        }
    }

    public void setFilePercent(int filePercent) {
        this.filePercent = filePercent;
        if(listener != null) {
            listener.filePercent(filePercent);
        }
    }

    public void setTracksPercent(int tracksPercent) {
        this.tracksPercent = tracksPercent;
        if(listener != null) {
            listener.tracksPercent(tracksPercent);
        }
    }

    public void setVideosPercent(int videosPercent) {
        this.videosPercent = videosPercent;
        if(listener != null) {
            listener.videosPercent(videosPercent);
        }
    }

    public void setEventsPercent(int eventsPercent) {
        this.eventsPercent = eventsPercent;
        if(listener != null) {
            listener.eventsPercent(eventsPercent);
        }
    }

    public void setEcuPercent(int ecuPercent) {
        this.ecuPercent = ecuPercent;
        if(listener != null) {
            listener.ecuPercent(ecuPercent);
        }
    }

    public void setTotalVideosCount(int totalVideosCount) {
        this.totalVideosCount = totalVideosCount;
        if(listener != null) {
            listener.totalVideosCount(totalVideosCount);
        }
    }

    public void setTotalVideosSize(long totalVideosSize) {
        this.totalVideosSize = totalVideosSize;
        if(listener != null) {
            listener.totalVideosSize(totalVideosSize);
        }
    }

    public void setTotalTracksCount(int totalTracksCount) {
        this.totalTracksCount = totalTracksCount;
        if(listener != null) {
            listener.totalTracksCount(totalTracksCount);
        }
    }

    public void setTotalEventsCount(int totalEventsCount) {
        this.totalEventsCount = totalEventsCount;
        if(listener != null) {
            listener.totalEventsCount(totalEventsCount);
        }
    }

    public void setTotalEcuCount(int totalEcuCount) {
        this.totalEcuCount = totalEcuCount;
        if(listener != null) {
            listener.totalEcuCount(totalEcuCount);
        }
    }

    /**
     * Replays cached values to the new listener, skipping any value that is zero or less. Of the
     * percentages, only filePercent is replayed; the video, track, event and ECU percentages are
     * not. A null listener clears the current one and nothing is replayed.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
        if(listener == null) {
            return;
        }

        if(connectionSpeed > 0) {
            listener.connectionSpeed(connectionSpeed);
        }
        if(filePercent > 0) {
            listener.filePercent(filePercent);
        }
        if(totalVideosCount > 0) {
            listener.totalVideosCount(totalVideosCount);
        }
        if(totalVideosSize > 0) {
            listener.totalVideosSize(totalVideosSize);
        }
        if(totalTracksCount > 0) {
            listener.totalTracksCount(totalTracksCount);
        }
        if(totalEventsCount > 0) {
            listener.totalEventsCount(totalEventsCount);
        }
        if(totalEcuCount > 0) {
            listener.totalEcuCount(totalEcuCount);
        }
    }

    public Map<String, Integer> getVideosCountPerTrackId() {
        return videosCountPerTrackId;
    }

    /**
     * Stores the reference as given, so a null argument is kept and later returned by the getter.
     */
    public void setVideosCountPerTrackId(Map<String, Integer> videosCountPerTrackId) {
        this.videosCountPerTrackId = videosCountPerTrackId;
    }

    public Map<String, Long> getVideosSizePerTrackId() {
        return videosSizePerTrackId;
    }

    public void setVideosSizePerTrackId(Map<String, Long> videosSizePerTrackId) {
        this.videosSizePerTrackId = videosSizePerTrackId;
    }

    /**
     * Left to subclasses; nothing in this class calls it.
     */
    public abstract void resetCurrentPackageState();
}
