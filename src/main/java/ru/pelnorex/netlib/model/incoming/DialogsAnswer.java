package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.TreeSet;

/**
 * Dialogs are held in a TreeSet ordered by Dialog.compareTo, so iteration runs newest first.
 */
public class DialogsAnswer extends BaseAnswer {
    @SerializedName("dialogs")
    private TreeSet<Dialog> dialogs;
    @SerializedName("profiles")
    private List<Profile> profiles;

    public DialogsAnswer() {
    }

    /**
     * Building a TreeSet drops entries that compare as 0, i.e. the same dialog twice. A null list
     * throws.
     */
    public void setDialogs(List<Dialog> dialogs) {
        TreeSet buffer = new TreeSet(dialogs);
        this.dialogs = buffer;
    }

    public TreeSet<Dialog> getDialogs() {
        return this.dialogs;
    }

    public List<Profile> getProfiles() {
        return this.profiles;
    }
}
