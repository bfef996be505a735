/*
 * Reply whose "result" key lists MultiResultItem entries, each pairing a num with its own code;
 * the list is null when the key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultiAnswer extends BaseAnswer {
    @SerializedName("result")
    private List<MultiResultItem> result;

    public MultiAnswer() {
    }

    public List<MultiResultItem> getResult() {
        return this.result;
    }
}
