/*
 * Eight connection levels, four base states each with a _USER twin, each paired with the lowercase
 * string that getName returns.
 */
package wj.app.respluginapp.nulec;

public enum OnlineState {
    OFFLINE("offline"), OFFLINE_USER("offline_user"), LOW("low"), LOW_USER("low_user"), ON("on"), ON_USER("on_user"), ERROR("error"), ERROR_USER("error_user");

    private String name;

    private OnlineState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
