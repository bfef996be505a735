/*
 * Video fragment entry with url, size, time, preview url, codec and a creation timestamp string.
 * The timestamp is parsed with the shared input pattern, then either reformatted to text or turned
 * into epoch milliseconds. Both paths return null when the timestamp is absent or cannot be
 * parsed.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFragment {

    @SerializedName("url")
    private String url;

    @SerializedName("size")
    private Long size;

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("time")
    private Long time;

    @SerializedName("photo_url")
    private String photo_url;

    @SerializedName("codec")
    private String codec;

    /**
     * No time zone is set, so parsing and formatting use the JVM default zone.
     */
    private static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    public String getCodec() {
        return codec;
    }

    public Long getTime() {
        return time;
    }

    public String getDateCreateString() {
        // Uses the dd.MM.yy HH:mm pattern, which gives a two-digit year.
        return getDateCreateString(outputFormat);
    }

    /**
     * The parameter shadows the static outputFormat, so the caller's pattern decides the text
     * while the input pattern stays fixed.
     */
    public String getDateCreateString(SimpleDateFormat outputFormat) {
        String date = null;

        if (created_at != null) {
            try {
                Date _date = inputFormat.parse(created_at);
                date = outputFormat.format(_date);
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and date stays null.
                e.printStackTrace();
            }
        }

        return date;
    }



    public Long getDateCreateTimestamp() {
        Long date = null;

        if (created_at != null) {
            try {
                Date _date = inputFormat.parse(created_at);
                // Milliseconds since the epoch, taken from the text as read in the default zone.
                date = _date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public String getDateCreateRAW() {
        return created_at;
    }

    public Long getSize() {
        return size;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    public String getUrl() {
        return url;
    }
}
