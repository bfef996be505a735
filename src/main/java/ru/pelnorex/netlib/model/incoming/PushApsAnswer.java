/*
 * Push payload with an alert text and a badge count that arrives as a string.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class PushApsAnswer {
    @SerializedName("alert")
    private String alert;

    @SerializedName("badge")
    private String badge;

    public String getAlert() {
        return alert;
    }

    public int getBadge() {
        // Falls back to 0 when badge is null or not an integer, so "5" gives 5 and "abc" gives 0.
        int result = 0;
        try {
            result = Integer.valueOf(badge);
        } catch (Exception e) {
        }
        return result;
    }
}
