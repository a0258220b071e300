package com.briridor.virtuososdk.client.ads;

import java.util.List;

/**
 * A package of Dynamic Ad Insertion server-side ad cue points and the metadata about them.
 *
 */
public interface IServerDAIPackage {

    /**
     * Gets the length of the content video, excluding any server side ads.  This value should not change once it has been set.
     * @return length of content video
     */
    long getContentDuration();

    /**
     * Gets the length of the content video, including any server side ads.  This value can change based on the ads.
     * @return length of content video including ads
     */
    long getTotalDuration();

    /**
     * Get the cue point timeline.  The duration and start time values will take into account whether the ad has already played.
     * @return a list of cue points in with the duration and start time properties set.  Some start properties may differ if
     * playback already happened.
     */
    List<IServerDAICuePoint> getCuePoints();

    /**
     * Send a video id to the server that corresponds to the asset this package provides cue points for.
     */
    void sendMediaVerificationId(String adServerCallURL, long contentTimePosition);

    /**
     * Tells the package how far into the content video playback is.  The SDK uses this
     * to keep track of whether cue marks need to be sent or not.
     * @param time ms into playback
     */
    void setMediaPlaybackPosition(long time);

    /**
     * Whether playback progress should be tracked automatically by the SDK.
     * @param useAutomaticCueMarks whether the SDK should keep track of playback progress
     *                             through cue marks automatically for DAI server-side ads.
     *                             When not tracked automatically, users of the SDK are required
     *                             to manually indicate to the SDK playback progress, via
     *                             the {@link IServerDAIPackage#setMediaPlaybackPosition} method.
     */
    void useAutomaticCueMarks(boolean useAutomaticCueMarks);

    /**
     * Gets the stream time value that corresponds with given content time value.
     * @param contentTime time ms into a content only version of the video
     * @return stream time value that corresponds with given content time value
     */
    long getStreamTimeForContentTime(long contentTime);

    /**
     * Gets the content time value that corresponds with given stream time value
     * @param streamTime time ms into the streaming playback
     * @return content time value that corresponds with given stream time value
     */
    long getContentTimeForStreamTime(long streamTime);

    /**
     * Get the cue point before the given offset, into a stream time-based timeline that incorporates ad cue marks.
     * @param streamTime offset into a timeline where the ad manager has added dynamic cue points for the ads
     * @return the cue point before 'offset' on a timeline that has cue points added for ads
     */
    IServerDAICuePoint getPreviousCuePointForStreamTime(long streamTime);
}
