package com.briridor.virtuososdk.client.ads;

import com.briridor.virtuososdk.client.IAsset;

/**
 * Interface for managing all of your advertising needs.  The SDK caches
 * and manages all of your Dynamic Ad Insertion and Video end of show ad
 * packages.
 *
 */
public interface IVirtuosoAdManager {

    /***********************************************
     ********Impression Tracking types**************
     ***********************************************/

    /**
     * Indicates the type of impression callback to use when informing the SDK
     * a VAST/VPAID impression tracker has been hit.
     */
    int IMPRESSION_TYPE = 1;

    /**
     * Indicates the type of track callback to use when informing the SDK
     * a VAST/VPAID tracking callback has been hit.
     */
    int TRACKING_TYPE = 2;

    /**
     * Indicates the type of error callback to use when informing the SDK
     * a VAST/VPAID has encountered an error.
     */
    int ERROR_TYPE = 3;

    /**
     * Indicates the type of ping callback to use when informing the SDK
     * that your video ad servers playback start has started.
     */
    int SERVER_TYPE = 4;

    /**
     * Retrieves the settings interface the SDK uses to adjust preferences
     * for your Ad Manager.
     * @return the ad manager settings
     */
    IAdvertisingSettings getSettings();

    /**
     * Returns the Ad Package for the asset supplied. If no ads are currently available
     * then this call will return null but a network call will be queued to obtain the
     * ads.
     * @param asset the asset to use in ad insertion
     * @return A list of ads that are ready to play or null if none currently available
     */
    IVideoAdPackage fetchAdsForAsset(IAsset asset);

    /**
     * Returns the Ad Package for the asset supplied. If no ads are currently available
     * then this call will return null but a network call will be queued to obtain the
     * ads.
     * @param asset the asset to use in ad insertion
     * @return A package of ads that are ready to play or null if none currently available
     */
    IServerDAIPackage fetchServerAdsForAsset(IAsset asset);

    /**
     * This will queue a new request to obtain the ads for the given asset.
     * No ads currently cached will be processed until the response is received.
     *
     * Warning this will remove all current ads in your ad manager that are not currently downloading.
     * @param asset the asset to use in ad insertion
     */
    void refreshAdsForAsset(IAsset asset);

    /**
     * This will cause your ad manager to get rid of all ads currently cached
     * and queue a request for new ads for the entire queue. No ads currently
     * cached will be processed until the response is received.
     *
     * Warning this will remove all current ads from your ad manager.
     */
    void refreshAllAds();
}
