/*
 * Response reporting a position and a size as ints. toString formats them as, for example,
 * "Position: 10; Size: 200".
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class VideoFileAnswer extends BaseAnswer
{
    @SerializedName("position")
    private int position;

    @SerializedName("size")
    private int size;

    public int getPosition() {
        return this.position;
    }

    public int getSize() {
        return this.size;
    }

    @Override
    public String toString() {
        return "Position: " + position +"; Size: " + size;
    }
}
