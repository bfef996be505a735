/*
 * Reply listing Url entries under the "apps" key; the list starts empty, so an absent key does not
 * yield null.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetAppsAnswer extends BaseAnswer {
    @SerializedName("apps")
    private List<Url> apps = new ArrayList();

    public GetAppsAnswer() {
    }

    public List<Url> getApps() {
        return this.apps;
    }
}
