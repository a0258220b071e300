package com.briridor.virtuososdk.client.ads;

import java.util.ArrayList;

/**
 * A set of {@link IVideoAd} and the metadata about them.
 *
 */
public interface IVideoAdPackage {

    /**
     * Retrieve the id of the asset that the ads are for.
     * @return the Id of the Asset.
     */
    int getAssetId();

    /**
     * The VAST/VPAID response in text form.
     * Can be either a single in-line VAST/VPAID ad to play or a VAST wrapper
     * Can be `null` if no ads were returned.
     * @return the VAST/VPAID response in text form
     */
    String getInlineAdResponse();

    /**
     * The list of ads for given asset
     * @return the list of ads for given asset
     */
    ArrayList<IVideoAd> getAds();
}
