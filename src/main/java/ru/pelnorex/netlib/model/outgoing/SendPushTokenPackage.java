/*
 * Outgoing "message_token" message that carries a push token and a car id.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class SendPushTokenPackage extends BasePackage {
    @SerializedName("message_token") private String pushToken;
    @SerializedName("car_id") private String car_id;
    public SendPushTokenPackage(String pushToken, String car_id) {
        // No track id exists here, so null is handed to BasePackage.
        super("message_token", null);
        this.pushToken = pushToken;
        this.car_id = car_id;
    }
}
