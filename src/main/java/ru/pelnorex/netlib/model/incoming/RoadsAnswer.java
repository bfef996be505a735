/*
 * Response listing Road entries from the "files" key, which is null when that key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoadsAnswer extends BaseAnswer {
    @SerializedName("files")
    private ArrayList<Road> files;

    public ArrayList<Road> getFiles() {
        return files;
    }
}
