package com.briridor.virtuososdk.client.ads;

import com.briridor.virtuososdk.client.IAsset;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An interface that allows developers to generate their ad video URLs.
 * You can use or create your own custom class that implements this interface.
 * Then those URLs will be used by the ad manager.
 *
 */
public interface IVirtuosoAdUrlResolver {

    /**
     * Returns a fully formed URL for the asset passed in.
     * This is used to send along customer data to your ad network for targeting
     * and can also be used to get a URL for an ad metadata file.
     * It is permitted to return null if you do not wish ads to be downloaded
     * for this Asset.
     * @param id Asset used to layer in custom parameters
     * @throws MalformedURLException when a malformed URL is detected
     * @return the ad server URL or a null value if an ad server URL should not be called
     */
    URL getUrlForAsset(IAsset id) throws MalformedURLException;

    /**
     * Indicate how these ads should be referenced in the asset inspection methods.
     * @return the ad network name to be used for finding ads
     */
    String getAdNetworkName();
}
