/*
 * Tracks one sync task: an idle/running/completed status, flags for success, outdated, checked and
 * errors, and byte progress with a cached percentage. start clears success, complete sets it, and
 * outdated clears it again. The error flag is separate from all of these. clear() leaves the error
 * flag and the sizes alone; only cleanErrors resets the error flag.
 */
package wj.app.respluginapp.sync;

public class BaseState
{
    /**
     * Values for status; getStatus returns one of these three.
     */
    public static final int     STATE_IDLE       = 0;
    public static final int     STATE_RUNNING    = 1;
    public static final int     STATE_COMPLETED  = 2;
    private             boolean outdated         = false;
    private             boolean checked          = false;
    private             boolean hasErrors        = false;
    private             boolean success          = false;
    private             int     status           = STATE_IDLE;
    private             long    totalSize        = 0;
    private             long    currentSize      = 0;
    private             int     percentage       = 0;

    public void start()
    {
        // Clears the success of any earlier run, so a new run does not show as successful while it
        // is running.
        success = false;
        status  = STATE_RUNNING;
    }

    public void stop()
    {
        // Returns to idle without touching success, so a stopped run keeps whatever success value
        // it had.
        status = STATE_IDLE;
    }

    public void complete()
    {
        status  = STATE_COMPLETED;
        success = true;
    }

    public void setTotalSize(long size)
    {
        totalSize  = size;
        // Recalculated on every setter: 30 of 120 gives 25. A current size above 0 with a total of
        // 0 gives Infinity, which casts to Integer.MAX_VALUE.
        percentage = (int)((float)currentSize / (float)totalSize * 100.0);
    }

    public void setCurrentSize(long size)
    {
        currentSize = size;
        percentage  = (int)((float)currentSize / (float)totalSize * 100.0);
    }

    public int getStatus()
    {
        return status;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public long getCurrentSize()
    {
        return currentSize;
    }

    public int getPercentage()
    {
        return percentage;
    }

    public void outdated()
    {
        outdated = true;
        success  = false;
    }

    public void checked()
    {
        checked = true;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public boolean isOutdated()
    {
        return outdated;
    }

    /**
     * Resets only the lifecycle flags and status; hasErrors, the sizes and the percentage stay as
     * they were.
     */
    public void clear()
    {
        checked = false;
        outdated = false;
        success = false;
        status = STATE_IDLE;
    }

    public void error()
    {
        // Does not change status or success; SyncState.updateButton checks this flag on its own.
        hasErrors = true;
    }

    public void cleanErrors()
    {
        hasErrors = false;
    }

    public boolean hasErrors()
    {
        return hasErrors;
    }

    public boolean getSuccess()
    {
        return success;
    }
}
