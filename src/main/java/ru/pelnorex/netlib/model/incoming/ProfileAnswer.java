/*
 * Response wrapping one Profile under the "profile" key, which is null when that key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class ProfileAnswer extends BaseAnswer {
    @SerializedName("profile")
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
