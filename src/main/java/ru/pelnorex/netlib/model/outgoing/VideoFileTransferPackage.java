/*
 * Outgoing "video_file_transfer" message carrying one portion of a video file. Its file name, time
 * and checksum fields match the handshake VideoPackage, while position and data describe the piece
 * being sent. The second constructor takes those shared fields from a VideoPackage, so the
 * handshake is built first. setPosition and setData let one instance be updated for each following
 * piece.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class VideoFileTransferPackage extends BaseSocketPackage {

    @SerializedName("file") private String fileName;
    @SerializedName("time") private long timestamp;
    @SerializedName("position") private int position;
    @SerializedName("data") private String data;
    @SerializedName("crc_method") private String crcMethod;
    @SerializedName("crc") private String crcValue;

    public VideoFileTransferPackage(String token, String fileName, long timestamp, String trackId, int position, String data, String crcMethod, String crcValue) {
        super("video_file_transfer", token, trackId);
        this.fileName = fileName;
        this.timestamp = timestamp;
        this.position = position;
        this.data = data;
        this.crcMethod = crcMethod;
        this.crcValue = crcValue;
    }

    /**
     * Token, track id, file name, time, CRC method and CRC value all come from the handshake
     * package; only position and data are given per call.
     */
    public VideoFileTransferPackage(VideoPackage videoPackage, int position, String data) {
        super("video_file_transfer", videoPackage.getToken(), videoPackage.getTrackId());
        this.fileName = videoPackage.getFileName();
        this.timestamp = videoPackage.getTime();
        this.position = position;
        this.data = data;
        this.crcMethod = videoPackage.getCrcMethod();
        this.crcValue = videoPackage.getCrcValue();
    }

    /**
     * Changes this instance in place rather than creating a new message, so reusing one instance
     * requires setting position and data together for each piece.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }
}
