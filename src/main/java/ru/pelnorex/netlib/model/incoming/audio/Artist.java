/*
 * Artist with a name, a cover url and albums. setName replaces the name with the index as text.
 */
package ru.pelnorex.netlib.model.incoming.audio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Artist {
    @SerializedName("name")
    private String name;

    @SerializedName("cover_url")
    private String cover_url;

    @SerializedName("albums")
    private ArrayList<Album> albums;

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public String setName(int index){
        // Index 0 stores and returns "0", replacing any name from the JSON.
        return name = Integer.toString(index);
    }
}
