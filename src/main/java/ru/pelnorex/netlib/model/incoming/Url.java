/*
 * Application update descriptor with application and name, version code and version name, date,
 * description, download url and an auto-install flag. The fields are returned as read, and the
 * application field can also be replaced through setApplication.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class Url {
    @SerializedName("application")
    private String application;

    @SerializedName("name")
    private String name;

    /**
     * Read by Gson as a number, and left at 0 when the key is absent.
     */
    @SerializedName("version_code")
    private int version_code;

    @SerializedName("version_name")
    private String version_name;

    @SerializedName("date_time")
    private String date_time;

    @SerializedName("description")
    private String description;

    @SerializedName("url")
    private String url;

    @SerializedName("auto_install")
    private String auto_install;

    public String getApplication() {
        return application;
    }

    public void setApplication(String app) 
    {
        application = app;
    }

    public String getName() {
        return name;
    }

    public int getVersionCode() {
        return version_code;
    }

    public String getVersionName() {
        return version_name;
    }

    public String getDateTime() {
        return date_time;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean autoInstall() {
        // Only a string that parses to exactly 1 turns auto-install on; null, "0", "2" or
        // non-numeric text all give false.
        int rez = 0;
        try {
            rez = Integer.valueOf(auto_install);
        } catch (Exception e) {
        }
        return (rez == 1);
    }
}
