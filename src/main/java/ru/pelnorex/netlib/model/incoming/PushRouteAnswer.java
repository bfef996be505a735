/*
 * Push payload carrying one "key" string, which getKey returns unchanged.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class PushRouteAnswer {
    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
