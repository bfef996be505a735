/*
 * Object group descriptor mapped from the keys uuid, name, icon and icon_size, with every value
 * kept as a string and exposed through underscore-named getters. Nothing is parsed, so the icon
 * size stays text here, unlike PinType.getSize.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class Group {
    @SerializedName("uuid")
    private String group_uid;
    @SerializedName("name")
    private String group_name;
    @SerializedName("icon")
    private String group_icon;
    @SerializedName("icon_size")
    private String group_icon_size;

    public Group() {
    }

    public String getGroup_uid() {
        return this.group_uid;
    }

    public String getGroup_name() {
        return this.group_name;
    }

    public String getGroup_icon() {
        return this.group_icon;
    }

    public String getGroup_icon_size() {
        return this.group_icon_size;
    }
}
