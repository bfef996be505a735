/*
 * Reply holding Url entries from the "urls" key, initialised empty so that an absent key yields an
 * empty list.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CheckVersionAnswer extends BaseAnswer {
    @SerializedName("urls")
    private List<Url> urls = new ArrayList();

    public CheckVersionAnswer() {
    }

    public List<Url> getUrls() {
        return this.urls;
    }
}
