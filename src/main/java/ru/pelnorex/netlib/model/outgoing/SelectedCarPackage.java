/*
 * Outgoing "car_active_device" message that reports the chosen car id for the given track id.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class SelectedCarPackage extends BasePackage {
    @SerializedName("car_id") private String car_id;
    public SelectedCarPackage(String track_id, String car_id) {
        super("car_active_device", track_id);
        this.car_id = car_id;
    }
}
