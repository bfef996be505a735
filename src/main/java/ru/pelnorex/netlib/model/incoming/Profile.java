/*
 * Profile deserialized from JSON with a user id, name, url and a numeric friend flag. copy
 * overwrites all four fields from another Profile.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class Profile extends BaseObjectAnswer {

    @SerializedName("user_uid")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    /**
     * Kept as the raw integer from the JSON; isFriend converts it.
     */
    @SerializedName("is_friend")
    private int is_friend;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Any nonzero value counts as a friend, so 1 or 2 gives true and 0 gives false.
     */
    public Boolean isFriend() {
        return (is_friend != 0);
    }

    @Override
    public void copy(Object item) {
        // Throws ClassCastException if item is not a Profile.
        Profile profile = (Profile) item;

        id = profile.id;
        name = profile.name;
        url = profile.url;
        is_friend = profile.is_friend;
    }
}
