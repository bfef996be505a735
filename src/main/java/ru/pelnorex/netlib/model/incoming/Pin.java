/*
 * Record with a position from lon and lat, plus type, rating, contact and comment data, filled by
 * Gson. Power, speed, size, rating and direction use wrapper types and stay null when absent,
 * while time, lon and lat are primitives that default to 0. The contacts and comments lists start
 * empty. No accessors are declared, so the fields are set and read only by reflection, as Gson
 * does.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pelnorex.netlib.model.Comment;
import ru.pelnorex.netlib.model.Contact;

public class Pin {
    @SerializedName("power")
    private Float power;
    @SerializedName("speed")
    private Float speed;
    @SerializedName("time")
    private long time;
    @SerializedName("pin_id")
    private String pinId;
    @SerializedName("type")
    private String type;
    @SerializedName("subtype")
    private String subType;
    @SerializedName("size")
    private Float size;
    @SerializedName("rating")
    private Integer rating;
    @SerializedName("direction")
    private Double direction;
    @SerializedName("name")
    private String name;
    @SerializedName("lon")
    private double longitude;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("address")
    private String address;
    @SerializedName("phone")
    private String phone;
    @SerializedName("description")
    private String description;
    @SerializedName("work_schedule")
    private String workSchedule;
    @SerializedName("contacts")
    private ArrayList<Contact> contacts = new ArrayList();
    @SerializedName("comments")
    private ArrayList<Comment> comments = new ArrayList();

    public Pin() {
    }
}
