/*
 * Reply listing pin types and groups, both initialised empty, so either key may be absent without
 * yielding null. The getters return the fields themselves, so callers edit the answer's own lists.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PinTypesAnswer extends BaseAnswer {
    @SerializedName("pins")
    private ArrayList<PinType> pins = new ArrayList();
    @SerializedName("groups")
    private ArrayList<Group> groups = new ArrayList();

    public PinTypesAnswer() {
    }

    public ArrayList<PinType> getPins() {
        return this.pins;
    }

    public ArrayList<Group> getGroups() {
        return this.groups;
    }
}
