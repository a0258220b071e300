package com.briridor.virtuososdk.client.ads;

import java.util.List;

/**
 * Represents a basic Video Ad that is in the shape of a VAST response.
 *
 */
public interface IVideoAd {

    /**
     * A String used to represent an id for the ad
     */
    String getAdId();

    /**
     * A String used to represent an id for the ad system
     */
    String getAdSystem();

    /**
     * The position of this ad within a set of ads.
     *
     * Starts from 1
     */
    int getAdPosition();

    /**
     * Title of the ad
     */
    String getTitle();

    /**
     * Ad Description
     */
    String getDescription();

    /**
     * Indicates whether the ad is a linear ad
     */
    boolean isLinear();

    /**
     * The creatives (video assets) for that ad
     */
    List<IVideoAdCreative> getCreatives();

    /**
     * Interface for the ad creative
     */
    interface IVideoAdCreative {

        /**
         * Ad creative id
         */
        String getCreativeId();

        /**
         * Ad duration
         */
        double getDuration();

        /**
         * Indicates whether the ad is skippable
         */
        boolean isSkippable();

        /**
         * URL for the creative
         */
        String getFilePath();

        /**
         * When can the creative be skipped (if it is skippable)
         */
        double getSkipTimeOffset();

        /**
         * The creative content type
         *
         * e.g. video/mp4
         */
        String getContentType();

        /**
         * Height of the video
         */
        int getHeight();

        /**
         * Width of the video
         */
        int getWidth();
    }
}
