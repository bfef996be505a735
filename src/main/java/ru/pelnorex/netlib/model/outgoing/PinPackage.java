/*
 * Outgoing pin message: BasePinPackage carries the point's coordinates and time, and this class
 * adds optional extras that Gson serializes under the given JSON keys. Three constructors fill
 * separate groups of extras. One sets place details, one sets a described pin with a direction,
 * and one sets a "pit" pin with speed, power and size. Fields that a constructor does not set stay
 * null. The copy constructor carries over only the place group.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class PinPackage extends BasePinPackage {
    
    /**
     * Boxed types let each extra stay null when the constructor in use does not set it.
     */
    @SerializedName("description") private String description;
    @SerializedName("speed") private Float speed;
    @SerializedName("power") private Float power;
    @SerializedName("size") private Float size;
    @SerializedName("direction") private Double direction;
    
    // place pin fields
    @SerializedName("name") private String name;
    @SerializedName("address") private String address;
    @SerializedName("phone") private String phone;
    @SerializedName("rating") private Integer rating;
    @SerializedName("work_schedule") private String workSchedule;
    
    /**
     * Place pin: the caller supplies type and sub-type, and speed, power, size and direction
     * remain null.
     */
    public PinPackage(String token, String track_id, String pinId, String type, String subType, double latitude, double longitude, long time, String name, String address, String phone, String description, Integer rating, String workSchedule) {
        super(token, track_id, pinId, type, subType, latitude, longitude, time);
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.description = description;
        this.rating = rating;
        this.workSchedule = workSchedule;
    }
    
    /**
     * Copies the base fields through BasePinPackage's copy constructor, then only the place fields
     * and description; the source's speed, power, size and direction are not copied.
     */
    public PinPackage(PinPackage packagePortionPin) {
        super(packagePortionPin);
        this.name = packagePortionPin.getName();
        this.address = packagePortionPin.getAddress();
        this.phone = packagePortionPin.getPhone();
        this.description = packagePortionPin.getDescription();
        this.rating = packagePortionPin.getRating();
        this.workSchedule = packagePortionPin.getWorkSchedule();
    }
    
    /**
     * Pin with a free-text description and a heading; the place fields and speed, power and size
     * remain null.
     */
    public PinPackage(String token, String track_id, String pinId, String type, String subType, double latitude, double longitude, long time, String description, Double direction) {
        super(token, track_id, pinId, type, subType, latitude, longitude, time);
        this.description = description;
        this.direction = direction;
    }
    
    /**
     * Fixes both type and sub-type to "pit"; the primitive float arguments are boxed into speed,
     * power and size.
     */
    public PinPackage(String token, String track_id, String pinId, double latitude, double longitude, long time, float speed, float power, float size) {
        super(token, track_id, pinId, "pit", "pit", latitude, longitude, time);
        this.description = description;
        this.speed = speed;
        this.power = power;
        this.size = size;
        this.direction = direction;
    }
    
    public String getName() {
        return name;
    }
    
    public String getAddress() {
        return address;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public String getDescription() {
        return description;
    }
    
    public Integer getRating() {
        return rating;
    }
    
    public String getWorkSchedule() {
        return workSchedule;
    }
    
    public Float getSpeed() {
        return speed;
    }
    
    public Float getPower() {
        return power;
    }
    
    public Float getSize() {
        return size;
    }
    
    public Double getDirection() {
        return direction;
    }
}
