/*
 * Dashboard request for the given car, with the type fixed to driveStyle.
 */
package ru.pelnorex.netlib.model.outgoing;

public class DrivingStylePackage extends DashboardPackage {
    public DrivingStylePackage(String track_id, String car_id) {
        super(track_id, car_id,"driveStyle");
    }
}
