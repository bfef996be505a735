/*
 * Response that holds a list of Pin items read from the "pins" key. The list starts empty, so it
 * stays empty when the key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PinsAnswer extends BaseAnswer {
    @SerializedName("pins")
    private ArrayList<Pin> pins = new ArrayList<Pin>();

    public ArrayList<Pin> getPins() {
        return pins;
    }
}
