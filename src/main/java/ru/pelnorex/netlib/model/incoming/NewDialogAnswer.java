/*
 * Reply wrapping one Dialog object from the "dialog" key, or null when that key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class NewDialogAnswer extends BaseAnswer {
    @SerializedName("dialog")
    private Dialog dialog;

    public NewDialogAnswer() {
    }

    public Dialog getDialog() {
        return this.dialog;
    }
}
