/*
 * Reply whose "user_list" key holds Profile entries, exposed through getFriends; the list has no
 * initializer and is null when missing.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsAnswer extends BaseAnswer {
    @SerializedName("user_list")
    private List<Profile> user_list;

    public FriendsAnswer() {
    }

    public List<Profile> getFriends() {
        return this.user_list;
    }
}
