package com.briridor.virtuososdk.client;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * <p>The interface for segmented (manifest based) downloadable assets.</p>
 * 
 * <p>Segmented assets support retrieval of segments directly using {@link #getSegments()} or {@link #getSegments(Context)}.
 * To retrieve segments meeting certain conditions use {@link #getDownloadSegments(Context)}
 * or {@link #getSegmentsWithRemoteUrl(Context, String)}. </p>
 */

public interface ISegmentedAsset extends IAsset
{
	/** HLS file type specifier. */
	public static final int SEG_FILE_TYPE_HLS = 6;
	/** HSS file type specifier.
	 * @deprecated HSS file type specifier.
	 * */
	@Deprecated
	public static final int SEG_FILE_TYPE_HSS = 7;

    /** DASH MPD file type specifier. */
    public static final int SEG_FILE_TYPE_MPD = 8;

    /** Duration value indicating that the duration is unknown.
     */
	public static final long DURATION_UNKNOWN = -1;
		   
	/**
     * <p>Adds a list of segment URLs to the asset.</p>
     * 
     * @param segmentUrls A list of URL <i>String</i>s of segments to download.
     * @return Success code.
     */
    public int addSegments(List<String> segmentUrls);
    
    /**
     * <p>Adds a list of segment URLs to the asset.</p>
     * <p>See the general notes in {@link #addSegments(List)}</p>
     * 
     * @param context The context
     * @param segmentUrls A list of URL <i>String</i>s of segments to download.
     * @return Success code
     */
    public int addSegments(Context context, List<String> segmentUrls);
    
    /**
     * Returns the list of segments for the segmented asset.
     *
     * @return the segments of this asset.
     */
    public List<ISegment> getSegments();
    
    /**
     * Returns the list of segments for the segmented asset.
     * @param context The current context
     * @return the segments of this asset.
     */
    public List<ISegment> getSegments(Context context);  
    
    /**
     * Returns the list of segments that are to be downloaded.
     * 
     * @param context The application context.
     * @return The downloadable segments of this asset.
     */
    public List<ISegment> getDownloadSegments(Context context);
    
    /**
     * Gets a list of segments that have a particular remote URL.
     * 
     * @param context the current context
     * @param fullRemoteUrl The full remote URL
     * @return A list of segments with the given remote URL
     */
    public List<ISegment> getSegmentsWithRemoteUrl(Context context, String fullRemoteUrl);

    /**
     * Returns the local directory used to store the files of this asset.
     * @return The local base directory
     */
    public String getLocalBaseDir();

    /**
     * Returns the total number of segments of this asset.
     * @return the total number of segments of this asset
     */
    public int getTotalSegments();
    
    /**
     * Returns the number of segments in error.
     * @return number of segments in error on this asset.
     */
    public int getSegmentErrorCount();
    
    /**
     * Returns the number of segments that have been downloaded for this asset. 
     * @return the total number of segments that have been downloaded for this asset.
     */
    public int getTotalSegmentsComplete();
    
    /**
     * Returns the expected size value for the asset.
     * @return the expected size
     */
    @Override
    public double getExpectedSize();
    
    /**
     * Returns the fast play playback URL for this asset.
     * @return fastplay URL
     * @throws MalformedURLException if the fastplay URL is malformed.
     */
    public URL getFastplayPlaybackURL() throws MalformedURLException;

    /**
     * The bit rate of this asset.
     * @return the bitrate
     */
    public long getBitRate();

    /**
     * The audio bit rate of this asset.
     * @return the audio bitrate
     */
    public long getAudioBitRate();

    /**
     * The resolution of this asset.
     *
     * @return The resolution of this asset.
     */
    public String getResolution();
    
    /**
     * Returns the target duration of the segments.
     * @return The target duration.
     *
     */
    public long getTargetDuration();
    
    /**
     * Returns the duration of the asset. 
     *
     * @return The duration or {@link #DURATION_UNKNOWN} if the value is unknown.
     */
    public long getDuration();

    /**
     * Updates a segment of this asset.
     *
     * @param context the current context
     * @param dbCseSegmentNormal the segment.
     */
    public void updateSegment(Context context, ISegment dbCseSegmentNormal);
    
    /**
     * Returns the segmented file type of this asset.
     * <p>For example {@link #SEG_FILE_TYPE_HLS} or {@link #SEG_FILE_TYPE_MPD}</p>
     * @return An integer describing the segmented file type
     */
    public int segmentedFileType();
    
    /**
     * Returns true if the content is protected.
     * 
     * @return true if the content is protected
     */
    public boolean isContentProtected();

    /**
     * Returns true if licenses are present for this asset.
     *
     * @param context the current context
     * @return true if licenses are present
     */
    public boolean hasLicenses(Context context);

    /**
     * Checks if the type of content protection of this asset is supported.
     *
     * @return true if the content protection type is supported
     */
    public boolean contentProtectionTypeIsSupported();

    /**
     * Returns the UUID of the content protection of this asset.
     * @return the content protection UUID
     */
    public String contentProtectionUuid();

    /**
     * Performs a manual refresh of the DRM for this asset.
     */
    public void manualDrmRefresh();

    /**
     * Retrieve any ancillary files that have been associated with this asset.
     *
     * @return a list of ancillary files
     */
    List<AncillaryFile> getAncillaryFiles(Context context);

    /**
     * Find all the ancillary files that have the given string as one of their tags.
     *
     * @return list of ancillary files with this tag
     */
    List<AncillaryFile> getAncillaryFilesForTag(Context context, String tag);
}
