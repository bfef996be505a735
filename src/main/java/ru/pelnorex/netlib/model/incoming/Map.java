/*
 * Region entry with map and poly parts, each having its own URL, version and size. Versions and
 * sizes arrive as strings and are parsed to long on every call, with any failure read as 0. The
 * region name, the URLs and the description are returned as is.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class Map {
    @SerializedName("region_name")
    private String region_name;
    @SerializedName("map_version")
    private String map_version;
    @SerializedName("poly_version")
    private String poly_version;
    @SerializedName("map_size")
    private String map_size;
    @SerializedName("poly_size")
    private String poly_size;
    @SerializedName("map_url")
    private String map_url;
    @SerializedName("poly_url")
    private String poly_url;
    @SerializedName("description")
    private String description;

    public Map() {
    }

    public String getRegion() {
        return this.region_name;
    }

    /**
     * The parse is to long, so sizes beyond the int range still work: "5000000000" gives
     * 5000000000, while "12.5" or null give 0.
     */
    public long getMap_size() {
        long ret = 0L;

        try {
            ret = Long.valueOf(this.map_size).longValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    public long getPoly_size() {
        long ret = 0L;

        try {
            ret = Long.valueOf(this.poly_size).longValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    public String getMap_url() {
        return this.map_url;
    }

    public String getPoly_url() {
        return this.poly_url;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * A version of 0 cannot be told apart from a missing or malformed one, since both return 0.
     */
    public long getMap_version() {
        long ret = 0L;

        try {
            ret = Long.valueOf(this.map_version).longValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    public long getPoly_version() {
        long ret = 0L;

        try {
            ret = Long.valueOf(this.poly_version).longValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }
}
