/*
 * Reply listing cars under the "cars" key; the list starts empty, so getCars is non-null when the
 * key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CarAnswer extends BaseAnswer {
    @SerializedName("cars")
    private ArrayList<Car> cars = new ArrayList();

    public CarAnswer() {
    }

    public ArrayList<Car> getCars() {
        return this.cars;
    }
}
