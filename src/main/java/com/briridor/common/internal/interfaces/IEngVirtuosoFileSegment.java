package com.briridor.common.internal.interfaces;

import android.content.ContentValues;
import android.content.Context;

import com.briridor.virtuososdk.client.ISegment;

/**
 * Engine-side segment: the client ISegment plus setters for sizes, status, paths, fast play and ad
 * flags.
 */
public interface IEngVirtuosoFileSegment extends ISegment, IDownloadable
{
	/**
	 * These size, status and type members repeat IDownloadable signatures. One implementation
	 * serves both interfaces.
	 */
	void setExpectedSize(double d);
	
	void setCurrentSize(double d);
	
	void setContentLength(double d);
	
	void setPending(boolean value);
	
	/**
	 * Set the download status of the segment
	 * @param value one of the IDownloadHelper InternalDownloadStatus values
	 */
	void setDownloadStatus(int value);
	
	void setType(int value);
	
	void setSubtype(String value);
	
	void setMarkedComplete(boolean value);
	
	void setRemotePath(String value);
	
	ContentValues updatevalues(boolean forceUpdate);
	
	void markComplete();
	
	boolean update(Context context, boolean updatePending);
	
	boolean saveOnCompleteMessage(Context context);
	
	void setFilePath(String value);
	
	void generateFilePath();
	
	long getDuration();
	
	int getType();
	
	String getSubtype();
	
	String encryptData();
	
	String encryptMethod();
	
	String internalFilePath();
	
	void setStatusCode(int value);
	
	/**
	 * When this returns true, the getRaw accessors below carry the segment's content in place of a
	 * downloaded file.
	 */
	boolean isRawDataSegment();
	
	String getRawTag();
	
	String getRawData();
	
	int getRawParent();

	int getRawId();
	
	String getRawAttribs();
	
	boolean isMarkedComplete();
	
	String getMimeType();
	
	void setMimeType(String s);
	
	String getTemplatedSubtypeSub();
	
	String getTemplatedSubtypeSubTag();
	
	double percentWeighting();
	
	double FractionCompleteOfParent();
	
	boolean containsAd();
	
	void setContainsAd(boolean contains);
	
	boolean updatingAd();
	
	void setUpdatingAd(boolean updating);
	
	void setParentUuid(String value);
	
	/**
	 * Copies the file details of the given segment to the current segment
	 * @param context the context
	 * @param parent we are getting the details from
	 */
	void copyFileDetails(Context context, IEngVirtuosoFileSegment parent);
	
	/**
	 * Get the playback info for the segment never call this unless the segment is COMPLETE as it will
	 * be relying on the filepath being set correctly.
	 */
	SegmentPlaybackInfo getPlaybackInfo();
	
	
	/**
	 * Returns the index for the segment, the index is global for the entire asset
	 * set matches the frame number, for example the playback order without respect
	 * to time would be frame 1 to frame n linearly ascending.
	 * @return the index of the segment
	 */
	int getIndex();
	
	/**
	 * Sets the index for the segment
	 * @param value the index
	 */
	void setIndex(int value);
	
	/**
	 * Returns the fast play type for the segment.
	 * @return The type, see {@link FastPlayInfoInternal} for constants
	 */
	int getFastPlayType();
	
	/**
	 * Utility function to identify a fast play segment
	 * @return true if segment is fast play
	 */
	boolean isFastPlay();
	
	/**
	 * Utility function to identify a segment that is only used for fast play
	 * @return true if the segment is fast play only and not also to-be-played
	 */
	boolean isFastPlayOnly();
	
	/**
	 * Indicates if the segment is fast play and has an expected size included in the metadata
	 * so can be updated
	 * @return Fast play and has expected size, false for non fast play or fast play without expected size metadata
	 */
	boolean hasFastPlayExpectedSize();
	
	/**
	 * Set the type of fast play for the segment
	 * @param value The type see {@link FastPlayInfoInternal} for constants
	 */
	void setFastPlayType(int value);
}
