/*
 * Outgoing "video_file_handshake" message that announces a video file by name, size, time and
 * checksum before its content is sent. VideoFileTransferPackage reads the token, track id, name,
 * time and checksum through these getters to build each transfer message.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class VideoPackage extends BaseSocketPackage {

    @SerializedName("file") private String fileName;
    @SerializedName("size") private long size;
    /**
     * Exposed through getTime rather than a timestamp getter, and serialized under "time".
     */
    @SerializedName("time") private long timestamp;
    /**
     * The checksum method name and value are passed through as strings; nothing here computes or
     * checks them.
     */
    @SerializedName("crc_method") private String crcMethod;
    @SerializedName("crc") private String crcValue;

    public VideoPackage(String token, String track_id, String fileName, long size, long timestamp, String crcMethod, String crcValue) {
        super("video_file_handshake", token, track_id);
        this.fileName = fileName;
        this.size = size;
        this.timestamp = timestamp;
        this.crcMethod = crcMethod;
        this.crcValue = crcValue;
    }

    public String getFileName() {
        return this.fileName;
    }
    public long getSize() {
        return this.size;
    }
    public long getTime() {
        return this.timestamp;
    }
    public String getCrcMethod() {
        return this.crcMethod;
    }
    public String getCrcValue() {
        return this.crcValue;
    }
}
