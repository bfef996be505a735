/*
 * File entry with name, url, size and version. Size and version arrive as strings and are parsed
 * to long on each call.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class Road {
    @SerializedName("size")
    private String size;

    @SerializedName("file_name")
    private String file_name;

    @SerializedName("version")
    private String version;

    @SerializedName("url")
    private String url;

    public String getFile_name() {
        return file_name;
    }

    public long getSize() {
        // A null or non-numeric size yields 0, so "2048" gives 2048 and "12KB" gives 0.
        long result = 0;
        try {
            result = Long.valueOf(size);
        } catch (Exception e) {
        }
        return result;
    }

    public String getUrl() {
        return url;
    }

    public long getVersion() {
        // Uses the same fallback, so an unparsable version reads as 0.
        long result = 0;
        try {
            result = Long.valueOf(version);
        } catch (Exception e) {
        }
        return result;
    }
}
