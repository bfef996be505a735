/*
 * Track with a name, url and codec, plus duration and size strings that are parsed to long on each
 * read. setName swaps the name for an index.
 */
package ru.pelnorex.netlib.model.incoming.audio;

import com.google.gson.annotations.SerializedName;

public class Song {
    @SerializedName("name")
    private String name;

    @SerializedName("duration")
    private String duration;

    @SerializedName("url")
    private String url;

    @SerializedName("codec")
    private String codec;

    @SerializedName("size")
    private String size;

    public String getName() {
        return name;
    }

    public long getDuration() {
        // A null or unparsable duration gives 0, so "245" gives 245 and "4:05" gives 0.
        long result = 0;
        try {
            result = Long.valueOf(duration);
        } catch (Exception e) {
        }
        return result;
    }

    public String getUrl() {
        return url;
    }

    public String getCodec() {
        return codec;
    }

    public long getSize() {
        // Uses the same fallback, so a null or non-numeric size reads as 0.
        long result = 0;
        try {
            result = Long.valueOf(size);
        } catch (Exception e) {
        }
        return result;
    }

    public String setName(int index){
        return name = Integer.toString(index);
    }
}
