package com.briridor.virtuososdk.client.drm;

import android.content.Context;
import android.media.MediaDrm;

import com.briridor.virtuososdk.client.IAsset;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implement this interface in order to create your own custom key manager to
 * provide and handle the DRM keys and other aspects to allow playback of DRM protected content.
 *
 */
public interface ILicenseManager {
    /**
     * Indicates that licence acquisition for Widevine DRM protected content is supported
     */
    public static final int WIDEVINE_LICENSE_FLAG = 0x1;

    /**
     * Provides the license manager with the Asset so it can get the key ID.
     * @param asset Asset of the license
     */
    ILicenseManager withAsset(IAsset asset);

    /**
     * Provides the license manager with the Asset Id so it can get the key ID.
     * @param assetId Asset id of the license
     */
    ILicenseManager withAssetId(String assetId);

    /**
     * Get a URL for licence acquisition.
     */
    String getLicenseAcquistionUrl();

    /**
     * Implement to execute a DRM license acquisition in a custom way.
     * @param uuid the drm scheme being used
     * @param request the packaged license acquisition request
     * @return the encoded response data from the server.
     */
    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException;

    /***
     * Implement to execute a DRM certificate acquisition in a custom way.
     * @param uuid the drm scheme being used
     * @param request the packaged certificate acquisition request
     * @return the encoded response data from the server.
     */
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException;


    /**
     * Key request properties to add to the default.
     *
     * For example, Widevine modular can return its required properties here
     * @return map of properties
     */
    Map<String, String> getKeyRequestProperties();

    /**
     * Returns the DRM license types supported by this manager.
     * @return an integer indicating the type or types of DRM licenses which are supported.
     */
    int supportedLicenseFlags();

    /**
     * Saves the key which has been downloaded from a provisioning server
     * @param context application context
     * @param asset Asset for which the key is to be stored
     * @param key The encrypted key information from the key server to be stored.
     * @return true if the key was stored successfully
     */
    boolean saveKey(Context context, String asset, byte[] key);

    /**
     * Removes the key associated with the asset id provided
     * @param context application context
     * @param asset Asset for which the key is to be removed
     */
    void removeKey(Context context, String asset);

    /**
     * Removes the saved keys
     * @param context application context
     */
    void removeKeys(Context context);

    /**
     * Removes all of the saved keys
     * @param context application context
     */
    void removeAllKeys(Context context);

    /**
     * Get the stored encoded licenses
     *
     * @param context application context
     * @return the encoded licenses
     */
    List<byte[]> getKeys(Context context);

    /**
     * Get the encoded licenses stored for a given asset
     *
     * @param context application context
     * @param asset the asset id for the asset being requested
     * @return the encoded license
     */
    byte[] getKey(Context context, String asset);
}
