/*
 * Reply listing video fragments, plus two single fragments read from video_fragment_after and
 * video_fragment_before. The fragment list starts empty, while the two single fragments stay null
 * when their keys are absent. The count is held as text and parsed on demand.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetVideoFragmentsAnswer extends BaseAnswer {
    /**
     * Stored as text; read it through getCount, which converts it.
     */
    @SerializedName("count")
    private String count;
    @SerializedName("video_fragment")
    private List<VideoFragment> videoFragments = new ArrayList();
    @SerializedName("video_fragment_after")
    private VideoFragment videoFragment_after;
    @SerializedName("video_fragment_before")
    private VideoFragment videoFragment_before;

    public GetVideoFragmentsAnswer() {
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Parses count on each call: "12" gives 12, and null or non-numeric text gives 0, so 0 also
     * stands for a missing count.
     */
    public int getCount() {
        int ret = 0;

        try {
            ret = Integer.valueOf(this.count).intValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }

    public List<VideoFragment> getVideoFragments() {
        return this.videoFragments;
    }

    public VideoFragment getVideoFragment_after() {
        return this.videoFragment_after;
    }

    public void setVideoFragment_after(VideoFragment videoFragment_after) {
        this.videoFragment_after = videoFragment_after;
    }

    public VideoFragment getVideoFragment_before() {
        return this.videoFragment_before;
    }

    public void setVideoFragment_before(VideoFragment videoFragment_before) {
        this.videoFragment_before = videoFragment_before;
    }
}
