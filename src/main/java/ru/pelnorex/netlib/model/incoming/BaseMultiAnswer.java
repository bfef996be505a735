/*
 * Read-only status envelope with the same code, cmd, track_id and error keys as BaseAnswer, but
 * with no num and no setters; it does not extend BaseAnswer, so the two are not interchangeable.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class BaseMultiAnswer {
    @SerializedName("code")
    private int code;
    @SerializedName("cmd")
    private String cmd;
    @SerializedName("track_id")
    private String track_id;
    @SerializedName("error")
    private String error;

    public BaseMultiAnswer() {
    }

    public int getCode() {
        return this.code;
    }

    public String getCmd() {
        return this.cmd;
    }

    public String getTrackId() {
        return this.track_id;
    }

    public String getError() {
        return this.error;
    }
}
