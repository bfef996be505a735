/*
 * Value holder for the totals of a finished track, set once through the constructor and read
 * through getters. It has no package type of its own and is sent nested under "data" inside
 * StopTrackEventPackage.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class Statistics {

    /**
     * Boxed Doubles, so any total may be null when the caller has no value for it.
     */
    @SerializedName("distance_total") private Double distance_total;
    @SerializedName("time_total") private Double time_total;
    @SerializedName("fuel_spent_total") private Double fuel_spent_total;
    @SerializedName("fuel_average_rate_total_by_100") private Double fuel_average_rate_total_by_100;

    /**
     * Arguments are stored in the order distance, time, fuel spent, average rate; swapping two
     * Double arguments still compiles but puts values under the wrong JSON keys.
     */
    public Statistics(
            Double distance_total,
            Double time_total,
            Double fuel_spent_total,
            Double fuel_average_rate_total_by_100
    ) {
        this.distance_total = distance_total;
        this.time_total = time_total;
        this.fuel_spent_total = fuel_spent_total;
        this.fuel_average_rate_total_by_100 = fuel_average_rate_total_by_100;
    }

    public Double getDistanceTotal() {
        return this.distance_total;
    }

    public Double getTimeTotal() {
        return this.time_total;
    }

    public Double getFuelSpentTotal() {
        return this.fuel_spent_total;
    }

    public Double getFuelAverageRateTotalBy100() {
        return this.fuel_average_rate_total_by_100;
    }
}
