/*
 * Request with the command car_dashboard for one car, where a type string selects what is
 * requested. DrivingStylePackage fixes that string to driveStyle.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class DashboardPackage extends BasePackage{
    @SerializedName("car_id")
    private String car_id;
    @SerializedName("type")
    private String type;

    public DashboardPackage(String track_id, String car_id, String type) {
        super("car_dashboard", track_id);
        this.car_id = car_id;
        this.type = type;
    }
}
