/*
 * Reply listing Map entries from the "maps" key; this list has no initializer, so it is null when
 * the key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MapsAnswer extends BaseAnswer {
    @SerializedName("maps")
    private ArrayList<Map> maps;

    public MapsAnswer() {
    }

    public ArrayList<Map> getMaps() {
        return this.maps;
    }
}
