/*
 * Request with the command video_fragment for a range given as two date strings, sent as date and
 * date_end without parsing or checks.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetVideoFragmentsPackage extends BasePackage{

    @SerializedName("date")
    private String date;
    @SerializedName("date_end")
    private String date_end;

    public GetVideoFragmentsPackage(String track_id, String date, String date_end){
        super("video_fragment",track_id);
        this.date = date;
        this.date_end = date_end;
    }

}
