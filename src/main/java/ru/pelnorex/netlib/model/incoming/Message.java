/*
 * Chat message mapped by Gson, identified by its message id, with its creation time kept as a
 * "yyyy-MM-dd HH:mm:ss" string. The date getters parse that string on each call, one into display
 * text and one into epoch milliseconds, and return null when the date is missing or malformed.
 * copy overwrites every field from another Message, so an existing instance can be updated in
 * place.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message extends BaseObjectAnswer {
    @SerializedName("message_uid")
    private String id;
    @SerializedName("dialog_uid")
    private String dialogId;
    @SerializedName("date_create")
    private String dateCreate;
    @SerializedName("author")
    private String author;
    @SerializedName("message")
    private String message;
    /**
     * Both formats are built with the default time zone and locale, so date_create is read as
     * local time.
     */
    private static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    public Message() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getDateCreate() {
        return this.dateCreate;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Casts without a check, so an argument that is not a Message throws ClassCastException; all
     * five fields are replaced, with nulls too.
     */
    public void copy(Object item) {
        Message source = (Message)item;
        this.id = source.id;
        this.dialogId = source.dialogId;
        this.dateCreate = source.dateCreate;
        this.author = source.author;
        this.message = source.message;
    }

    public String getStringDate() {
        return this.getStringDate(outputFormat);
    }

    /**
     * Returns null when dateCreate is null or does not match the input pattern; a parse failure is
     * printed, not thrown. With the default format, a year-month-day hours:minutes:seconds value
     * becomes day.month.two-digit-year hours:minutes.
     */
    public String getStringDate(SimpleDateFormat format) {
        String stringDate = null;
        if(this.dateCreate != null) {
            try {
                Date date = inputFormat.parse(this.dateCreate);
                stringDate = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return stringDate;
    }

    /**
     * Epoch milliseconds of dateCreate, read in the default time zone, or null on a missing or
     * malformed value; Dialog ordering tests for that null.
     */
    public Long getTimestampDate() {
        Long longDate = null;
        if(this.dateCreate != null) {
            try {
                Date date = inputFormat.parse(this.dateCreate);
                longDate = Long.valueOf(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return longDate;
    }

    /**
     * Compares ids alone, so id must be set: a null id on this side throws NullPointerException
     * against another Message.
     */
    public boolean equals(Object o) {
        boolean result;
        if(this == o) {
            result = true;
        } else if(o != null && this.getClass() == o.getClass()) {
            Message message = (Message)o;
            result = this.id.equals(message.id);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Matches equals by hashing the id alone, which must not be null.
     */
    public int hashCode() {
        return this.id.hashCode();
    }
}
