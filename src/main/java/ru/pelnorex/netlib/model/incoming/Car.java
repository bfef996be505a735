/*
 * Vehicle record mapped by Gson, with every value, numeric ones included, held as a string. The
 * numeric getters parse on each call and fall back to 0 on any parse failure, so callers never get
 * an exception or a null number. The text getters return the raw strings. The no-argument
 * constructor seeds every field, so a Car built without JSON reads as empty text and zeros.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class Car {
    /**
     * Identifier read from the "car" key and returned by getId.
     */
    @SerializedName("car")
    private String Id;
    @SerializedName("vendor")
    private String vendor;
    @SerializedName("model")
    private String model;
    @SerializedName("year")
    private String year;
    @SerializedName("displacement")
    private String displacement;
    @SerializedName("fuel_tank")
    private String tank;
    @SerializedName("power")
    private String power;
    @SerializedName("mileage")
    private String mileage;
    @SerializedName("car_number")
    private String number;
    @SerializedName("car_number_url")
    private String numberUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("fuel_type")
    private String fuel_type;
    @SerializedName("active_device")
    private String active_device;

    /**
     * Stores every argument verbatim, nulls included; numeric values are still passed as strings
     * and are only parsed by the getters.
     */
    public Car(String id, String vendor, String model, String year, String displacement, String tank, String power, String mileage, String number, String numberUrl, String url, String fuelType, String activeDevice) {
        this.Id = id;
        this.vendor = vendor;
        this.model = model;
        this.year = year;
        this.displacement = displacement;
        this.tank = tank;
        this.power = power;
        this.mileage = mileage;
        this.number = number;
        this.numberUrl = numberUrl;
        this.url = url;
        this.fuel_type = fuelType;
        this.active_device = activeDevice;
    }

    /**
     * Gson calls this constructor before it fills the fields, so a key missing from the JSON keeps
     * these defaults: empty text, or "0" for the values that the getters parse.
     */
    public Car() {
        this.Id = "";
        this.vendor = "";
        this.model = "";
        this.year = "0";
        this.displacement = "0";
        this.tank = "0";
        this.power = "0";
        this.mileage = "0";
        this.number = "";
        this.numberUrl = "";
        this.url = "";
        this.fuel_type = "";
        this.active_device = "";
    }

    public String getId() {
        return this.Id;
    }

    public String getVendor() {
        return this.vendor;
    }

    public String getModel() {
        return this.model;
    }

    /**
     * Parses year on each call: "2015" gives 2015, while null, "" or "2015.0" give 0 because any
     * exception is swallowed.
     */
    public int getYear() {
        int ret = 0;

        try {
            ret = Integer.valueOf(this.year).intValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    /**
     * Decimal parse with the same fallback: "1.6" gives 1.6, and unparsable text gives 0.0.
     */
    public double getDisplacement() {
        double ret = 0.0D;

        try {
            ret = Double.valueOf(this.displacement).doubleValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    public double getTank() {
        double ret = 0.0D;

        try {
            ret = Double.valueOf(this.tank).doubleValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    public int getPower() {
        int ret = 0;

        try {
            ret = Integer.valueOf(this.power).intValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    /**
     * A value past Integer.MAX_VALUE, such as "3000000000", fails to parse and reads as 0 instead
     * of overflowing.
     */
    public int getMileage() {
        int ret = 0;

        try {
            ret = Integer.valueOf(this.mileage).intValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    public String getNumber() {
        return this.number;
    }

    public String getNumberUrl() {
        return this.numberUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFuelType() {
        return this.fuel_type;
    }

    public String getActiveDevice() {
        return this.active_device;
    }
}
