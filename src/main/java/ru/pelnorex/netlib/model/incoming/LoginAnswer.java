/*
 * Login reply carrying the user id from "user_uid", a Token object and a list of cars. The cars
 * list is pre-initialised, so it is empty rather than null when absent, while the token and the id
 * stay null.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginAnswer extends BaseAnswer {
    @SerializedName("user_uid")
    private String ownId;
    @SerializedName("token")
    private Token token;
    @SerializedName("cars")
    private ArrayList<Car> cars = new ArrayList();

    public LoginAnswer() {
    }

    public Token getToken() {
        return this.token;
    }

    public String getOwnId() {
        return this.ownId;
    }

    public ArrayList<Car> getCars() {
        return this.cars;
    }
}
