/*
 * One entry of a multi reply, with num and code ints that are 0 when their keys are missing from
 * the JSON.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class MultiResultItem {
    @SerializedName("num")
    private int num;
    @SerializedName("code")
    private int code;

    public MultiResultItem() {
    }

    public int getNum() {
        return this.num;
    }

    public int getCode() {
        return this.code;
    }
}
