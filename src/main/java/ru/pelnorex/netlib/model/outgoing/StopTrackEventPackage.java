/*
 * Event sent as "track_stop" that attaches a Statistics object as its nested "data" field,
 * alongside token, track id and time.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class StopTrackEventPackage extends BaseEventPackage {

    @SerializedName("data") private Statistics statistics;

    public StopTrackEventPackage(String token, String track_id, long time, Statistics statistics) {
        super("track_stop", token, track_id, time);
        this.statistics = statistics;
    }
}
