/*
 * Album with a name, a cover url and its songs. setName replaces the name with a decimal index.
 */
package ru.pelnorex.netlib.model.incoming.audio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Album {
    @SerializedName("name")
    private String name;

    @SerializedName("cover_url")
    private String cover_url;

    @SerializedName("audio")
    private ArrayList<Song> audio;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover_url;
    }

    public ArrayList<Song> getAudio() {
        return audio;
    }

    public String setName(int index){
        // Assigns and returns in one step, so index 3 stores and returns "3" and the name from the
        // JSON is lost.
        return name = Integer.toString(index);
    }
}
