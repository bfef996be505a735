/*
 * Reply wrapping one DriveStyle object from the "driveStyle" key; getDriveStyle returns null when
 * that key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class DrivingStyleAnswer extends BaseAnswer {
    @SerializedName("driveStyle")
    private DriveStyle driveStyle;

    public DrivingStyleAnswer() {
    }

    public DriveStyle getDriveStyle() {
        return this.driveStyle;
    }
}
