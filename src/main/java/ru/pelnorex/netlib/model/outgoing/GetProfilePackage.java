/*
 * Request with the command get_user_profile that names the user by the id sent as user_uid.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetProfilePackage extends BasePackage{

    @SerializedName("user_uid")
    private String user_uid;

    public GetProfilePackage(String track_id, String user_uid) {
        super("get_user_profile", track_id);
        this.user_uid = user_uid;
    }
}
