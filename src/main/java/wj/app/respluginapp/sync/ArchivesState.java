/*
 * Adds to BaseState a phase (download or decompression) and separate unpack counters; each setter
 * recalculates the unpack percentage.
 */
package wj.app.respluginapp.sync;

public class ArchivesState extends BaseState
{
    public enum Phase
    {
        download,
        decompression
    }
    private Phase            phase       = Phase.download;
    private long     totalUnpack;
    private long     currentUnpack;
    private int      percentageUnpack;

    public ArchivesState()
    {
    }

    public ArchivesState(Phase phase)
    {
        this.phase       = phase;
    }

    public void setPhase(Phase phase)
    {
        this.phase = phase;
    }

    public Phase getPhase()
    {
        return phase;
    }

    public void setTotalUnpack(long size)
    {
        totalUnpack = size;
        // Worked example: 50 of 200 gives 25. When the total is 0, the float division gives NaN
        // (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
        percentageUnpack = (int)((float)currentUnpack / (float)totalUnpack * 100.0);
    }

    public void setCurrentUnpack(long size)
    {
        currentUnpack = size;
        // Same formula as setTotalUnpack, so the setters can be called in either order.
        percentageUnpack = (int)((float)currentUnpack / (float)totalUnpack * 100.0);
    }

    public long getTotalUnpack()
    {
        return totalUnpack;
    }

    public long getCurrentUnpack()
    {
        return currentUnpack;
    }

    public int getPercentageUnpack()
    {
        return percentageUnpack;
    }
}
