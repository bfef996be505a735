/*
 * Driving-style figures mapped by Gson: an integer code plus average and maximum floats, each 0
 * when its key is missing.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class DriveStyle {
    @SerializedName("code")
    private int code;
    @SerializedName("avg")
    private float avg;
    @SerializedName("max")
    private float max;

    public DriveStyle() {
    }

    public int getCode() {
        return this.code;
    }

    public float getAVG() {
        return this.avg;
    }

    public float getMAX() {
        return this.max;
    }
}
