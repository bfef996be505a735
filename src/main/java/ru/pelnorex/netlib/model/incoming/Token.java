/*
 * Token value with an expiry that arrives as a string.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class Token extends BaseAnswer{
    @SerializedName("value")
    private String value;

    @SerializedName("expires")
    private String expires;

    public String getValue() {
        return value;
    }

    public long getExpires() {
        // Returns 0 when expires is null or not a whole number, so callers cannot tell a missing
        // expiry from an explicit 0.
        long result = 0;
        try {
            result = Long.valueOf(expires);
        } catch (Exception e) {
        }
        return result;
    }
}
