/*
 * Reply carrying a single URL string from the "url" key, which is null when absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class PinDBAnswer extends BaseAnswer {
    @SerializedName("url")
    private String url;

    public PinDBAnswer() {
    }

    public String getUrl() {
        return this.url;
    }
}
