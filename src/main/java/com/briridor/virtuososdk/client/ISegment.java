package com.briridor.virtuososdk.client;

import android.os.Bundle;

/**
 * <p>The segment interface provides methods for retrieving data of a single segment of a
 * Manifest-based asset.</p>
 */
public interface ISegment {
	/**
	 * Returns the UUID of the parent asset that this segment is part of.
	 *
	 * @return The parent UUID
	 */
    public String getParentUuid();
    
    /**
     * Returns the ID of the segment.
     * @return a identifier for the segment
     */
    public int getId();
    
    /**
     * Returns the path on the file system to which this segment is written.
	 * @return The path of the segment file
	 */
    public String getFilePath();
    
    /**
     * Returns the remote path from which the segment is fetched.
     * @return the remote path
     */
    public String getRemotePath();
    
    /**
     * Returns the expected file size of this segment.
     *
     * @return the expected size
     */
    public double getExpectedSize();
    
    /**
     * Returns the current size of the file on disk.
     * @return current size
     */
    public double getCurrentSize();
    
    /**
     * Returns the content length of the segment.
     * @return the content length
     */
    public double getContentLength();
    
    /**
     * Indicates if this segment is pending.
     * @return true if the segment is pending, false otherwise.
     */
    public boolean isPending();
    
    /**
     * Returns the most recent status of the download.
     * @return the download status.
     * @see ISegment#getLastStatusCode()
     */
    public int getDownloadStatus();
    
    /**
     * Returns true if the segment is an encryption segment.
     * @return true if the segment is an encryption segment.
     */
    public boolean isEncryptionSegment();
  
    /**
     * Sets custom HTTP headers for this segment. Use a Bundle instance with String key-value pairs.
     * 
     * @param customHeaders The custom headers to use.
     */
    public void setCustomHeaders(Bundle customHeaders);
    
    /**
     * Return custom HTTP headers of this segment.
     * 
     * @return The configured custom headers.
     */
    public Bundle getCustomHeaders();
    
    /**
     * Returns the most recent status code recorded for this segment.
    * <p>See {@link IAsset#getLastStatusCode()}</p>
    * @return the last status code
    */
    public int getLastStatusCode();
    
}
