package com.briridor.common.internal.interfaces;

import android.content.ContentValues;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetPermission;

/**
 * Engine-side asset. It joins the client IAsset with the identifier setters and the shared
 * download size and status members.
 */
public interface IEngVAsset extends IAsset, IEngVIdentifier, IDownloadable {
	
	/**
	 * Negative sentinel meaning no permission code has been stored yet. Keep it distinct from
	 * every real response code.
	 */
	int DOWNLOAD_PERMISSION_NOT_SET = -1;
	
	/**
	 * Redeclares IDownloadable members with the same signatures, so one implementation satisfies
	 * both interfaces.
	 */
	void setDownloadStatus(int value);
	void internalUpdateDownloadStatus(int value);
	
	void setCompletionTime(long value);
	
	void setAssetId(String value);
	
	void setFirstPlayTime(long value);
	
	void setContentState(int value);
	
	int getContentState();
	
	void setPending(boolean value);
	
	boolean isPending(); 
	
	void setStatusCode(int value);
	
	String customHeaderString();
	
	void setManifestHash(String value);
	
	String getManifestHash();
	
	long getCreationTime();
	
	boolean addToQueue();
	
	int retryCount();
	
	void setCurrentSize(double val);
	
	void setContentLength(double l);
	
	void setRetryCount(int count);
	
	void setAutoCreated(boolean value);
	
	boolean autoCreated();
	
	void setSubscribed(boolean value);
	
	boolean subscribed();
	
	void setAdSupport(int value);
	
	int adSupport();
	
	void setUseFastPlay(boolean value);
	
	void setFastPlayReady(boolean value);
	
	void setErrorCount(long value);
	
	void setExpectedSize(double expectedSize);
	
	ContentValues getContentValues();
	
	boolean requiresPermissions();
	
	/**
	 * Sets the permission response code for this asset. Should only be used by internal engine implementation
	 * @param value the response code
	 */
	void setDownloadPermissionCode(int value);
	
	/**
	 * Gets the current permission response code for this asset
	 * @return permission code, or {@link #DOWNLOAD_PERMISSION_NOT_SET} if none has been set
	 */
	int getDownloadPermissionCode();
	
	/**
	 * Sets the permission response for this asset
	 * @param response The response object describing the permissions required to download the asset.
	 */
	void setPermissionResponse(IAssetPermission response);
	
	/**
	 * Gets the permission response string, if any, as a Base64 encoded compressed string
	 * @return Base64 encoded compressed string
	 */
	String getPermissionResponseString();
	
	/**
	 * Gets the asset permission as a Base64 encoded string
	 * @return Base64 encoded asset permission
	 */
	String getBase64AssetPermission();
	

	/**
	 * The weighting of the current asset in terms of percentage progress
	 * @return the percentage weighting of the asset
	 */
	double percentWeighting();
}
