package com.briridor.virtuososdk.client.ads;

/**
 * Interface for a cue point node in a timeline of Google IMA cue points.
 *
 */
public interface IServerDAICuePoint {

    /**
     * Get the start time of the cue point.  This should be the same as the IMA DAI cue point.
     * @return the start time of the cue point.  This should be the same as the IMA DAI cue point.
     */
    long getStartTime();

    /**
     * Get the end time of the cue point.  This should be the same as the IMA DAI cue point.
     * @return the end time of the cue point.  This should be the same as the IMA DAI cue point.
     */
    long getEndTime();

    /**
     * Get the duration of the cue point.  This should be the same as the IMA DAI cue point.
     * @return the duration of the cue point.  This should be the same as the IMA DAI cue point.
     */
    long getDuration();


    /**
     * Whether or not this cue point has been played yet
     * @return true if this cue point has been played yet, false otherwise
     */
    boolean isPlayed();

    /**
     * Set whether or not this cue point has been played yet
     * @param played set to true if this cue point has been played yet, false otherwise
     */
    void setPlayed(boolean played);
}
