/*
 * Callback contract for StatusBinder: one method per progress figure, each receiving the value
 * just set or replayed when the listener is attached.
 */
package ru.pelnorex.netlib;

public interface StatusListener {
    void connectionSpeed(long speed);

    void filePercent(int percent);

    void videosPercent(int percent);

    void tracksPercent(int percent);

    void eventsPercent(int percent);

    void ecuPercent(int percent);

    void totalVideosCount(int count);

    void totalVideosSize(long size);

    void totalTracksCount(int count);

    void totalEventsCount(int count);

    void totalEcuCount(int count);
}
