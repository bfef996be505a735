/*
 * Pin type descriptor mapped from JSON, with type, subtype, description, icon and group uid all
 * kept as strings. Only size is converted: getSize parses it to long on every call.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class PinType {
    @SerializedName("type")
    private String type;
    @SerializedName("subtype")
    private String subtype;
    @SerializedName("size")
    private String size;
    @SerializedName("description")
    private String description;
    @SerializedName("icon")
    private String icon;
    @SerializedName("object_group_uid")
    private String object_group_uid;

    public PinType() {
    }

    public String getType() {
        return this.type;
    }

    public String getSubtype() {
        return this.subtype;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getObject_group_uid() {
        return this.object_group_uid;
    }

    /**
     * "64" gives 64, while null, empty or non-integer text such as "64px" gives 0.
     */
    public long getSize() {
        long ret = 0L;

        try {
            ret = Long.valueOf(this.size).longValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }
}
