/*
 * Outgoing "rating_pin" message that sends one integer rating for a pin identified by its id,
 * together with the session token and track id.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class RatingPackage extends BaseSocketPackage {

    @SerializedName("pin_id") private String pinId;
    @SerializedName("rating") private int rating;

    public RatingPackage(String token, String track_id, String pinId, int rating) {
        super("rating_pin", token, track_id);
        this.pinId = pinId;
        this.rating = rating;
    }

    /**
     * Rebuilds a rating under a new token and track id, copying only the pin id and rating from
     * the given package.
     */
    public RatingPackage(String token, String track_id, RatingPackage ratingPinPackage) {
        super("rating_pin", token, track_id);
        this.pinId = ratingPinPackage.getPinId();
        this.rating = ratingPinPackage.getRating();
    }

    public String getPinId() {
        return pinId;
    }

    public int getRating() {
        return rating;
    }
}
