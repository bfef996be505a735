/*
 * Reply adding a single device code string, read from "device_code", to the shared status fields.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class DeviceCodeAnswer extends BaseAnswer {
    @SerializedName("device_code")
    private String deviceCode;

    public DeviceCodeAnswer() {
    }

    public String getDeviceCode() {
        return this.deviceCode;
    }
}
