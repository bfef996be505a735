/*
 * Push payload naming a command, a car id and a token.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class PushCarActiveDeviceAnswer {
    @SerializedName("cmd")
    private String cmd;

    @SerializedName("car_id")
    private String car_id;

    @SerializedName("token")
    private String token;

    /**
     * cmd can be written here, but no getter in this class reads it back.
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getToken() {
        return token;
    }

    public String getCarId() {
        return car_id;
    }
}
