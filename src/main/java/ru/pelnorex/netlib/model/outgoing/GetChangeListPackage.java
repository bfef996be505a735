/*
 * Request with the command get_unread that asks for entries from a start value, capped at limit.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetChangeListPackage extends BasePackage{

    @SerializedName("start")
    private long start;
    @SerializedName("limit")
    private int limit;

    public GetChangeListPackage(String track_id, long lastUpdate, int limit) {
        super("get_unread", track_id);
        // The lastUpdate argument is sent under the key start.
        this.start = lastUpdate;
        this.limit = limit;
    }
}
