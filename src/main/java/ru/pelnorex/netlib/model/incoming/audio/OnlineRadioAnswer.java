/*
 * Response listing online radio stations from the "radio_list" key. The list is returned unchanged
 * and is null when the key is absent.
 */
package ru.pelnorex.netlib.model.incoming.audio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pelnorex.netlib.model.incoming.BaseAnswer;

public class OnlineRadioAnswer extends BaseAnswer {

    @SerializedName("radio_list")
    private ArrayList<OnlineRadioStation> stations;

    public ArrayList<OnlineRadioStation> getStations() {
        return stations;
    }
}
