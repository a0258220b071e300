package com.briridor.virtuososdk.client;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>This is the base interface for all types of downloadable assets
 * which includes Manifest and non-Manifest based assets. IAsset provides a set of quick access
 * methods to retrieve information related to the downloadable asset.</p>
 */
public interface IAsset extends IIdentifier
{	
    /**
     * The asset URL is a url-string that identifies the asset.
     * @return the asset URL
     */
    String getAssetURL();
    /**
     * Returns the asset id.
     * @return the asset id.
     */
    String getAssetId();
    /**
     * Sets the meta-data. This can be any text-based user metadata describing the content.
     * @param value a String of data
     */
    void setMetadata(String value);
    /**
     * Gets the meta-data. This can be any text-based user metadata describing the content.
     *@return The metadata.
     */
    String getMetadata();
    /**
     * Allows the content url to be updated.
     * @param value a String representing the asset url
     */
    void setAssetUrl(String value);
    /**
     * Returns the expected size value for the asset.
     * @return The expected size available. 
     */
    double getExpectedSize();
    /**
     * Returns the content length value for the asset.
     * @return The contentLength.
     */
    double getContentLength();
    /**
     * Returns the actual downloaded bytes for the given asset.
     * @return The total storage in bytes this asset is using.
     */
    double getCurrentSize();
    /**
     * Returns the fraction of the asset that has been downloaded.
     * @return the fraction downloaded.
     */
    double getFractionComplete();

    /**
     * Returns the number of times the file has returned an error.
     *
     * @return the error count
     */
    long getErrorCount();
    
    /**
     * Returns the current maximum retry count for this asset.
     * @return the maximum configured to restart the file.
     */
    int getDownloadRetryLimit();
    
	/**
	 * Returns the most recent status of the download.
     * @return a status code
     */
    public int getDownloadStatus();;
    
    /**
     * Returns the current retry count for this asset.
     * @return the number of times the file has attempted to restart.
     */
    public int getDownloadRetryCount();
    

	/**
	 * Sets the number of allowed downloads for this asset.
	 * @param assetDownloadLimit The new download Limit.
	 */
    
    void setAssetDownloadLimit(int assetDownloadLimit);
	
	
	/**
	 * Returns the number of allowed downloads for this asset.
	 * @return The current download asset limit.
	 */
    int getAssetDownloadLimit();
    
    /**
     * Indicates if the retry limit for this asset has been exceeded.
     * @return true if errors limited have been exceeded
     * 
     */
    public boolean maximumRetriesExceeded();

    /**
     * Indicates if the asset is playable.
     * @return true if playable, false otherwise.
     */
    public boolean isPlayable();
    
    /**
     * The playbackURL is the current local playback URL for the asset. 
     *
     * @return the url for playback on this device
     * @throws MalformedURLException if the Playback URL is malformed.
     */
    public URL getPlaybackURL() throws MalformedURLException;
    
    /**
     * Retrieve a URL to use for advertising.
     * @return the ads URL
     * @throws MalformedURLException if the ads URL is malformed.
     */
    public URL getAdsURL() throws MalformedURLException;

    /**
     * Sets the start window for this asset.
     *
     * @param startWindow the start window
     */
    public void setStartWindow( long startWindow );
    /**
     * Sets the end window for this asset.
     *
     * @param endWindow the end window
     */
    public void setEndWindow( long endWindow );
    
    /**
     * The start window for this asset.
     * @return the start window
     */
    public long getStartWindow();
    
    /**
     * The end window for this asset.
     * @return the end window
     */
    public long getEndWindow();
    
    /**
     * Indicates if the asset is currently within its availability window.
     * @return true if asset is within its window
     */
    public boolean isWithinWindow();
    
    /**
     * Indicates if the asset has expired.
     * @return {@code true} if asset has expired
     */
    public boolean isExpired();
    
    /**
     * Expected availability period of asset.
     * @return expected availability period
     */
    public long getEap();

    /**
     * Sets the asset's expected availability period.
     * @param eap the expected availability period
     */
    public void setEap( long eap );
    
    /**
     * Expected availability duration of asset.
     * @return expected availability duration
     */
    public long getEad();

    /**
     * Sets the expected availability duration of asset.
     *
     * @param ead the expected availability duration
     */
    public void setEad( long ead );

    /**
     * Updates the storage of custom headers associated with this asset.
     * @param headers the custom headers
     */
    public void setCustomHeaders(Bundle headers);
    
    /**
     * Returns the stored custom headers.
     * @return custom headers.
     */
    public Bundle getCustomHeaders();
    
    /**
     * Returns the timestamp of download completion
     * 
     * @return the completion timestamp
     */
    public long getCompletionTime();
    /**
     * Returns the timestamp of the first playback.
     * 
     * @return the first play timestamp
     */
    public long getFirstPlayTime();
    /**
     * Returns the last permission response for this asset.
     * @return the permission response
     */
    public IAssetPermission getLastPermissionResponse();

	/**
	 * ISegment.getLastStatusCode refers to this method for the meaning of its values, so asset and
	 * segment codes should be read the same way.
	 */
	public int getLastStatusCode();

	/**
	 * This is a separate value from getDownloadStatus and getLastStatusCode. This interface
	 * defines no range for it.
	 */
	public int getProcessingStatus();
	
	/**
	 * Enables or disables client side ad support for this asset.
	 * 
	 * @param enabled true to enable client side ad support
	 */
	void setClientSideAdSupport(boolean enabled);
	
	/**
	 * Returns the kind of ad support present for this asset.
	 * 
	 * @return the ad support type
	 */
	int adSupport();

	/**
	 * Indicates if this asset uses fast play.
	 *
	 * @return true if fast-play is used
	 */
	boolean usesFastPlay();
	
	/**
	 * True if this asset is ready for fast play.
	 * @return true if fast play is ready.
	 */
	boolean fastPlayReady();	

}
