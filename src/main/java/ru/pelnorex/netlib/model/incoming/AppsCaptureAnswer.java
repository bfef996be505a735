/*
 * Gson-mapped reply whose only own field is a string-to-string map from the "captures" key, which
 * stays null when that key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AppsCaptureAnswer extends BaseAnswer {
    @SerializedName("captures")
    private HashMap<String, String> captures;

    public AppsCaptureAnswer() {
    }

    public HashMap<String, String> getCaptures() {
        return captures;
    }
}
