/*
 * Reply with route info from the "info" key; route has no serialized name, so Gson maps it from a
 * key named "route", and setRoute can also fill it.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class GetRouteAnswer extends BaseAnswer {
    @SerializedName("info")
    private RouteInfo info;
    private String route;

    public GetRouteAnswer() {
    }

    public RouteInfo getInfo() {
        return this.info;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return this.route;
    }
}
