/*
 * Event sent as "track_start" with token, track id and time from BaseEventPackage, plus the car id
 * under the JSON key "car".
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class StartTrackEventPackage extends BaseEventPackage {

    @SerializedName("car") private String carId;

    public StartTrackEventPackage(String token, String track_id, long time, String carId) {
        super("track_start", token, track_id, time);
        this.carId = carId;
    }
}
