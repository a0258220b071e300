package com.briridor.virtuososdk.client;

import android.os.Parcelable;

import java.util.Date;

/**
 * <p>IDownloadDevice provides quick access to data describing a downloading device.
 * These devices can be the current or another device.</p>
 */
public interface IDownloadDevice extends Parcelable
{
	
	/**
	 * Returns the device ID.
	 * @return The device ID.
	 */
	String id();
	
	/**
	 * Returns the external ID.
	 * @return The external ID.
	 */
	String externalId();
	
	/**
	 * Returns the device nickname (alias).
	 * @return The nickname.
	 */
	String nickname();
	
	/**
	 * Checks if the device download is enabled.
	 * @return  The download-enabled state.
	 */
	boolean downloadEnabled();
	
	/**
	 * Returns the device model type.
	 * @return The model type.
	 */
	String deviceModel();
	
	/**
	 * Returns the device protocol.
	 * @return The protocol.
	 */
	String deviceProtocol();

	/**
	 * Returns the client version.
	 * @return the client version.
	 */
	String clientVersion();

	/**
	 * Returns the device version.
	 * @return the deviceVersion.
	 */
	String deviceVersion();
	
	/**
	 * Returns the date of the last sync.
	 * @return the last sync date.
	 */
	Date lastSync();

	/**
	 * Returns the date of the last modification.
	 * @return the last modified date.
	 */
	Date lastModified();

	/**
	 * @return whether or not this device is the device with which the current app is running on.
	 */
	boolean isCurrentDevice();
	
	}
