/*
 * Common status envelope that Gson fills from the JSON keys code, cmd, track_id, num and error,
 * and that many answer classes in this package extend with their own payload. Missing keys leave
 * the two ints at 0 and the three strings null. The setters let code build or adjust an answer
 * without parsing JSON.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class BaseAnswer {
    @SerializedName("code")
    private int code;
    @SerializedName("cmd")
    private String cmd;
    @SerializedName("track_id")
    private String track_id;
    @SerializedName("num")
    private int num;
    @SerializedName("error")
    private String error;

    public BaseAnswer() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return this.cmd;
    }

    public void setTrackId(String track_id) {
        this.track_id = track_id;
    }

    public String getTrackId() {
        return this.track_id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return this.error;
    }
}
